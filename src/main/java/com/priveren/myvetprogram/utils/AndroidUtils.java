/*
 * Static helpers that share no state except the "uuid" entry in the app's preferences. Each one
 * works only on the arguments it is given, so they can be called in any order. Some only read the
 * system, such as screen density, connectivity, storage state or focus. Others build a result for
 * the caller to use: a scaled bitmap, a folder, a started chooser, or a dialog that the caller
 * shows. The chooser's answer comes back through the activity's result callback, not through a
 * return value.
 */
package com.priveren.myvetprogram.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.priveren.myvetprogram.BaseActivity;
import com.priveren.myvetprogram.MainActivity;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

/**
 * Small Android helpers shared by the activities, handlers and views.
 */
public class AndroidUtils {

	/**
	 * Sets a font from assets/fonts, for example "FF_DIN_REGULAR.otf".
	 */
	public static void setFont(TextView tv, String fontName) {
		// The name is appended to the assets "fonts/" folder, so it must include the file
		// extension.
		tv.setTypeface(Typeface.createFromAsset(tv.getContext().getAssets(), "fonts/" + fontName));
	}

	public static Bitmap ScaleBitmap(Bitmap bitmap, float scale) {
		// Each side is multiplied by scale and rounded to the nearest pixel, with filtering on.
		// For example, 300×200 at 0.5 gives 150×100, and 300×200 at 0.333 gives 100×67.
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * Density-independent pixels to screen pixels.
	 */
	public static int convertToPix(Context context, int dp) {
		// applyDimension multiplies by the display density, and the cast then truncates. For
		// example, 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, which becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * This device's id: made once, then kept in the app's preferences.
	 */
	public static String getUUIDString(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, which is the same preferences file that the activities
		// use.
		SharedPreferences settings = context.getSharedPreferences(BaseActivity.prefs, 0);
		String uuid = settings.getString("uuid", "");
		// A missing key returns the "" default, so only the first call on an install generates an
		// id. Every later call returns the stored one.
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is already persisted when this method
			// returns.
			settings.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and the check below
		// turns that into false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		// Unlike the writable check, a read-only mount also counts here.
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * True when the folder exists or could be made.
	 */
	public static boolean checkOrCreateDir(String path) {
		File dir = new File(path);
		// An existing folder returns true without calling mkdirs, which would return false for it.
		// mkdirs also creates any missing parent folders. A path that names an existing file gives
		// false.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Opens the image chooser; the picked image comes back to MainActivity.onActivityResult
	 * under SELECTIMAGE.
	 */
	public static void createImageChooser(String title, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, title),
				MainActivity.SELECTIMAGE);
	}

	/**
	 * A date picker opened at the given day.
	 */
	public static DatePickerDialog loadDateDialog(Context context, View v,
			DatePickerDialog.OnDateSetListener listener, GregorianCalendar c) {
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed
		// through unchanged.
		return new DatePickerDialog(context, listener, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * A 24-hour time picker opened at the given time.
	 */
	public static IncrementTimePickerDialog loadTimeDialog(Context context, View v,
			TimePickerDialog.OnTimeSetListener listener, GregorianCalendar c) {
		// HOUR_OF_DAY gives 0–23, which matches the 24-hour flag passed last.
		return new IncrementTimePickerDialog(context, listener, c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), true);
	}
}
