/*
 * Pairs a reminder id with a push message text, with idPushes as the key in the field map built by
 * init; isValid accepts every instance.
 */
package com.priveren.myvetprogram.logic;

import android.content.Context;

import java.util.HashMap;

public class Pushes extends AbstractDataClass {

	int idPushes;
	int idReminder;
	String strMessage;

	public Pushes(Context c) {
        super(c);

		idPushes = 0;
		idReminder = 0;
		strMessage = "";
	}
	/**
	 * idPushes is left at the int default 0 here.
	 */
	public Pushes(Context c, int reminderId, String message) {
        super(c);

		this.idReminder = reminderId;
		this.strMessage = message;
	}

    void init() {
		fields = new HashMap<String, Integer>();
		fields.put("idPushes", AbstractDataClass.Key);
		fields.put("idReminder", AbstractDataClass.Int);
		fields.put("strMessage", AbstractDataClass.String);
	}

    public boolean isValid() {
        return true;
    }

	public int getIdPushes() {
		return idPushes;
	}
	public void setIdPushes(int idPushes) {
		this.idPushes = idPushes;
	}
	public int getIdReminder() {
		return idReminder;
	}
	public void setIdReminder(int idReminder) {
		this.idReminder = idReminder;
	}
	/**
	 * The accessors are named Message but read and write strMessage, the name registered in init.
	 */
	public String getMessage() {
		return strMessage;
	}
	public void setMessage(String message) {
		this.strMessage = message;
	}
}
