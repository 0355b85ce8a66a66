/*
 * StubBackend: a local stand-in for the app's web service, which is not available here.
 * It is not the real service; it only mimics what the app uses of it:
 *   - the three XML feeds (top tips, presets, advice), served from the data files beside this file;
 *   - the APNS actions AddReminder, DeleteReminder, DeviceSettings and RegisterDevice
 *     (form-encoded POSTs to /APNS/<Action>), kept in memory only.
 *
 * Run (JDK 17, no dependencies):  java stubs/backend/StubBackend.java [port (default 80)] [data dir]
 * Listens on 127.0.0.1 only. Pair with -Djdk.net.hosts.file=stubs/hosts to reach it as dev1.service.example.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubBackend {
    static final Set<String> FEEDS = Set.of("toptips.xml", "presets.xml", "advice.xml");

    static Path dataDir;
    static final Map<Integer, Map<String, String>> reminders = new ConcurrentHashMap<>();
    static final Map<String, Map<String, String>> deviceSettings = new ConcurrentHashMap<>();
    static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    static int nextReminderId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        dataDir = (args.length > 1 ? Path.of(args[1]) : defaultDataDir()).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubBackend::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        log("StubBackend listening on http://127.0.0.1:" + port + "/ data=" + dataDir);
    }

    /** The directory of this source file (from the launch command), else stubs/backend under the current directory. */
    static Path defaultDataDir() {
        for (String token : System.getProperty("sun.java.command", "").split(" ")) {
            if (token.endsWith("StubBackend.java")) {
                Path parent = Path.of(token).toAbsolutePath().getParent();
                if (parent != null && Files.isDirectory(parent)) return parent;
            }
        }
        Path fromRoot = Path.of("stubs", "backend");
        return Files.isDirectory(fromRoot) ? fromRoot : Path.of(".");
    }

    static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        StringBuilder fields = new StringBuilder();
        form.forEach((k, v) -> fields.append(' ').append(k).append('=').append(v));
        try {
            if (path.startsWith("/feeds/")) {
                String name = path.substring("/feeds/".length());
                Path file = dataDir.resolve(name);
                if (!FEEDS.contains(name) || !Files.isRegularFile(file)) {
                    reply(ex, 404, "text/plain", "false".getBytes(StandardCharsets.ISO_8859_1));
                    log(method + " " + path + fields + " -> 404");
                    return;
                }
                byte[] body = Files.readAllBytes(file);
                reply(ex, 200, "text/xml", body);
                log(method + " " + path + fields + " -> 200 (" + body.length + " bytes)");
            } else if (path.startsWith("/APNS/")) {
                String answer = apns(path.substring("/APNS/".length()), form);
                int status = answer == null ? 404 : 200;
                if (answer == null) answer = "false";
                reply(ex, status, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
                log(method + " " + path + fields + " -> " + (status == 200 ? answer : "404 false"));
            } else {
                reply(ex, 404, "text/plain", "false".getBytes(StandardCharsets.UTF_8));
                log(method + " " + path + fields + " -> 404 false");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", "false".getBytes(StandardCharsets.UTF_8));
            log(method + " " + path + fields + " -> 500 " + e);
        }
    }

    /** Answers the action's plain-text body, or null for an unknown action. */
    static String apns(String action, Map<String, String> form) {
        switch (action) {
            case "AddReminder":
                return String.valueOf(addReminder(form));
            case "DeleteReminder":
                Integer id = parseId(form.get("intReminderId"));
                return String.valueOf(id != null && reminders.remove(id) != null);
            case "DeviceSettings":
                deviceSettings.put(form.getOrDefault("strDeviceId", ""), form);
                return "true";
            case "RegisterDevice":
                devices.put(form.getOrDefault("strDeviceId", ""), form);
                return "true";
            default:
                return null;
        }
    }

    /** Keeps a known intReminderId (an edit); otherwise assigns the next id. */
    static synchronized int addReminder(Map<String, String> form) {
        Integer id = parseId(form.get("intReminderId"));
        if (id == null || !reminders.containsKey(id)) id = nextReminderId++;
        reminders.put(id, form);
        return id;
    }

    static Integer parseId(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
