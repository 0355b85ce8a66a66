/*
 * Tests the way into the app and the moves around it. It covers the splash's fonts and stored
 * tips, and the first-run terms dialog with its agree, disagree, cancel and read more paths. It
 * also checks the home tip, the more menu, the navigation, and back or the header home button on
 * each screen, plus touches that are cancelled and the navigation image's shape. shows() decides
 * which screen is up from the current child of the mainContent ViewAnimator. tips() reads the
 * TopTips rows in the store. Each UI test begins with Host.newProcess(), and Host.launch() leaves
 * the terms dialog up where launchAccepted() does not.
 */
package com.priveren.myvetprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.priveren.myvetprogram.logic.AbstractDataClass;
import com.priveren.myvetprogram.logic.DataFactory;
import com.priveren.myvetprogram.logic.Pets;
import com.priveren.myvetprogram.logic.TopTips;
import com.priveren.myvetprogram.views.GreyOutLinearLayout;
import com.priveren.myvetprogram.views.HomePageNavigationView;
import com.priveren.myvetprogram.webrequest.SimpleWebRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTypeface;

/** The start, the first-run terms, home and going back. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

	@Test
	public void splashShowsFontsStoresTipsAndOpensMain() {
		Host.newProcess();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The family name is the asset path that the shadow typeface was built from.
		assertEquals("fonts/FF_DIN_BLACK.otf", font(splash, R.id.splash_pet_header));
		assertEquals("fonts/FF_DIN_REGULAR.otf", font(splash, R.id.splash_pet_footer));
		MainActivity main = Host.handOver(splash);
		// Handing over to MainActivity leaves the splash finishing.
		assertTrue(splash.isFinishing());
		List<String> tips = tips(main);
		// The splash stored four tips, and home shows one of them.
		assertEquals(4, tips.size());
		assertTrue(tips.contains("Keep fresh, clean water available for your pet at all times."));
		assertTrue(tips.contains(text(main, R.id.top_tips)));
	}

	@Test
	public void agreeStoresAcceptanceAndRegistersForPush() throws Exception {
		Host.newProcess();
		MainActivity main = Host.launch();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		// web requests are held here and run below, so the RegisterDevice answer can be read
		List<Runnable> requests = new ArrayList<>();
		// AsyncTasks are queued in the list instead of running, so the RegisterDevice task can be
		// run by hand and its result read.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		Host.tap(terms.findViewById(R.id.terms_agree));
		assertFalse(terms.isShowing());
		SharedPreferences prefs = main.getSharedPreferences(BaseActivity.prefs, 0);
		assertTrue(prefs.getBoolean("tandc", false));

		// Agreeing starts the registration service; running it with that intent stores its
		// registration_id as the push token.
		Intent registration = shadowOf(main.getApplication()).getNextStartedService();
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(registration);
		assertEquals(registration.getStringExtra("registration_id"), prefs.getString("pushToken", ""));
		// The AsyncTask's runnable is a FutureTask, and get() returns the finished
		// SimpleWebRequest after run().
		FutureTask<?> post = (FutureTask<?>) requests.get(0);
		post.run();
		SimpleWebRequest request = (SimpleWebRequest) post.get();
		assertEquals("http://dev1.service.example/APNS/RegisterDevice", request.getHttppost().getURI().toString());
		// The post body carries only the device id stored under "uuid".
		assertEquals("strDeviceId=" + prefs.getString("uuid", "?"), EntityUtils.toString(request.getHttppost().getEntity()));
		assertEquals(SimpleWebRequest.REQUEST_SUCESSS, request.status);
	}

	@Test
	public void disagreeOrCancelShowsAlertWhoseOkFinishes() {
		for (boolean cancel : new boolean[] {false, true}) {
			// A new process on each pass, so the cancel pass does not inherit the state left by
			// the disagree pass.
			Host.newProcess();
			MainActivity main = Host.launch();
			Dialog terms = ShadowDialog.getLatestDialog();
			if (cancel) {
				terms.onBackPressed();
			} else {
				Host.tap(terms.findViewById(R.id.terms_disagree));
			}
			Host.pass(100);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing());
			// The alert alone does not finish the activity; only its OK button does.
			assertFalse(main.isFinishing());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.pass(100);
			assertTrue(main.isFinishing());
			// Neither path stores acceptance.
			assertFalse(main.getSharedPreferences(BaseActivity.prefs, 0).getBoolean("tandc", false));
		}
	}

	@Test
	public void readMoreAndMoreTermsOpenTermsThatHomeAndBackClose() {
		Host.newProcess();
		MainActivity main = Host.launch();
		Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.read_more));
		TAndCActivity terms = openedTerms(main);
		Host.tap(terms.findViewById(R.id.header_home_button));
		assertTrue(terms.isFinishing());

		// The terms dialog is still up after the terms screen closes, so it is agreed to before
		// the more menu is used.
		Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.terms_agree));
		Host.tap(main.findViewById(R.id.more_button));
		Host.tap(main.findViewById(R.id.more_tandc));
		// Choosing the terms entry also hides the more menu.
		assertEquals(View.GONE, main.findViewById(R.id.more_dialog).getVisibility());
		terms = openedTerms(main);
		terms.onBackPressed();
		assertTrue(terms.isFinishing());
	}

	@Test
	public void homeShowsTipMoreDialogAndNavigation() {
		Host.newProcess();
		MainActivity main = Host.launchAccepted();
		// The message holds the shown tip and the stored tips, to make a failure readable.
		assertTrue(text(main, R.id.top_tips) + tips(main), tips(main).contains(text(main, R.id.top_tips)));

		Host.tap(main.findViewById(R.id.more_button));
		assertEquals(View.VISIBLE, main.findViewById(R.id.more_dialog).getVisibility());
		// Tapping the menu's own area closes it, and the more button toggles it.
		Host.tap(main.findViewById(R.id.more_dialog));
		assertEquals(View.GONE, main.findViewById(R.id.more_dialog).getVisibility());
		Host.tap(main.findViewById(R.id.more_button));
		assertEquals(View.VISIBLE, main.findViewById(R.id.more_dialog).getVisibility());
		Host.tap(main.findViewById(R.id.more_button));
		assertEquals(View.GONE, main.findViewById(R.id.more_dialog).getVisibility());

		// Each pair is a home button and a view that only the screen it opens contains.
		int[][] navs = {{R.id.home_nav_reminders, R.id.pet_list}, {R.id.home_nav_information, R.id.topic_lists2},
				{R.id.home_nav_vet_details, R.id.submit_my_vet}};
		for (int[] nav : navs) {
			Host.tapAndSettle(main.findViewById(nav[0]));
			Host.pass(1000);
			assertTrue(shows(main, nav[1]));
			main.onBackPressed();
			Host.pass(1000);
		}
	}

	@Test
	public void storedAcceptanceSkipsTermsAndNoTipsGiveEmptyTip() {
		Host.newProcess();
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.prefs, 0).edit()
				.putBoolean("tandc", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		// With no tips stored, the tip text is empty.
		assertEquals("", text(main, R.id.top_tips));
	}

	@Test
	public void tipsFetchedFromHomeAreShownFromTheMainThread() {
		Host.newProcess();
		MainActivity main = Host.launchAccepted();
		// Deleting the stored tips makes getTopTips() fetch and store them again.
		DataFactory.getDataClass(DataFactory.TopTips, main).deleteAll();
		// the tip shown now takes more lines than the one fetched, so the new one changes the layout
		((TextView) main.findViewById(R.id.top_tips)).setText("1\n2\n3\n4\n5\n6");
		Host.pass(100);
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on any thread during the fetch, such as from changing views off the
		// main thread, are collected here instead of being lost.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			main.getTopTips();
			Host.settle();
		} finally {
			// The earlier handler is restored even if the fetch throws.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(List.of(), crashes);
		assertEquals(4, tips(main).size());
		assertTrue(tips(main).contains(text(main, R.id.top_tips)));
	}

	@Test
	public void backAndHomeButtonGoToEachScreensParent() {
		Host.newProcess();
		MainActivity main = Host.launchAccepted();
		Pets pet = new Pets(main);
		pet.setStrName("Rex");
		assertTrue(pet.save());
		// screen shown, parent shown, then the taps that open the screen from home (-list: its first row)
		int[][] cases = {
				{R.id.pet_list, R.id.top_tips, R.id.home_nav_reminders},
				{R.id.submit_my_pet, R.id.pet_list, R.id.home_nav_reminders, R.id.add_pet},
				{R.id.submit_my_reminder, R.id.pet_list, R.id.home_nav_reminders, R.id.add_reminder, -R.id.reminder_prologue_list},
				{R.id.topic_lists2, R.id.top_tips, R.id.home_nav_information},
				{R.id.detail_body, R.id.topic_lists2, R.id.home_nav_information, -R.id.topic_lists2},
				{R.id.submit_my_vet, R.id.top_tips, R.id.home_nav_vet_details},
				{R.id.submit_my_settings, R.id.top_tips, R.id.more_button, R.id.more_settings}};
		// Each screen is checked twice, once leaving by the back key and once by the header home
		// button.
		for (int[] c : cases) {
			for (boolean key : new boolean[] {true, false}) {
				for (int i = 2; i < c.length; i++) {
					// A negative id stands for the first row of that list, found by firstRow().
					Host.tapAndSettle(c[i] < 0 ? firstRow(main.findViewById(-c[i])) : main.findViewById(c[i]));
					Host.pass(1000);
				}
				// The resource entry name labels each failed assertion with its screen.
				String screen = main.getResources().getResourceEntryName(c[0]);
				assertTrue(screen, shows(main, c[0]));
				if (key) {
					main.onBackPressed();
					Host.settle();
				} else {
					assertEquals(screen, View.VISIBLE, main.findViewById(R.id.header_home_button).getVisibility());
					Host.tapAndSettle(main.findViewById(R.id.header_home_button));
				}
				Host.pass(1000);
				assertTrue(screen, shows(main, c[1]));
				// Goes back at most twice until home shows, so the next pass starts from home.
				for (int n = 0; n < 2 && !shows(main, R.id.top_tips); n++) {
					main.onBackPressed();
					Host.pass(1000);
				}
			}
		}
		// Back from home finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aCancelledTouchClicksNothingAndLeavesTheButtonAsItWas() {
		Host.newProcess();
		MainActivity main = Host.launch();
		Dialog terms = ShadowDialog.getLatestDialog();
		TextView agree = terms.findViewById(R.id.terms_agree);
		cancelledTouch(agree);
		// A cancelled press leaves no colour filter on the button, and the dialog still showing
		// shows that no click happened.
		assertNull(agree.getBackground().getColorFilter());
		assertTrue(terms.isShowing());
		Host.tap(agree);
		View footer = main.findViewById(R.id.footer_summary);
		Drawable background = footer.getBackground();
		cancelledTouch(footer);
		// The footer keeps the same background object after a cancelled press.
		assertSame(background, footer.getBackground());
		Host.pass(1000);
		assertTrue(shows(main, R.id.top_tips));
	}

	@Test
	public void navigationImagesKeepTheirShape() {
		HomePageNavigationView nav = new HomePageNavigationView(RuntimeEnvironment.getApplication());
		ImageView wide = new ImageView(nav.getContext());
		nav.addView(wide, new RelativeLayout.LayoutParams(200, 100));
		// A 200×100 image is measured, laid out and drawn inside a 480×500 view; its layout size
		// must keep a 2:1 ratio within 0.05.
		nav.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		nav.layout(0, 0, 480, 500);
		nav.draw(new Canvas(Bitmap.createBitmap(480, 500, Bitmap.Config.ARGB_8888)));
		RelativeLayout.LayoutParams placed = (RelativeLayout.LayoutParams) wide.getLayoutParams();
		assertEquals(2.0, placed.width / (double) placed.height, 0.05);
	}

	/** A finger down on the view, then the gesture taken away (a parent scrolls). */
	private static void cancelledTouch(View view) {
		long now = SystemClock.uptimeMillis();
		// A down at (1,1) followed by a cancel 50 ms later, with no up in between, so no click is
		// made.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		Host.pass(100);
	}

	private static boolean shows(MainActivity main, int id) {
		// Only the screen currently shown in the animator is searched, so views on other screens
		// do not count.
		return ((ViewAnimator) main.findViewById(R.id.mainContent)).getCurrentView().findViewById(id) != null;
	}

	/**
	 * Depth-first search for the first GreyOutLinearLayout, returning the view itself if it is
	 * one, or null when none is found.
	 */
	private static View firstRow(View view) {
		if (view instanceof GreyOutLinearLayout) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View row = firstRow(((ViewGroup) view).getChildAt(i));
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}

	private static TAndCActivity openedTerms(MainActivity main) {
		// The next started activity must be TAndCActivity; the test builds it from that same
		// intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TAndCActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TAndCActivity.class, intent).setup().get();
	}

	private static String font(SplashActivity splash, int id) {
		Typeface typeface = ((TextView) splash.findViewById(id)).getTypeface();
		return ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static List<String> tips(MainActivity main) {
		List<String> tips = new ArrayList<>();
		// Returns the text of every stored tip, in the order loaded.
		for (AbstractDataClass tip : DataFactory.getDataClass(DataFactory.TopTips, main).loadMulitple(main, null)) {
			tips.add(((TopTips) tip).getStrTips());
		}
		return tips;
	}
}
