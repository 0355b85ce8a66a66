package com.priveren.myvetprogram.utils;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker the reminder form opens; HomeHandler.selectTime rounds the picked minutes down
 * to a multiple of five.
 */
public class IncrementTimePickerDialog extends TimePickerDialog {

	public IncrementTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
			int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
}
