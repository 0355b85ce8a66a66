package com.priveren.myvetprogram;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveren.myvetprogram.handler.HomeHandler;
import com.priveren.myvetprogram.handler.TAndCHandler;
import com.priveren.myvetprogram.views.AnimatingReminderLayout;
import com.priveren.myvetprogram.webrequest.WebRequestConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the phone's part for the tests and the start: a new process, the launcher's start of
 * SplashActivity and its hand-over, time passing on the main thread, and a reading of what a
 * window shows.
 */
final class Host {

	private Host() {
	}

	/**
	 * What a new process has: none of the last one's threads, the app's statics at their start
	 * values, pointed at the backend.
	 */
	static void newProcess() {
		settle();
		HomeHandler.instance = null;
		HomeHandler.isClicked = false;
		TAndCHandler.instance = null;
		MainActivity.requestTopTips = false;
		MainActivity.requestPresets = false;
		MainActivity.requestAdvise = false;
		MainActivity.requestedService = false;
		MainActivity.lastServiceFailed = false;
		SplashActivity.requestedService = false;
		WebRequestConfig.setState(WebRequestConfig.URL_DEV);
	}

	/** One 100 ms frame of the phone: the main thread runs its posted work and animations. */
	static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs frames until the condition holds (20 s of real time at most). */
	static void runUntil(String what, BooleanSupplier condition) {
		waitUntil(what, condition, Host::frame);
	}

	private static void waitUntil(String what, BooleanSupplier condition, Runnable meanwhile) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			meanwhile.run();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until the app's own threads have ended, then the main thread runs what they handed it
	 * (no time passes): the summary's list loaders, the feed workers, pet image generation and
	 * the pollers of web requests, none of which waits for the main thread. The app starts them
	 * unnamed ("Thread-N"). The reminder form's animation poller is left out: it ends only when a
	 * phone draws the animations, and RemindersTest waits for it by AnimatingReminderLayout.getDone.
	 */
	static void settle() {
		do {
			waitUntil("the app's threads to end", () -> !appThreadRunning(), () -> { });
			shadowOf(Looper.getMainLooper()).idle();
		} while (appThreadRunning());
	}

	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey().getName().startsWith("Thread-")
					&& !Arrays.toString(thread.getValue()).contains(AnimatingReminderLayout.class.getName())) {
				return true;
			}
		}
		return false;
	}

	/** Lets the given app time pass in frames (animations, posted work). */
	static void pass(int millis) {
		for (int i = 0; i < millis; i += 100) {
			frame();
		}
	}

	/** The launcher starts SplashActivity; its hand-over is followed into MainActivity. */
	static MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		return handOver(splash);
	}

	static MainActivity handOver(SplashActivity splash) {
		runUntil("the splash to open MainActivity and finish",
				() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** As above, for a user who accepted the terms on an earlier run. */
	static MainActivity launchAccepted() {
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.prefs, 0).edit()
				.putBoolean("tandc", true).commit();
		return launch();
	}

	/** A finger's tap on the view: down and up at its centre, then the main thread runs. */
	static void tap(View view) {
		touch(view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A tap whose threads end before the main thread runs on (settle), so the lists that a screen's
	 * loader hands over are in place in the frames that follow, also for a screen that the tap
	 * builds behind another one (settings opened after the vet screen builds the summary too).
	 */
	static void tapAndSettle(View view) {
		touch(view);
		settle();
	}

	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The visible texts, hints and images of a window, one line each, indented by depth. */
	static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, "", out);
		return out.toString();
	}

	private static void describe(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().toString();
			if (text.isEmpty() && tv.getHint() != null) {
				text = "(" + tv.getHint() + ")";
			}
			out.append(indent).append(view instanceof EditText ? "[field " : "[text ").append(id)
					.append("] ").append(text.replace('\n', ' ')).append('\n');
		} else if (view instanceof ImageView && !id.isEmpty()) {
			out.append(indent).append("[image ").append(id).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent + "  ", out);
			}
		}
	}

	/** Draws a window into a PNG file, after a first draw and a frame that let views place themselves as they draw. */
	static void savePng(View root, File file) throws IOException {
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()),
				Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
		pass(100);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
