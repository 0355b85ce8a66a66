/*
 * Checks under Robolectric that the vet details screen refuses a save with only a name, then
 * stores one Surgery row and writes it to Contacts, and that saving again updates the row and
 * replaces the contact. A fake Contacts provider, registered under the ContactsContract authority,
 * records every insert and delete URI with its values. The tests can therefore read back which
 * rows the app wrote and in what order. Two more tests drive Surgery directly: its validity rule
 * and comma-joined address, and the rows that saveContact sends. Stored rows are read back through
 * loadMulitple and copied into a Surgery array.
 */
package com.priveren.myvetprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;

import com.priveren.myvetprogram.logic.AbstractDataClass;
import com.priveren.myvetprogram.logic.Surgery;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The vet's details, stored and added to Contacts. */
@RunWith(RobolectricTestRunner.class)
public class VetTest {

	/** The Contacts app's part: applies each batch row by row, records the rows and answers ids. */
	public static class Contacts extends ContentProvider {
		/**
		 * uris and rows grow in step, one entry per insert or delete, so index i of both lists
		 * describes the same call; a delete puts null in rows.
		 */
		final List<Uri> uris = new ArrayList<>();
		final List<ContentValues> rows = new ArrayList<>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			uris.add(uri);
			rows.add(values);
			// The id counts every recorded call, deletes included, so the first insert gets 100 +
			// 1 = 101. The tests expect that id as each data row's RAW_CONTACT_ID and in the URI
			// of the later delete.
			return ContentUris.withAppendedId(uri, 100 + uris.size());
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Every delete reports one row removed, whatever the selection.
			uris.add(uri);
			rows.add(null);
			return 1;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}

		/** The value of key in the data row of the given mimetype. */
		String data(String mimetype, String key) {
			// Only the first matching row is returned, so later rows with the same mimetype are
			// never seen. Null rows left by deletes are skipped, and null comes back when no row
			// matches or the key is absent.
			for (ContentValues row : rows) {
				if (row != null && mimetype.equals(row.getAsString(Data.MIMETYPE))) {
					return row.getAsString(key);
				}
			}
			return null;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * setupContentProvider creates this provider and registers it for ContactsContract.AUTHORITY,
	 * so the app's Contacts calls land here. JUnit builds a new VetTest for each test method, so
	 * each test starts with empty lists.
	 */
	private final Contacts contacts = Robolectric.setupContentProvider(Contacts.class,
			ContactsContract.AUTHORITY);

	@Test
	public void vetIsStoredAddedToContactsAndReplacedOnSaveAgain() {
		Host.newProcess();
		MainActivity main = Host.launchAccepted();
		Host.tap(main.findViewById(R.id.home_nav_vet_details));
		Host.pass(1500);
		// Before any edit, the form shows an empty name and the add-to-contacts control carries
		// the tag "ontick".
		assertEquals("", field(main, R.id.vet_name).getText().toString());
		assertEquals("ontick", main.findViewById(R.id.vet_to_contacts).getTag());

		// With only a name filled in, the save is refused: the mandatory-fields dialog shows,
		// nothing is stored and Contacts receives no call.
		field(main, R.id.vet_name).setText("Oak Vets");
		Host.tap(main.findViewById(R.id.submit_my_vet));
		AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.mendatory_fields), shadowOf(required).getMessage());
		assertEquals(0, stored().length);
		assertTrue(contacts.uris.isEmpty());
		required.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pass(100);

		// Name and phone are now both set, which Surgery.isValid requires; the address, town and
		// website only feed the Contacts rows.
		field(main, R.id.vet_telephone).setText("0113 496 0000");
		field(main, R.id.vet_address).setText("1 High St");
		field(main, R.id.vet_town_city).setText("Leeds");
		field(main, R.id.vet_website).setText("oak.example");
		Host.tap(main.findViewById(R.id.submit_my_vet));
		Host.pass(1500);
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(saved.isShowing());
		assertEquals(main.getString(R.string.vet_success_save_body), shadowOf(saved).getMessage());
		// After a successful save, the submit button is no longer in the activity's view
		// hierarchy.
		assertNull(main.findViewById(R.id.submit_my_vet));
		Surgery row = stored()[0];
		assertEquals("Oak Vets", row.getStrName());
		assertEquals("0113 496 0000", row.getStrPhone());
		assertTrue(row.isBlnContact());
		// Five calls in all: the raw contact comes first, then four data rows for phone, postal
		// address, website and organization. The postal address joins the address and town with a
		// comma, as getFormattedAddress does.
		assertEquals(RawContacts.CONTENT_URI, contacts.uris.get(0));
		assertEquals("0113 496 0000", contacts.data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals("1 High St,Leeds",
				contacts.data(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS));
		assertEquals("oak.example", contacts.data(Website.CONTENT_ITEM_TYPE, Website.URL));
		assertEquals("Oak Vets", contacts.data(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
		assertEquals(5, contacts.uris.size());
		saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pass(100);

		// Reopening shows the stored name. Saving an edit first deletes raw contact 101 (call
		// index 5, recorded as a null row) and then inserts a new raw contact (index 6). The
		// stored Surgery keeps its id and is updated in place, with no second row added.
		Host.tap(main.findViewById(R.id.home_nav_vet_details));
		Host.pass(1500);
		assertEquals("Oak Vets", field(main, R.id.vet_name).getText().toString());
		field(main, R.id.vet_name).setText("Oak Vets Ltd");
		Host.tap(main.findViewById(R.id.submit_my_vet));
		Host.pass(1500);
		assertEquals(ContentUris.withAppendedId(RawContacts.CONTENT_URI, 101), contacts.uris.get(5));
		assertNull(contacts.rows.get(5));
		assertEquals(RawContacts.CONTENT_URI, contacts.uris.get(6));
		assertEquals(1, stored().length);
		assertEquals(row.getIdSurgery(), stored()[0].getIdSurgery());
		assertEquals("Oak Vets Ltd", stored()[0].getStrName());
	}

	@Test
	public void surgeryNeedsNameAndPhoneAndJoinsItsAddress() {
		// isValid needs both a name and a phone; setting the name back to "" shows that an empty
		// string counts as missing.
		Surgery s = new Surgery(context);
		assertFalse(s.isValid());
		s.setStrName("Oak Vets");
		assertFalse(s.isValid());
		s.setStrPhone("0113 496 0000");
		assertTrue(s.isValid());
		s.setStrName("");
		assertFalse(s.isValid());

		// Only the parts that are set are joined, in the order address1, address2, city, county,
		// with commas and no spaces. With none set the result is "".
		assertEquals("", s.getFormattedAddress());
		s.setStrAddress1("1 High St");
		s.setStrCity("Leeds");
		assertEquals("1 High St,Leeds", s.getFormattedAddress());
		s.setStrAddress2("Moor Lane");
		s.setStrCounty("Yorkshire");
		assertEquals("1 High St,Moor Lane,Leeds,Yorkshire", s.getFormattedAddress());
	}

	@Test
	public void contactsBatchRowsBelongToTheRawContactAndSkipAnEmptyWebsite() {
		Surgery s = new Surgery(context);
		s.setStrName("Oak Vets");
		s.setStrPhone("0113 496 0000");
		// Without a website there are only four calls: the raw contact with no account type and
		// three data rows. Each data row points back to the raw contact through RAW_CONTACT_ID
		// 101. The phone is typed as work, and the empty address is still written as "".
		s.saveContact();
		assertEquals(4, contacts.rows.size());
		assertNull(contacts.rows.get(0).getAsString(RawContacts.ACCOUNT_TYPE));
		for (ContentValues row : contacts.rows.subList(1, 4)) {
			assertEquals(Long.valueOf(101), row.getAsLong(Data.RAW_CONTACT_ID));
		}
		assertEquals(String.valueOf(Phone.TYPE_WORK), contacts.data(Phone.CONTENT_ITEM_TYPE, Phone.TYPE));
		assertEquals("", contacts.data(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS));
		assertNull(contacts.data(Website.CONTENT_ITEM_TYPE, Website.URL));
		assertEquals("Oak Vets", contacts.data(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
	}

	private static EditText field(MainActivity main, int id) {
		return (EditText) main.findViewById(id);
	}

	private Surgery[] stored() {
		// loadMulitple returns AbstractDataClass[]; arraycopy into Surgery[] checks each element's
		// type at runtime and would throw ArrayStoreException for a row that is not a Surgery.
		AbstractDataClass[] rows = new Surgery(context).loadMulitple(context, null);
		Surgery[] out = new Surgery[rows.length];
		System.arraycopy(rows, 0, out, 0, rows.length);
		return out;
	}
}
