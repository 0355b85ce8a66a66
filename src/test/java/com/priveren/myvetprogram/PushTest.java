/*
 * Simulates push messages arriving the way GCM delivers them and checks what the app does with
 * them. receive() sends the broadcast and runs the service that the receiver starts. Each message
 * is then stored as a Pushes row and posted as a notification whose id is the message's id.
 * Opening the app, either from the notification or by a plain launch, shows the latest push as the
 * home tip in red, deletes every stored push and cancels every notification. Each test begins with
 * Host.newProcess(), so the counts it asserts start from an empty store.
 */
package com.priveren.myvetprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.priveren.myvetprogram.logic.AbstractDataClass;
import com.priveren.myvetprogram.logic.DataFactory;
import com.priveren.myvetprogram.logic.Pushes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages, delivered as GCM does, through the manifest's receiver to GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications =
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void pushNotifiesOpensTheAppAndShowsOnceInRed() throws Exception {
		// The count of one stored push below depends on starting with no stored pushes.
		Host.newProcess();
		String message = "Time for Rex's worming tablet";
		receive(message, 42);
		AbstractDataClass[] stored = pushes();
		assertEquals(1, stored.length);
		// The "id" extra, 42 here, becomes both the reminder id of the stored row and the
		// notification id read on the next lines.
		assertEquals(42, ((Pushes) stored[0]).getIdReminder());
		assertEquals(message, ((Pushes) stored[0]).getMessage());
		Notification notification = shadowOf(notifications).getNotification(42);
		assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// the user, who accepted the terms earlier, taps the notification
		app.getSharedPreferences(BaseActivity.prefs, 0).edit().putBoolean("tandc", true).commit();
		// Sending the PendingIntent only records the started activity, so the test builds
		// SplashActivity from that recorded intent itself.
		notification.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
		MainActivity main = Host.handOver(Robolectric.buildActivity(SplashActivity.class, opened).setup().get());
		TextView tip = main.findViewById(R.id.top_tips);
		assertEquals(message, tip.getText().toString());
		assertEquals(Color.RED, tip.getCurrentTextColor());
		// Opening the app from the push cancels its notification and removes the stored row.
		assertNull(shadowOf(notifications).getNotification(42));
		assertEquals(0, pushes().length);

		// the next home screen shows a stored tip again
		Host.tap(main.findViewById(R.id.home_nav_vet_details));
		// Going to another screen and back rebuilds home from the stored tips, so the pushed
		// message is not shown a second time.
		Host.pass(1500);
		main.onBackPressed();
		Host.pass(1500);
		tip = main.findViewById(R.id.top_tips);
		assertNotEquals(message, tip.getText().toString());
		assertNotEquals(Color.RED, tip.getCurrentTextColor());
	}

	@Test
	public void severalPushesShowTheLastAndAllAreCleared() {
		Host.newProcess();
		receive("First", 1);
		receive("Second, sent without an id", null);
		receive("Last", 3);
		AbstractDataClass[] stored = pushes();
		assertEquals(3, stored.length);
		int madeUp = ((Pushes) stored[1]).getIdReminder();
		assertNotNull(shadowOf(notifications).getNotification(madeUp));
		// Three distinct notification ids mean that no notification replaced another.
		assertEquals(3, shadowOf(notifications).getAllNotifications().size());

		MainActivity main = Host.launchAccepted();
		TextView tip = main.findViewById(R.id.top_tips);
		// Of the three pushes, the one received last is shown.
		assertEquals("Last", tip.getText().toString());
		assertEquals(Color.RED, tip.getCurrentTextColor());
		assertEquals(0, pushes().length);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	/** GCM delivers a message: the manifest's receiver starts GCMIntentService, which the host runs. */
	private void receive(String message, Integer id) {
		// The action and the package category are what the manifest's GCM receiver filters on.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName()).putExtra("message", message);
		if (id != null) {
			intent.putExtra("id", id.intValue());
		}
		app.sendBroadcast(intent);
		// Host.frame() comes before the started service is read, so the queued broadcast has been
		// handled by then.
		Host.frame();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("the receiver started no service", started);
		// onHandleIntent is called directly, so the service does its work on the test thread
		// before receive() returns.
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(started);
	}

	private AbstractDataClass[] pushes() {
		// Reads the stored Pushes rows; the tests compare their count before and after the app is
		// opened.
		return DataFactory.getDataClass(DataFactory.Pushes, app).loadMulitple(app, null);
	}
}
