/*
 * Drives the reminder screens of MainActivity much as a user would. Pets are created straight in
 * the store, a prologue entry is chosen, and the form is filled through its time and date pickers.
 * The calendar activity is played with a result, and the Reminders rows left in the store are
 * checked. Other tests call Reminders directly for validation order, RRULE text and post values,
 * and build the tick adapter on its own. The field main is shared by all UI helpers, so each UI
 * test assigns it from Host.launchAccepted() before calling them. The helpers assume a fixed
 * order: form() before the field helpers, calendar() after submitting, then answered().
 */
package com.priveren.myvetprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priveren.myvetprogram.adapter.TickResourceAdapter;
import com.priveren.myvetprogram.logic.Pets;
import com.priveren.myvetprogram.logic.Reminders;
import com.priveren.myvetprogram.utils.AndroidUtils;
import com.priveren.myvetprogram.views.AnimatingReminderLayout;
import com.priveren.myvetprogram.webrequest.WebRequestConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Reminders, from the summary through the form, the calendar and the AddReminder service. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by each UI test before any helper runs, since every helper finds its views through it.
	 */
	private MainActivity main;

	@Test
	public void reminderGoesToCalendarAndIsSavedEditedAndDeleted() {
		Host.newProcess();
		main = Host.launchAccepted();
		// The first visit opens the reminders screen once in this process, then backs out to home
		// and out of the activity before relaunching.
		pets("Rex");
		tap(R.id.home_nav_reminders);
		Host.pass(1500);
		Host.settle();
		main.onBackPressed();
		Host.pass(1500);
		main.onBackPressed();
		// Opened again in the same process: this MainActivity starts no feed request itself.
		main = Host.launchAccepted();
		tap(R.id.home_nav_reminders);
		form("Custom reminder");
		plusPet("Rex");
		text(R.id.product_name, "Wormer");
		// Ticking twice daily animates the second time field in, and the helper waits until that
		// layout reports it is done.
		AnimatingReminderLayout times = twiceDaily();
		assertEquals(main.getString(R.string.twice_daily_all_year), label(R.id.reminder_duration, 0));
		// 8:37 is picked, but the calendar event and the edit form both hold 08:35, so the form
		// does not keep the minute exactly as picked.
		pickTime(times.getTime(), 8, 37);
		pickTime(times.getTimeTwo(), 20, 0);
		// A year in the past is picked, yet the field asserted next still holds today's date.
		pickDate(2001);
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertEquals(today, ((TextView) main.findViewById(R.id.next_treatment_date)).getText().toString());
		text(R.id.reminder_email, "me@example.com");
		tap(R.id.submit_my_reminder);
		// Twice daily opens one calendar event per time, first the morning one and then the
		// evening one, each a daily rule with an end.
		assertEquals("Rex: Wormer is due now", calendar(today + " 08:35", "FREQ=DAILY;UNTIL="));
		calendar(today + " 20:00", "FREQ=DAILY;UNTIL=");
		// The saved alert comes only after both calendar results have been handed back.
		answered(R.string.saved_reminder_alert);
		Reminders saved = reminders()[0];
		assertFalse(saved.isBlnPreset());
		assertEquals("Wormer", label(R.id.reminder_list, 0));

		Host.tap(row(R.id.reminder_list, 0));
		Host.pass(1500);
		// show() scrolls the times into view and draws the window before their text is read.
		show(times = main.findViewById(R.id.reminder_times));
		assertEquals(main.getString(R.string.edit_reminder), ((TextView) main.findViewById(R.id.reminder_title)).getText());
		assertEquals("08:35 20:00", times.getTime().getText() + " " + times.getTimeTwo().getText());
		text(R.id.product_name, "Wormer XL");
		tap(R.id.submit_my_reminder);
		answered(R.string.saved_reminder_alert);
		assertEquals(1, reminders().length);
		// The same reminder id after saving shows that the edit updated the row rather than adding
		// one.
		assertEquals(saved.getIntReminderID(), reminders()[0].getIntReminderID());
		assertEquals("Wormer XL", reminders()[0].getStrProduct());

		// Child 2 of a summary row is taken to be its delete control; the confirm alert's positive
		// button removes the row.
		Host.tap(row(R.id.reminder_list, 0).getChildAt(2));
		answered(R.string.reminder_delete_confirm_body);
		assertEquals(0, reminders().length);
	}

	@Test
	public void presetForTwoPetsIsSavedAsPresetWithItsInterval() {
		Host.newProcess();
		main = Host.launchAccepted();
		tap(R.id.home_nav_reminders);
		Host.pass(1500);
		Host.settle();
		tap(R.id.add_reminder);
		// With no pets stored, adding a reminder only shows an alert.
		answered(R.string.reminder_zero_pets_message);
		// Pets saved to the store appear on the reminder screens only after going back and opening
		// them again.
		pets("Rex", "Tom");
		main.onBackPressed();
		Host.pass(1500);
		tap(R.id.home_nav_reminders);
		Host.pass(1500);
		Host.settle();
		tap(R.id.add_reminder);
		// The prologue must list both preset titles from the feed.
		String prologue = Host.describe(main.findViewById(R.id.reminder_prologue));
		assertTrue(prologue, prologue.contains("] Flea treatment\n") && prologue.contains("] Daily tablet\n"));
		tap(R.id.reminder_prologue_cancel);
		Host.pass(1000);
		assertNull(main.findViewById(R.id.reminder_prologue));
		form("Daily tablet");
		assertEquals(View.GONE, main.findViewById(R.id.reminder_options).getVisibility());
		assertEquals(main.getString(R.string.every_day_all_year), label(R.id.reminder_duration, 0));
		// The value returned is what the dialog offered; both pets are offered and Tom is picked.
		assertEquals("Rex Tom", plusPet("Tom"));
		// With Tom chosen, only Rex is offered next.
		assertEquals("Rex", plusPet("Rex"));
		Host.tap(row(R.id.reminder_pet_selector_list, 0).findViewWithTag("delete_image"));
		Host.pass(1000);
		// Row 0 of the selector held Tom, so deleting it makes Tom the only pet offered again.
		assertEquals("Tom", plusPet("Tom"));
		text(R.id.product_name, "Tablet");
		pickTime(((AnimatingReminderLayout) main.findViewById(R.id.reminder_times)).getTime(), 9, 0);
		pickDate(2030);
		text(R.id.reminder_email, "me@example.com");
		tap(R.id.submit_my_reminder);
		// Two pets are joined with " and " in the event title, and a preset daily rule carries
		// INTERVAL=1.
		assertEquals("Rex and Tom: Tablet is due now", calendar("01/01/2030 09:00", "FREQ=DAILY;INTERVAL=1;UNTIL="));
		answered(R.string.saved_reminder_alert);
		Reminders saved = reminders()[0];
		assertTrue(saved.isBlnPreset());
		// Daily with a multiplier becomes 3; the one time is copied to the second.
		assertEquals(Reminders.DAYS, saved.getIntFrequency());
		assertEquals(saved.getDtTime(), saved.getDtTimeTwo());
	}

	@Test
	public void formShowsFirstFailureAndNotSavedAlertWhenServiceFails() {
		Host.newProcess();
		main = Host.launchAccepted();
		pets("Rex");
		tap(R.id.home_nav_reminders);
		form("Custom reminder");
		tap(R.id.submit_my_reminder);
		// An empty form fails first on pets, the first check in isValid().
		answered(R.string.error_reminder_pets);
		plusPet("Rex");
		text(R.id.product_name, "Wormer");
		pickTime(twiceDaily().getTime(), 7, 0);
		pickDate(2030);
		View email = main.findViewById(R.id.reminder_email);
		// The first tick on row 0 collapses the e-mail field to zero height and the second brings
		// it back.
		tick(0);
		assertEquals(0, email.getHeight());
		tick(0);
		assertTrue(email.getHeight() > 0);
		tap(R.id.submit_my_reminder);
		// With e-mail ticked and left empty, the submit fails on e-mail; the next tick turns
		// e-mail off so that the submit can proceed.
		answered(R.string.error_reminder_email);
		tick(0);
		// A host the hosts file does not map: the request fails without leaving the machine.
		WebRequestConfig.setState(WebRequestConfig.URL_QA);
		tap(R.id.submit_my_reminder);
		// The calendar event still opens before the failing service call.
		calendar("01/01/2030 07:00", "FREQ=DAILY;UNTIL=");
		// Twice daily with one time (copied to the second) becomes daily.
		assertEquals(Reminders.DAILY, main.r.getIntFrequency());
		answered(R.string.unsave_reminder_alert);
		// A failed service call leaves no stored reminder.
		assertEquals(0, reminders().length);
	}

	@Test
	public void isValidRRuleAndPostValues() {
		// filled(i) lacks field i, so each index gives the message of the first missing field;
		// indexes 3 and 4 both fail on e-mail, one empty and one malformed.
		int[] messages = {R.string.error_reminder_pets, R.string.error_reminder_product, R.string.error_reminder_time,
				R.string.error_reminder_email, R.string.error_reminder_email, R.string.error_reminder_next_treatment};
		for (int i = 0; i < messages.length; i++) {
			Reminders r = filled(i);
			assertFalse(r.isValid());
			assertEquals(context.getString(messages[i]), r.getIsValidMessage());
		}
		Reminders r = filled(3);
		// With e-mail turned off, its check is skipped and the next missing field, the next
		// treatment date, is reported.
		r.setBlnEmail(false);
		r.isValid();
		assertEquals(context.getString(R.string.error_reminder_next_treatment), r.getIsValidMessage());
		assertTrue(filled(6).isValid());
		// A form that passes every field check still fails on the connection when no network is
		// active.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse((r = filled(6)).isValid());
		assertEquals(context.getString(R.string.error_connection), r.getIsValidMessage());

		r.setDtStart("100");
		r.setDtEnd("100");
		// The loop indexes freq by the frequency constant, so NONE through YEARLY must be 0 to 5;
		// NONE gives no FREQ part at all.
		String[] freq = {"", "FREQ=DAILY", "FREQ=DAILY", "FREQ=DAILY", "FREQ=MONTHLY", "FREQ=YEARLY"};
		// An end equal to the start gives COUNT=1 for every frequency.
		for (int f = Reminders.NONE; f <= Reminders.YEARLY; f++) {
			r.setIntFrequency(f);
			assertEquals(freq[f] + ";COUNT=1", r.getRRuleForCalendar());
		}
		r.setIntFrequencyMultiplier(90);
		// An end that lies before the start still gives COUNT=1, and the multiplier of 90 is
		// written as INTERVAL=90.
		r.setDtStart("200");
		assertEquals("FREQ=YEARLY;INTERVAL=90;COUNT=1", r.getRRuleForCalendar());
		r.setDtEnd("");
		// An empty end leaves out both COUNT and UNTIL.
		assertEquals("FREQ=YEARLY;INTERVAL=90", r.getRRuleForCalendar());
		r.setDtEnd("1813060800"); // 15 June 2027, 12:00 UTC, 22:00 at UTC+10
		TimeZone zone = TimeZone.getDefault();
		// UNTIL is the end of the local day, written in UTC: 22:00 at UTC+10 lies in a local day
		// ending at 23:59:59, which is 13:59:59Z.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+10:00"));
		try {
			assertEquals("FREQ=YEARLY;INTERVAL=90;UNTIL=20270615T135959Z", r.getRRuleForCalendar());
		} finally {
			// The default time zone is restored, so later tests in the same JVM see the zone they
			// started with.
			TimeZone.setDefault(zone);
		}

		// The activity is only built and not set up; it serves to store the push token that the
		// post reads.
		BaseActivity ba = Robolectric.buildActivity(TAndCActivity.class).get();
		ba.setPush("token1");
		(r = filled(3)).setIdPets(new Pets[] {r.getIdPets()[0], r.getIdPets()[0]});
		r.setBlnCalendar(false);
		String sent = "";
		for (NameValuePair pair : r.getPostRequestValues(ba)) {
			sent += pair.getName() + "=" + pair.getValue() + " ";
		}
		// Empty strings are left out; ints always go; dtCurrent is in seconds.
		assertTrue(sent, sent.matches("strProduct=Wormer dtTime=100 intFrequency=4 intFrequencyMultiplier=0 intReminderId=0"
				+ " strToken=token1 strPets=Rex,Rex strLanguage=en dtCurrent=\\d{10} strDeviceId="
				+ AndroidUtils.getUUIDString(context) + " blnCalendar=0 blnEmail=1 blnPush=1 "));
	}

	@Test
	public void tickListShowsEveryLabelWithItsTick() {
		TickResourceAdapter ticks = new TickResourceAdapter(context, new String[] {"E-mail", "Calendar", "Push"}, 2);
		ticks.setWrap(true);
		ticks.setMultiSelect(true);
		// getMultiSelected() returns the adapter's own array, so clearing index 1 turns off the
		// tick on row 1.
		ticks.getMultiSelected()[1] = false;
		String shown = "";
		for (int i = 0; i < ticks.getCount(); i++) {
			ViewGroup row = (ViewGroup) ticks.getView(i, null, null);
			// Each row holds its label at child 0 and its tick image as the first child of child
			// 1; the image's tag names its state.
			shown += ((TextView) row.getChildAt(0)).getText() + "=" + ((ViewGroup) row.getChildAt(1)).getChildAt(0).getTag() + " ";
		}
		assertEquals("E-mail=ontick Calendar=offTick Push=ontick ", shown);
	}

	/** The first n of: a pet, product, time, an e-mail (bad at 4), next date. */
	private Reminders filled(int n) {
		Reminders r = new Reminders(context);
		Pets rex = new Pets(context);
		rex.setStrName("Rex");
		// Each field switches on at a higher n. For example, n=3 has a pet, a product and a time,
		// while its e-mail and next date are empty.
		r.setIdPets(n > 0 ? new Pets[] {rex} : new Pets[0]);
		r.setStrProduct(n > 1 ? "Wormer" : "");
		r.setDtTime(n > 2 ? "100" : "");
		r.setStrEmail(n > 4 ? "me@example.com" : n > 3 ? "me@" : "");
		r.setDtNext(n > 5 ? "100" : "");
		return r;
	}

	/**
	 * Saves straight to the store, so screens already showing do not list these pets until they
	 * are loaded again.
	 */
	private void pets(String... names) {
		for (String name : names) {
			Pets p = new Pets(context);
			p.setStrName(name);
			p.save();
		}
	}

	private Reminders[] reminders() {
		// Copies the loaded rows into a Reminders[] so that callers read fields without casting.
		return java.util.Arrays.stream(new Reminders(context).loadMulitple(context, null)).toArray(Reminders[]::new);
	}

	private void tap(int id) {
		Host.tap(main.findViewById(id));
	}

	private void text(int id, String text) {
		((EditText) main.findViewById(id)).setText(text);
	}

	private ViewGroup row(int list, int row) {
		return (ViewGroup) ((ListView) main.findViewById(list)).getChildAt(row);
	}

	private String label(int list, int row) {
		ViewGroup item = row(list, row);
		// Rows whose first child is not a TextView keep their label at child 1.
		return ((TextView) item.getChildAt(item.getChildAt(0) instanceof TextView ? 0 : 1)).getText().toString();
	}

	/** On the summary, once its lists and the presets feed are in: add reminder, then the prologue row with that title. */
	private void form(String title) {
		// Gives the summary time to load its lists and the presets feed before add is tapped.
		Host.pass(1500);
		Host.settle();
		tap(R.id.add_reminder);
		ListView lv = main.findViewById(R.id.reminder_prologue_list);
		for (int i = 0; i < lv.getCount(); i++) {
			// A ListView has child views only for rows on screen, so each row is selected in turn
			// and the visible children are searched.
			lv.setSelection(i);
			Host.pass(100);
			for (int k = 0; k < lv.getChildCount(); k++) {
				if (label(R.id.reminder_prologue_list, k).equals(title)) {
					Host.tap(lv.getChildAt(k));
					Host.pass(1500);
					return;
				}
			}
		}
		// No visible row carried the title at any selection.
		throw new AssertionError("no prologue row " + title);
	}

	/** Taps plus and picks the named pet; answers the pets the dialog offered. */
	private String plusPet(String name) {
		tap(R.id.reminder_plus_pet);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = pick.getListView();
		String offered = "";
		for (int i = 0; i < list.getCount(); i++) {
			// The returned string lists every name offered, in list order, separated by spaces.
			offered += (i > 0 ? " " : "") + list.getItemAtPosition(i);
			if (list.getItemAtPosition(i).toString().equals(name)) {
				// A click with no view picks that list item in the dialog; the positive button
				// then confirms the choice.
				list.performItemClick(null, i, i);
			}
		}
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pass(100);
		return offered;
	}

	private AnimatingReminderLayout twiceDaily() {
		tap(R.id.twice_daily_tick);
		AnimatingReminderLayout times = main.findViewById(R.id.reminder_times);
		Host.runUntil("the times to settle", times::getDone);
		return times;
	}

	/** Taps a tick of the inbox/calendar/push list; the e-mail field moves. */
	private void tick(int row) {
		// The tick sits in the same place as in the adapter test: the first child of the row's
		// child 1.
		Host.tap(((ViewGroup) row(R.id.reminder_communication_type, row).getChildAt(1)).getChildAt(0));
		Host.pass(1500);
	}

	/** The user scrolls to the view; the phone draws the window (the host's frames do not). */
	private void show(View view) {
		// Scrolls the view into the visible area, then draws the decor view onto a bitmap of its
		// own size.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		View root = main.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		Host.pass(100);
	}

	private void pickTime(TextView field, int hour, int minute) {
		// The field is brought on screen before the tap that opens its picker.
		show(field);
		Host.tap(field);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		Host.pass(100);
	}

	private void pickDate(int year) {
		tap(R.id.next_treatment_date);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, so the picked date is 1 January of the given year.
		dialog.updateDate(year, 0, 1);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Host.pass(100);
	}

	/** Plays the calendar: checks the event started, hands back a result, answers the title. */
	private String calendar(String begin, String rrule) {
		Host.pass(100);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Joining the action and the request code checks both with one assertion.
		assertEquals(Intent.ACTION_EDIT + MainActivity.CALENDAR_REQUEST, started.intent.getAction() + started.requestCode);
		// beginTime is in milliseconds and is formatted in the default time zone.
		assertEquals(begin, new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(started.intent.getLongExtra("beginTime", 0))));
		// Only the prefix is compared, since the UNTIL value depends on the chosen end date.
		assertTrue(started.intent.getStringExtra("rrule"), started.intent.getStringExtra("rrule").startsWith(rrule));
		// Handing back RESULT_OK lets MainActivity go on to save the reminder.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		return started.intent.getStringExtra("title");
	}

	/** Waits for the alert with that message, presses its positive button and lets the summary's lists load. */
	private void answered(int message) {
		String expected = context.getString(message);
		Host.runUntil(expected, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a missing message into "null", so the comparison never throws.
			return d != null && d.isShowing() && expected.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Settles after the alert is answered, so the summary's lists are loaded before the next
		// step.
		Host.settle();
		Host.pass(100);
	}
}
