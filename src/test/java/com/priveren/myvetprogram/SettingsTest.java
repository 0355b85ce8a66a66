/*
 * Opens the settings screen through the more menu and changes both flags. It submits them, waits
 * for the backend's answer alert while a progress dialog shows, and checks the single stored
 * Settings row. It then checks that OK leaves the screen, that reopening shows the stored choices
 * and that cancel returns home. A second test builds Settings directly to check the "1"/"0"
 * strings its post values use. openSettings() is the shared route into the screen.
 */
package com.priveren.myvetprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.priveren.myvetprogram.logic.AbstractDataClass;
import com.priveren.myvetprogram.logic.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The e-mail and push settings, stored and sent to the backend as DeviceSettings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsAreStoredPostedAndAnsweredAndCancelGoesHome() {
		Host.newProcess();
		MainActivity main = Host.launchAccepted();
		openSettings(main);
		View emailOn = main.findViewById(R.id.settings_email_reminders_value_on);
		View emailOff = main.findViewById(R.id.settings_email_reminders_value_off);
		View pushOn = main.findViewById(R.id.settings_push_value_on);
		View pushOff = main.findViewById(R.id.settings_push_value_off);
		// A tag of "ontick" marks the selected half of each on/off pair, and both pairs start on
		// "on".
		assertEquals("ontick", emailOn.getTag());
		assertEquals("ontick", pushOn.getTag());

		// Tapping one half moves the tick across, so the pair always has exactly one selected
		// side.
		Host.tap(emailOff);
		assertEquals("offtick", emailOn.getTag());
		assertEquals("ontick", emailOff.getTag());
		Host.tap(pushOff);
		// Push is turned off and back on, ending where it started.
		Host.tap(pushOn);
		assertEquals("ontick", pushOn.getTag());
		assertEquals("offtick", pushOff.getTag());

		Host.tap(main.findViewById(R.id.submit_my_settings));
		Dialog loading = null;
		// The loading dialog is the shown dialog that contains a progres view; if several qualify,
		// the last one is kept.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.progres) != null) {
				loading = dialog;
			}
		}
		assertNotNull(loading);
		Host.runUntil("the DeviceSettings answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.saved), shadowOf(answer).getMessage());
		// The progress dialog is gone by the time the answer alert shows.
		assertFalse(loading.isShowing());
		AbstractDataClass[] rows = new Settings(main).loadMulitple(main, null);
		// One save leaves exactly one settings row, holding the flags as submitted.
		assertEquals(1, rows.length);
		assertFalse(((Settings) rows[0]).isBlnEmail());
		assertTrue(((Settings) rows[0]).isBlnPush());
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pass(1500);
		// After OK the settings screen is no longer shown, so its submit button cannot be found.
		assertNull(main.findViewById(R.id.submit_my_settings));

		openSettings(main);
		// Reopening the screen shows the stored choices rather than the defaults.
		assertEquals("ontick", main.findViewById(R.id.settings_email_reminders_value_off).getTag());
		assertEquals("ontick", main.findViewById(R.id.settings_push_value_on).getTag());
		Host.tap(main.findViewById(R.id.cancel_my_settings));
		Host.pass(1500);
		assertNull(main.findViewById(R.id.submit_my_settings));
		assertNotNull(main.findViewById(R.id.home_nav_vet_details));
	}

	@Test
	public void flagsArePostedAsOneOrZero() {
		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		// A fresh Settings posts "1" for both flags.
		assertEquals("1", settings.isBlnEmailPost());
		assertEquals("1", settings.isBlnPushPost());
		settings.setBlnEmail(false);
		settings.setBlnPush(false);
		assertEquals("0", settings.isBlnEmailPost());
		assertEquals("0", settings.isBlnPushPost());
	}

	private static void openSettings(MainActivity main) {
		Host.tap(main.findViewById(R.id.more_button));
		// Gives the more menu time to open before its item is tapped.
		Host.pass(500);
		Host.tap(main.findViewById(R.id.more_settings));
		Host.pass(1500);
	}
}
