/*
 * Base for the app's activities: each subclass supplies a handler, and the shared helpers read and
 * write the terms-accepted flag and the push token in one preferences file.
 */
package com.priveren.myvetprogram;

import android.app.Activity;
import android.content.SharedPreferences;

import com.priveren.myvetprogram.handler.AbstractHandler;

public abstract class BaseActivity extends Activity {
	/**
	 * MainActivity.prefs resolves to this same inherited field, so every helper here uses one
	 * file.
	 */
	public static String prefs = "elanco_prefs";
	
	public BaseActivity() {
		super();
	}
	
	public abstract AbstractHandler getHandler();
	
	public void setTAndC(boolean agree)
	{	
		// commit writes synchronously, so the flag is stored before this returns.
		SharedPreferences settings = getSharedPreferences(MainActivity.prefs, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("tandc", agree);		
		editor.commit();
	}
	
	/**
	 * Same effect as setTAndC(false).
	 */
	public void resetTAndCs()
	{
		SharedPreferences settings = getSharedPreferences(MainActivity.prefs, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("tandc", false);		
		editor.commit();
	}
	
	public void setPush(String token)
	{	
		SharedPreferences settings = getSharedPreferences(MainActivity.prefs, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pushToken", token);		
		editor.commit();
	}
	
	public String getPush()
	{	
		SharedPreferences settings = getSharedPreferences(prefs, 0);
		// Returns an empty string when no token has been stored yet.
		String pushToken = settings.getString("pushToken", "");
		return pushToken;
	}
}
