/*
 * Checks the data store at two levels. First, a Settings row goes through save, load, update and
 * delete via AbstractDataClass. Second, DBContentProvider is called directly through
 * ContentResolver with content URIs, selections and unknown columns. The row counts asserted here
 * assume each test starts with empty tables.
 */
package com.priveren.myvetprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.priveren.myvetprogram.logic.AbstractDataClass;
import com.priveren.myvetprogram.logic.DataFactory;
import com.priveren.myvetprogram.logic.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data store, through AbstractDataClass and DBContentProvider over the SQLCipher stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void rowIsSavedLoadedUpdatedAndDeleted() {
		Settings settings = new Settings(context);
		// Only the email flag is set. The push flag that loads back as true is its default value.
		settings.setBlnEmail(false);
		assertTrue(settings.save());

		AbstractDataClass[] rows = new Settings(context).loadMulitple(context, null);
		assertEquals(1, rows.length);
		Settings loaded = (Settings) rows[0];
		assertFalse(loaded.isBlnEmail());
		assertTrue(loaded.isBlnPush());

		loaded.setBlnPush(false);
		// Saving a row that was loaded updates it rather than inserting a new one, as the count of
		// 1 below confirms.
		assertTrue(loaded.save());
		Settings probe = new Settings(context);
		// With no columns given, the id string alone selects the row.
		Settings updated = (Settings) probe.loadWhereCondtion(probe, context, null, null,
				"" + loaded.getIdSetting(), null)[0];
		assertFalse(updated.isBlnPush());
		assertEquals(1, new Settings(context).loadMulitple(context, null).length);

		assertTrue(updated.delete());
		assertEquals(0, new Settings(context).loadMulitple(context, null).length);
	}

	@Test
	public void providerServesEveryTableByContentUri() {
		ContentResolver resolver = context.getContentResolver();
		// Table indexes 0 to 7 go through DataFactory. A trailing "/" after a table's prefix
		// queries all of its rows.
		for (int table = 0; table <= 7; table++) {
			Uri uri = Uri.parse(DataFactory.getDataClass(table, context).getURIPrefix() + "/");
			Cursor cursor = resolver.query(uri, null, null, null, null);
			assertNotNull(uri.toString(), cursor);
			cursor.close();
		}
	}

	@Test
	public void insertAnswersIdAndSelectionsFilterUpdateAndDelete() {
		ContentResolver resolver = context.getContentResolver();
		Uri tips = Uri.parse("content://com.priveren.myvetprogram.provider.DBContentProvider/TopTips");
		for (String tip : new String[] {"a", "b", "c"}) {
			ContentValues values = new ContentValues();
			values.put("strTips", tip);
			Uri inserted = resolver.insert(tips, values);
			// The provider returns the new row id in the URI fragment.
			assertTrue(Long.parseLong(inserted.getFragment()) > 0);
		}
		ContentValues unknown = new ContentValues();
		unknown.put("noSuchColumn", "x");
		// An unknown column makes insert return fragment "0" instead of an id.
		assertEquals("0", resolver.insert(tips, unknown).getFragment());

		ContentValues renamed = new ContentValues();
		renamed.put("strTips", "z");
		// "b" and "c" are renamed to "z", so 2 rows change. Deleting "z" then removes those 2,
		// leaving only "a".
		assertEquals(2, resolver.update(tips, renamed, "strTips != ?", new String[] {"a"}));
		assertEquals(2, resolver.delete(tips, "strTips = ?", new String[] {"z"}));

		Cursor left = resolver.query(Uri.parse(tips + "/"), null, null, null, null);
		assertEquals(1, left.getCount());
		left.close();
		// A projection naming an unknown column returns a null cursor.
		assertNull(resolver.query(tips, new String[] {"noSuchColumn"}, null, null, null));
	}
}
