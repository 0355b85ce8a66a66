/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar. The GCM client and
 * Google's servers cannot be had here, so this class keeps the members the app calls and plays
 * the server's part itself: register() makes up a registration id and hands it, as a
 * REGISTRATION intent, to the app's GCMIntentService, as GCM's servers would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 (API 8); the stand-in itself serves as the GCM service. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the package's C2D_MESSAGE
	 * permission and a receiver guarded by the c2dm SEND permission.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
			if (info.receivers != null) {
				for (ActivityInfo receiver : info.receivers) {
					if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
						return;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		throw new IllegalStateException("No receiver allowed to receive "
				+ "com.google.android.c2dm.permission.SEND");
	}

	/** The stored registration id, or "" before the first registration. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(PROPERTY_REG_ID, "");
	}

	/** Makes up a registration id and starts the app's GCMIntentService with it. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(intent);
	}
}
