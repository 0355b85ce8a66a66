/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService (see
 * GCMRegistrar here): an IntentService that dispatches REGISTRATION and RECEIVE intents to the
 * app's four callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/** Public so that the host (or a test playing it) can deliver an intent at once. */
	@Override
	public void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			if (regId != null) {
				getSharedPreferences(GCMRegistrar.PREFERENCES, MODE_PRIVATE).edit()
						.putString(GCMRegistrar.PROPERTY_REG_ID, regId).commit();
				onRegistered(this, regId);
			} else if (unregistered != null) {
				onUnregistered(this, unregistered);
			} else {
				onError(this, error);
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		}
	}
}
