/*
 * Receives GCM push messages and registration callbacks. Each incoming message is stored as a
 * Pushes record, which MainActivity later reads and deletes. It is also shown as a notification
 * that opens SplashActivity. On registration the token is saved under the same pushToken
 * preference that BaseActivity reads, and a registration form is posted to the server.
 */
package com.priveren.myvetprogram;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMBaseIntentService;
import com.priveren.myvetprogram.logic.DataFactory;
import com.priveren.myvetprogram.logic.Pushes;
import com.priveren.myvetprogram.provider.GCMServiceConfig;
import com.priveren.myvetprogram.utils.AndroidUtils;
import com.priveren.myvetprogram.webrequest.SimpleWebRequest;
import com.priveren.myvetprogram.webrequest.WebRequestConfig;
import com.priveren.myvetprogram.webrequest.WebRequestTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		// The base service registers and receives for this sender id.
		super(GCMServiceConfig.SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// check for msg
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = getResources().getText(R.string.app_name);
		// Vibration pattern of alternating off and on durations in milliseconds: wait 100, vibrate
		// 250, wait 100, vibrate 500.
		long[] vibe = { 100, 250, 100, 500 };
		long when = System.currentTimeMillis();
		Notification notif = new Notification();
		notif.icon = icon;
		notif.tickerText = tickerText;
		notif.vibrate = vibe;
		notif.when = when;

		String action = intent.getAction();
		
		// These defaults stay when the intent is not a GCM receive, so such intents still produce
		// a stored push and a notification with id 0.
		String message = "Parse Error";
		int pushID = 0;
		if( "com.google.android.c2dm.intent.RECEIVE".equals( action )){
			try{
				message = intent.getStringExtra("message");
				// Without an id extra, the current time in milliseconds is cast to int, keeping
				// only its low 32 bits, and that value becomes both the reminder id and the
				// notification id.
				pushID  = intent.getIntExtra("id", (int) System.currentTimeMillis());
			}catch(Exception e){
				
			}
		}
		
		Pushes p = (Pushes) DataFactory.getDataClass(DataFactory.Pushes, this);
		p.setIdReminder(pushID);
		p.setMessage(message);
		// A record failing isValid is not stored, but the notification below is still shown.
		if(p.isValid()){
			p.save();
		}

		Intent notificationIntent = new Intent(this, SplashActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notif.setLatestEventInfo(this, notif.tickerText, message, contentIntent);

		// Posting with an id already on screen replaces that notification; MainActivity later
		// cancels these by the stored reminder id.
		nm.notify(pushID, notif);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		registrationRequest(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	public void registrationRequest(String token) {
		// Same key that BaseActivity.setPush writes, so getPush returns this token.
		SharedPreferences settings = getSharedPreferences(MainActivity.prefs, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pushToken", token);
		editor.commit();

		HttpParams httpParameters = new BasicHttpParams();
		HttpPost httppost = new HttpPost(
				WebRequestConfig.getStateURL(WebRequestConfig.REGISTER));

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("strDeviceId", 
				AndroidUtils.getUUIDString(this)));
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {

		}
		
		
		WebRequestTask task = new WebRequestTask();
		SimpleWebRequest request = new SimpleWebRequest(
				httppost,
				SimpleWebRequest.getWebConnection(httpParameters));
		
		// The request runs through WebRequestTask; its result is not read here.
		task.execute(new SimpleWebRequest[]{request});
	}
	
	
}
