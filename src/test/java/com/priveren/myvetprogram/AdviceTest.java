/*
 * Exercises the information screen and the Advise table. The UI tests start with Host.newProcess
 * and Host.launchAccepted, tap through Host, and then wait with Host.runUntil and Host.pass so the
 * feed's threads and the layout can finish. stored reads the table and shown reads the laid-out
 * topic lists. Both return the same category-to-titles map, so each can be compared directly with
 * FEED. The last test parses one XML element straight into an Advise and round-trips it through
 * the database.
 */
package com.priveren.myvetprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.priveren.myvetprogram.logic.AbstractDataClass;
import com.priveren.myvetprogram.logic.Advise;
import com.priveren.myvetprogram.logic.DataFactory;
import com.priveren.myvetprogram.webrequest.WebRequest;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

/** Information, the advice topics from the asset and the advice feed (stubs/backend/advice.xml). */
@RunWith(RobolectricTestRunner.class)
public class AdviceTest {

	/**
	 * These are the categories and titles the advice feed yields. Map equality ignores key order,
	 * but List equality does not, so titles must be stored and shown in exactly this order.
	 */
	private static final Map<String, List<String>> FEED = Map.of("Parasites", List.of("Fleas", "Worms"),
			"Health", List.of("Vaccinations", "Dental care"), "Nutrition", List.of("Healthy weight"));

	@Test
	public void informationShowsTheFeedsTopicsByCategoryAndOpensOne() {
		Host.newProcess();
		MainActivity main = Host.launchAccepted();
		// Before any fetch, the Advise table already holds rows under these three categories.
		assertEquals(Set.of("Fleas", "Worms", "Ticks"), stored(main).keySet());

		Host.tap(main.findViewById(R.id.home_nav_information));
		// The wait only matches the categories. The extra 1500 ms lets each category's rows lay
		// out before their titles are compared.
		Host.runUntil("the advice feed to rebuild the list", () -> shown(main).keySet().equals(FEED.keySet()));
		Host.pass(1500);
		assertEquals(FEED, shown(main));
		assertEquals(FEED, stored(main));
		ViewGroup lists = main.findViewById(R.id.topic_lists2);
		for (int i = 0; i < lists.getChildCount(); i++) {
			ListView rows = (ListView) ((ViewGroup) lists.getChildAt(i)).getChildAt(1);
			// The list's height equals its row count times one row's height. That means every row
			// is laid out as a child view, which shown depends on, since it reads only the
			// children.
			assertEquals(rows.getCount() * rows.getChildAt(0).getHeight(), rows.getHeight());
		}

		// find returns the title's TextView, and its parent is the tappable row.
		Host.tap((View) find(lists, "Vaccinations").getParent());
		Host.pass(1500);
		assertEquals("Vaccinations", ((TextView) main.findViewById(R.id.detail_title)).getText().toString());
		WebView body = main.findViewById(R.id.detail_body);
		assertEquals("text/html", shadowOf(body).getLastLoadDataWithBaseURL().mimeType);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("primary course of vaccinations"));

		main.onBackPressed();
		Host.pass(1500);
		// After going back, the detail view is no longer in the hierarchy, and the rebuilt list
		// shows the feed again.
		assertNull(main.findViewById(R.id.detail_title));
		assertEquals(FEED, shown(main));
	}

	@Test
	public void eachFetchLeavesOnlyItsRowsAndAFailedOneKeepsThem() {
		Host.newProcess();
		MainActivity first = Host.launchAccepted();
		// information, then at once the reminders tab: the advice and presets feeds run together
		Host.tap(first.findViewById(R.id.home_nav_information));
		Host.tap(first.findViewById(R.id.footer_summary));
		// The wait needs the advice rows to equal FEED and at least one Presets row to be stored.
		Host.runUntil("both feeds stored", () -> FEED.equals(stored(first))
				&& DataFactory.getDataClass(DataFactory.Presets, first).loadMulitple(first, null).length > 0);

		// The new process keeps the database, so the second advice fetch runs over rows that
		// already exist.
		Host.newProcess();
		MainActivity main = Host.launchAccepted();
		Host.tap(main.findViewById(R.id.home_nav_information));
		Host.runUntil("the second fetch", () -> !MainActivity.requestedService);
		// Five rows means 2 + 2 + 1 titles from FEED. The fetch left only its own rows, with no
		// duplicates and none of the preloaded ones.
		assertEquals(5, DataFactory.getDataClass(DataFactory.Advise, main).loadMulitple(main, null).length);
		assertEquals(FEED, stored(main));

		// a feed that cannot be fetched (its URL names no host)
		main.populateTableFromWebservice(DataFactory.Advise, "cw_advice", R.string.locale, false);
		// requestedService is cleared when a request ends, whether it succeeded or failed.
		Host.runUntil("the failed fetch", () -> !MainActivity.requestedService);
		assertEquals(WebRequest.REQUEST_FAILED, main.xmlRequest.getStatus());
		Host.pass(1500);
		// A failed fetch leaves both the table and the screen as they were.
		assertEquals(FEED, stored(main));
		assertEquals(FEED, shown(main));

		// a failed presets fetch is asked for again by the next getPresets
		MainActivity.requestPresets = true;
		main.populateTableFromWebservice(DataFactory.Presets, "cw_presets", R.string.locale, false);
		Host.settle();
		assertFalse(MainActivity.requestPresets);
	}

	@Test
	public void missingAndEmptyElementsLeaveEmptyTextsThatStore() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Advise advise = new Advise(context);
		// strText is an empty element, strVideo is self-closing, and strCategory is absent. The
		// asserts below require all three to read "".
		advise.populateFromNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
				new StringReader("<cw_advice><strTitle>Fleas</strTitle><strText></strText><strVideo/></cw_advice>")))
				.getDocumentElement());
		assertEquals("Fleas", advise.getStrTitle());
		assertEquals("", advise.getStrText());
		assertEquals("", advise.getStrVideo());
		assertEquals("", advise.getStrCategory());
		// A row whose fields are empty strings still saves, and it loads back by its title with
		// those fields still "".
		assertTrue(advise.save());
		Advise row = (Advise) advise.loadWhereCondtion(advise, context, new String[] {"strTitle"},
				new String[] {"Fleas"}, null, null)[0];
		assertEquals("", row.getStrCategory());
		assertEquals("", row.getStrText());
	}

	/** The Advise table: each category with its titles. */
	private static Map<String, List<String>> stored(Context context) {
		// computeIfAbsent groups titles under their category in load order. A category with no
		// rows never appears in the map.
		Map<String, List<String>> stored = new HashMap<>();
		for (AbstractDataClass row : DataFactory.getDataClass(DataFactory.Advise, context).loadMulitple(context, null)) {
			Advise advise = (Advise) row;
			stored.computeIfAbsent(advise.getStrCategory(), c -> new ArrayList<>()).add(advise.getStrTitle());
		}
		return stored;
	}

	/** The topics list on screen: each category with the titles of its laid-out rows. */
	private static Map<String, List<String>> shown(MainActivity main) {
		Map<String, List<String>> shown = new HashMap<>();
		ViewGroup lists = main.findViewById(R.id.topic_lists2);
		// With the information screen gone, lists is null and the result is an empty map. In each
		// group, child 0 is the header and child 1 holds the rows, and each row's first child is
		// its title.
		for (int i = 0; lists != null && i < lists.getChildCount(); i++) {
			ViewGroup group = (ViewGroup) lists.getChildAt(i);
			ViewGroup rows = (ViewGroup) group.getChildAt(1);
			List<String> titles = new ArrayList<>();
			for (int r = 0; r < rows.getChildCount(); r++) {
				titles.add(((TextView) ((ViewGroup) rows.getChildAt(r)).getChildAt(0)).getText().toString());
			}
			shown.put(((TextView) group.getChildAt(0)).getText().toString(), titles);
		}
		return shown;
	}

	private static TextView find(View view, String text) {
		// contentEquals compares the text as a CharSequence, so styled text matches too. The
		// search is depth-first, returns the first match in child order, and returns null when
		// nothing matches.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
