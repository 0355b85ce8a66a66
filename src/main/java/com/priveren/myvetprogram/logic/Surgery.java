/*
 * Holds a vet surgery's contact details as a stored record and copies them into the device's
 * contacts. init maps each field name to a column type flag for AbstractDataClass, and isValid
 * requires a name and a phone. saveContact deletes the contact whose URI an earlier addContact
 * stored and then inserts a fresh one, so contactURI tracks the one contact this record owns.
 * addContact builds one batch in which every data row points back to the raw contact inserted
 * first.
 */
package com.priveren.myvetprogram.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Surgery extends AbstractDataClass {
	int idSurgery;
	String strAddress1;
	String strAddress2;
	String strCity;
	String strCounty;
	String strEmail;
	String strName;
	String strPhone;
	String strWebsite;
	/**
	 * Starts true in the empty constructor. Nothing here reads it apart from the getter.
	 */
	boolean blnContact;
	/**
	 * An empty string means no device contact is linked. addContact sets it, and saveContact and
	 * deleteContact read it. It is listed in the fields map but has no accessor here.
	 */
	String contactURI;

	/**
	 * Every string starts empty rather than null, so TextUtils checks and getFormattedAddress
	 * treat an unset field as absent. idSurgery keeps the int default 0.
	 */
	public Surgery(Context context) {
		super(context);
		strAddress1 = "";
		strAddress2 = "";
		strCity = "";
		strCounty = "";
		strEmail = "";
		strName = "";
		strPhone = "";
		strWebsite = "";
		blnContact = true;
		contactURI = "";
	}
	
	/**
	 * Values are stored as given, and nulls are not replaced. The Boolean is unboxed when
	 * assigned, so passing null throws NullPointerException.
	 */
	public Surgery(Context context, int idSurgery, String strAddress1, String strAddress2, String strCity, String strCounty, String strEmail, String strName, String strPhone, String strWebsite, Boolean blnContact, String contactURI) {
		super(context);
		this.idSurgery = idSurgery;
		this.strAddress1 = strAddress1;
		this.strAddress2 = strAddress2;
		this.strCity = strCity;
		this.strCounty = strCounty;
		this.strEmail = strEmail;
		this.strName = strName;
		this.strPhone = strPhone;
		this.strWebsite = strWebsite;
		this.blnContact = blnContact;
		this.contactURI = contactURI;
	}

	// column name -> column type flags
	@Override
	void init() {
		// Keys are the field names and values are AbstractDataClass type flags. idSurgery is the
		// only entry flagged as Key.
		fields = new HashMap<String, Integer>();
		fields.put("idSurgery", AbstractDataClass.Key);
		fields.put("strAddress1", AbstractDataClass.String);
		fields.put("strAddress2", AbstractDataClass.String);
		fields.put("strCity", AbstractDataClass.String);
		fields.put("strCounty", AbstractDataClass.String);
		fields.put("strEmail", AbstractDataClass.String);		
		fields.put("strName", AbstractDataClass.String);
		fields.put("strPhone", AbstractDataClass.String);
		fields.put("strWebsite", AbstractDataClass.String);
		fields.put("blnContact", AbstractDataClass.Boolean);
		fields.put("contactURI", AbstractDataClass.String);
	}
	
	@Override
	public boolean isValid() {
		// TextUtils.isEmpty counts null as empty, so both name and phone must hold text. Address,
		// email and website may be blank.
		return !TextUtils.isEmpty(getStrPhone()) && !TextUtils.isEmpty(getStrName());
	}

	public int getIdSurgery() {
		return idSurgery;
	}

	public void setIdSurgery(int idSurgery) {
		this.idSurgery = idSurgery;
	}

	public String getStrAddress1() {
		return strAddress1;
	}

	public void setStrAddress1(String strAddress1) {
		this.strAddress1 = strAddress1;
	}

	public String getStrAddress2() {
		return strAddress2;
	}

	public void setStrAddress2(String strAddress2) {
		this.strAddress2 = strAddress2;
	}

	public String getStrCity() {
		return strCity;
	}

	public void setStrCity(String strCity) {
		this.strCity = strCity;
	}

	public String getStrCounty() {
		return strCounty;
	}

	public void setStrCounty(String strCounty) {
		this.strCounty = strCounty;
	}

	public String getStrEmail() {
		return strEmail;
	}

	public void setStrEmail(String strEmail) {
		this.strEmail = strEmail;
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public String getStrPhone() {
		return strPhone;
	}

	public void setStrPhone(String strPhone) {
		this.strPhone = strPhone;
	}

	public String getStrWebsite() {
		return strWebsite;
	}

	public void setStrWebsite(String strWebsite) {
		this.strWebsite = strWebsite;
	}

	public boolean isBlnContact() {
		return blnContact;
	}

	public void setBlnContact(boolean blnContact) {
		this.blnContact = blnContact;
	}
		
	/**
	 * Joins the non-empty parts in the order address1, address2, city, county, using a bare comma
	 * with no space. For example, "1 High St", "", "Leeds", "" gives "1 High St,Leeds", and
	 * all-empty parts give "".
	 */
	public String getFormattedAddress() {
		ArrayList<String> al = new ArrayList<String>();
		if (!TextUtils.isEmpty(getStrAddress1()))
			al.add(getStrAddress1());		
		if (!TextUtils.isEmpty(getStrAddress2()))
			al.add(getStrAddress2());	
		if (!TextUtils.isEmpty(getStrCity()))
			al.add(getStrCity());
		if (!TextUtils.isEmpty(getStrCounty()))
			al.add(getStrCounty());
		return TextUtils.join(",", al.toArray(new String[0]));
	}
	
	/**
	 * Deleting first keeps repeated saves from piling up duplicate contacts. For a record never
	 * saved, contactURI is empty and the delete is skipped. deleteContact swallows its own errors,
	 * so the add still runs.
	 */
	public void saveContact() {
		if (!TextUtils.isEmpty(contactURI))
			deleteContact();
		addContact();
	}
	
	public void addContact() {
		
		ArrayList<ContentProviderOperation> ops =
				new ArrayList<ContentProviderOperation>();
 
		// The list is empty here, so this is 0, the position of the raw contact insert. Each later
		// back reference reads the new raw contact's id from that result when the batch is
		// applied.
		int rawContactInsertIndex = ops.size();
 
		ContentProviderOperation.Builder optURI = ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI);
		// A null account type and name make a local contact that is not tied to any sync account.
		optURI.withValue(RawContacts.ACCOUNT_TYPE, null);
		optURI.withValue(RawContacts.ACCOUNT_NAME, null);
		ops.add(optURI.build());
 
		// The phone row is added with no emptiness check; only isValid requires a phone, and it is
		// not called here.
		ContentProviderOperation.Builder optPhone = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
		optPhone.withValueBackReference(
				Phone.RAW_CONTACT_ID, rawContactInsertIndex);
		optPhone.withValue(
				Data.MIMETYPE,
				Phone.CONTENT_ITEM_TYPE);
		optPhone.withValue(
				Phone.NUMBER, getStrPhone());
		optPhone.withValue(
				Phone.TYPE, Phone.TYPE_WORK);
		ops.add(optPhone.build());
		
		// The address row is always added. strAddress2 appears only inside the formatted address,
		// not in a separate column.
		ContentProviderOperation.Builder optAddress = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
		optAddress.withValueBackReference(
				StructuredPostal.RAW_CONTACT_ID, rawContactInsertIndex);
		optAddress.withValue(
				Data.MIMETYPE,
				StructuredPostal.CONTENT_ITEM_TYPE);
		optAddress.withValue(
				StructuredPostal.FORMATTED_ADDRESS, getFormattedAddress());
		optAddress.withValue(
				StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
		optAddress.withValue(StructuredPostal.STREET, getStrAddress1());
		optAddress.withValue(StructuredPostal.CITY, getStrCity());
		optAddress.withValue(StructuredPostal.REGION, getStrCounty());
		ops.add(optAddress.build());
 
		// The website and organization rows are added only when their values are non-empty, so the
		// batch holds three to five operations.
		if (!TextUtils.isEmpty(getStrWebsite())) {
			ContentProviderOperation.Builder optWebsite = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
			optWebsite.withValueBackReference(
					Website.RAW_CONTACT_ID, rawContactInsertIndex);
			optWebsite.withValue(
					Data.MIMETYPE,
					Website.CONTENT_ITEM_TYPE);
			optWebsite.withValue(
					Website.URL, getStrWebsite());
			optWebsite.withValue(
					Website.TYPE, Website.TYPE_WORK);
			ops.add(optWebsite.build());
		}

		if (!TextUtils.isEmpty(getStrName())) {
			ContentProviderOperation.Builder optOrganization = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
			optOrganization.withValueBackReference(
					Organization.RAW_CONTACT_ID, rawContactInsertIndex);
			optOrganization.withValue(
					Data.MIMETYPE,
					Organization.CONTENT_ITEM_TYPE);
			optOrganization.withValue(
					Organization.COMPANY, getStrName());
			optOrganization.withValue(
					Organization.TYPE, Organization.TYPE_WORK);
			ops.add(optOrganization.build());
		}
 
		try {
			// applyBatch returns one result per operation in list order, which is why index 0 is
			// the raw contact.
			ContentProviderResult[] res = 
					context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			// res[0] answers the raw contact insert, so contactURI holds the raw contact's URI,
			// which deleteContact later removes. On a failure no contact is stored, so contactURI
			// is cleared.
			if (res != null && res[0] != null)
				contactURI = res[0].uri.toString();
		} catch (Exception e) {
			contactURI = "";
		}

	}
	
	/**
	 * Sends one delete for the stored URI. Errors are ignored, and contactURI is left unchanged
	 * here; saveContact relies on addContact to overwrite it afterwards.
	 */
	public void deleteContact() {
		
		ArrayList<ContentProviderOperation> ops =
				new ArrayList<ContentProviderOperation>();
		
		ops.add(ContentProviderOperation.newDelete(Uri.parse(contactURI)).build());
		
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			
		}
	}

}
