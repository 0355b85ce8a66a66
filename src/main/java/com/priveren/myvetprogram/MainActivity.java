/*
 * Home screen of the app. On creation it shows a top tip and consumes every stored push,
 * cancelling its notification and showing the newest message in place of a tip. Until acceptance
 * is recorded, it asks the user to accept the terms. It fetches tables of tips, presets and advice
 * from web services: a background thread polls each request, replaces the table from the XML
 * reply, then refreshes the matching view. It also builds calendar events for reminders, chaining
 * a second event for twice-daily ones through onActivityResult, and passes date, time, image and
 * back actions to the home handler.
 */
package com.priveren.myvetprogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gcm.GCMRegistrar;
import com.priveren.myvetprogram.handler.AbstractHandler;
import com.priveren.myvetprogram.handler.HandlerFactory;
import com.priveren.myvetprogram.handler.HomeHandler;
import com.priveren.myvetprogram.logic.AbstractDataClass;
import com.priveren.myvetprogram.logic.DataFactory;
import com.priveren.myvetprogram.logic.Pets;
import com.priveren.myvetprogram.logic.Pushes;
import com.priveren.myvetprogram.logic.Reminders;
import com.priveren.myvetprogram.logic.TopTips;
import com.priveren.myvetprogram.provider.GCMServiceConfig;
import com.priveren.myvetprogram.utils.AndroidUtils;
import com.priveren.myvetprogram.utils.IncrementTimePickerDialog;
import com.priveren.myvetprogram.webrequest.SimpleWebRequest;
import com.priveren.myvetprogram.webrequest.WebRequest;
import com.priveren.myvetprogram.webrequest.WebRequestMessage;
import com.priveren.myvetprogram.webrequest.WebRequestTask;
import com.priveren.myvetprogram.webrequest.XMLResultWebRequest;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainActivity extends BaseActivity implements
		View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Terms dialog; created only when terms were not yet accepted, and dismissed by tandcAgree.
	 */
	Dialog dialog;
	public static boolean done = false;
	
	/**
	 * Static, so these flags outlive the activity instance and are shared by every fetch it
	 * starts.
	 */
	public static boolean requestedService = false; 
	public static boolean lastServiceFailed = false;
	
	
	/**
	 * Each is set once a fetch of that kind starts, so later calls are ignored; only presets
	 * clears its flag again, after a failed fetch.
	 */
	public static boolean requestTopTips = false;
	public static boolean requestPresets = false;
	public static boolean requestAdvise = false;
	

	public static int SELECTIMAGE = 1, CALENDAR_REQUEST = 2;
	
	/**
	 * Newest push consumed in onCreate; loadTopTip shows its message instead of a random tip and
	 * then clears it.
	 */
	Pushes lastPush;
	
	Activity host;

	/**
	 * 0 while the first calendar event of a reminder is being added, 1 for the second time of a
	 * twice-daily one.
	 */
	public int calendarPass;
	/**
	 * Reminder whose calendar event is open, kept for onActivityResult.
	 */
	public Reminders r;
		
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		// Runs before pushes are read, so lastPush is null here and a random stored tip is shown
		// first.
		loadTopTip();

		SharedPreferences settings = getSharedPreferences(MainActivity.prefs, 0);
		boolean tandc = settings.getBoolean("tandc", false);
						
		NotificationManager mNotificationManager =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Every push loaded here has its notification cancelled and its record deleted, so each
		// stored push is displayed at most once.
		AbstractDataClass[] adc = DataFactory.getDataClass(DataFactory.Pushes, this).loadMulitple(this, null);
		lastPush = null;
		for(int i =0;i<adc.length;i++){
			Pushes p = (Pushes)adc[i];
			
			Log.e("message",p.getIdPushes()+":"+ p.getMessage());
			mNotificationManager.cancel(p.getIdReminder());
			
			// Only the last element becomes lastPush, and loadTopTip then shows its message.
			// Example with three pushes: the first two are just cancelled and deleted, and the
			// third is displayed.
			if(i == adc.length-1){
				lastPush = p;
				loadTopTip();
			}
			
			p.delete();
		}	
				
		
		// Until the flag is stored, the terms dialog appears on every launch; cancelling it by
		// back or by a touch outside leads to tandcDisagree.
		if(tandc == false)
		{
			
			dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.terms_dialog);
			
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				public void onCancel(DialogInterface dialog) {
					tandcDisagree();			
				}			
			});

			dialog.show();
			
			TextView tv = (TextView) dialog.findViewById(R.id.read_more);
			tv.setOnClickListener(
			  new View.OnClickListener() {
				  public void onClick(View v) {
					  tAndCSwitch();			  
				  }
			  }
			);
		}
		
	}

	public void onGlobalLayout()
	{
		// Runs only when the reminder form is in the current layout; other layouts skip the
		// Reminders work.
		if(findViewById(R.id.reminder_frequency_line1) != null)
		{
			Reminders reminder = (Reminders) DataFactory.getDataClass(DataFactory.Reminders, this);		
			reminder.globalLayout();
		}
	}
	
	public void tandcDisagree()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper( this, R.style.AlertDialogTheme));
		builder.setTitle(R.string.tncfirst_acceptance);
		builder.setMessage(R.string.tncfirst_acceptance_popup_text);
		// Not cancelable, so the only way out is OK, which closes the activity.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok_button, 
				new DialogInterface.OnClickListener() {
			
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		
		builder.create().show();
	}
	
	
	public void tandcAgree()
	{
		// Acceptance is stored first so the dialog is not shown again on later launches.
		setTAndC(true);
		registerPushGCM();
		dialog.dismiss();
	}
	
	void registerPushGCM() {
		//check that the device supports GCM.
		try {
			GCMRegistrar.checkDevice(this);
			//check manifest for the right permissions.
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			//check if the device has already been registered.
			if (regId.equals("")) {
				/*register with GCM - app needs to implement GCMIntent
				service which extends from GCMBase intent Service.*/
				GCMRegistrar.register(this, GCMServiceConfig.SENDER_ID);
			} else {
				Log.v("Registration", "Already registered, regId: " + regId);
				// An existing id is stored here, since no new registration is requested.
				setPush(regId);
			}
		} catch (UnsupportedOperationException e){
	
		}
	}
		
	
	public void onBackPressed()
	{
		// Does not call super, so back does not finish the activity by default; the home handler
		// decides.
		HandlerFactory.getHandler(HandlerFactory.HOME, this).handleBack();
	}
	
	public synchronized void loadTopTip()
	{
	
		String topTip = "";
		
		if(lastPush == null){

			TopTips tt = (TopTips)DataFactory.getDataClass(DataFactory.TopTips, this);
			AbstractDataClass[] argTT = tt.loadWhereCondtion(tt, this, null, null, null, null);
			
			if(argTT.length > 0)
			{
				Random randInt = new Random();
				// nextInt(n) gives 0 to n-1, so with 5 tips any index from 0 to 4 can be picked.
				int i = randInt.nextInt(argTT.length);
				
				topTip = ((TopTips)argTT[i]).getStrTips(); 
			}
		}else{
			topTip = lastPush.getMessage(); 	
		}
		
		// The tip view exists only in some layouts; when it is missing, lastPush is kept and the
		// push message waits for a later call.
		if(findViewById(R.id.top_tips) != null)
		{
			TextView tv = (TextView) findViewById(R.id.top_tips);
			tv.setText(topTip);
			if(lastPush !=null){
				tv.setTextColor(Color.RED);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				lastPush = null;
			}
		}
	}
	
	public synchronized void loadTopics()
	{
		// Posted to the UI thread because afterPopulateFromWebservice calls this from the worker
		// thread.
		runOnUiThread(new Runnable(){
			public void run() {
				HomeHandler hh = (HomeHandler) getHandler();

				ViewGroup vg = (ViewGroup) findViewById(R.id.topic_lists2); 
				if(vg != null)
				{
					// Emptied before advisePopulate refills it.
					vg.removeAllViewsInLayout();
					hh.advisePopulate(vg);
					
				}
			}
			
		});

	}
	
	public void getTopTips() {

		if(requestTopTips == false){
			requestTopTips = true;
			populateTableFromWebservice(DataFactory.TopTips, "cw_toptip", R.string.top_tips_url, false);
		}
	}
	
	public void getPresets() {
		if(requestPresets == false){
			requestPresets = true;
			populateTableFromWebservice(DataFactory.Presets, "cw_presets", R.string.preset_url, false);
		}
	}
	
	public void getAdvise()
	{
		if(requestAdvise == false){
			requestAdvise = true;
			populateTableFromWebservice(DataFactory.Advise, "cw_advice", R.string.advise_url, false);
		}
	}
	
		
	XMLResultWebRequest xmlRequest;
	
	public void populateTableFromWebservice(final int dataClass, final String nodeName,
			int urlResource, final boolean nodeIsRoot) {

		// Set for the whole fetch and cleared by the worker when polling ends, whatever the
		// outcome.
		requestedService = true;
		final AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setIcon(R.drawable.ic_launcher);
		ad.setTitle("Failed");
		ad.setMessage("Failed");
		HttpParams httpParameters = new BasicHttpParams();
		// Allows 10 s to connect and 50 s of socket inactivity before a read gives up.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 50000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// Each call builds its own single-connection client, so concurrent fetches do not share
		// one.
		SingleClientConnManager mgr = new SingleClientConnManager(httpParameters, schemeRegistry);
		HttpClient httpclient = new DefaultHttpClient(mgr, httpParameters);
		
		HttpPost httppost = new HttpPost(getResources()
				.getString(urlResource));

		WebRequestMessage success = new WebRequestMessage("it worked", "");
		// Stored in a field so the worker's field initializer can read it as the activity.
		host = this;
		
		WebRequestMessage fail = new WebRequestMessage("Failed in URL", "Failed in URL");
		// The dialog ad is handed to the request along with the success and failure messages.
		xmlRequest = new XMLResultWebRequest(httppost, httpclient, fail,  success, ad);

		WebRequestTask task = new WebRequestTask();
		task.execute(new SimpleWebRequest[]{xmlRequest});
		
		Runnable worker = new Runnable() {
			MainActivity activity =  (MainActivity) host;
			// This call's own request (xmlRequest is replaced by the next call) and its status,
			// read once per poll.
			XMLResultWebRequest request = xmlRequest;
			int status = WebRequest.REQUEST_UNFINISHED;

			public void run() {
				
				// Polls every 100 ms. Parsing runs in the iteration that first sees success, and
				// then the loop ends. A failed request sets lastServiceFailed and ends the loop.
				while (status == WebRequest.REQUEST_UNFINISHED) {

					try {
						// The sleep comes before the first status read, so even an instantly
						// finished request waits 100 ms. An interrupt throws before status
						// changes, sets lastServiceFailed, and polling carries on.
						Thread.sleep(100);
						status = request.getStatus();
						if (status == WebRequest.REQUEST_SUCESSS) {
							
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							// keep external entities out of the response parsing where the parser allows it
							try {
								factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (ParserConfigurationException pce) {
							}
							DocumentBuilder builder = factory.newDocumentBuilder();
							// The response string is encoded as ISO-8859-1 bytes for the parser;
							// characters outside that set become replacement bytes.
							Document dom = builder.parse(new ByteArrayInputStream( request.getResponse().getBytes( "ISO-8859-1" ) ) );
							Element root = dom.getDocumentElement();

							AbstractDataClass adc = DataFactory.getDataClass(dataClass, activity);
							// The table is emptied only after the reply has parsed, so a malformed
							// reply keeps the old rows; an error while saving records leaves the
							// table partly filled.
							adc.deleteAll();

							if(nodeIsRoot == false)
							{
								// getElementsByTagName matches nodeName at any depth below the
								// root, in document order; each match becomes one record, and
								// invalid ones are dropped.
								NodeList items = root.getElementsByTagName(nodeName);

								for (int i = 0; i < items.getLength(); i++) {
									Node item = items.item(i);
									AbstractDataClass record = DataFactory.getDataClass(dataClass, activity);
									record.populateFromNode(item);
									if (record.isValid()) {
										record.save();
									}
								}
							}else{
								// With nodeIsRoot set, the whole reply is a single record.
								AbstractDataClass record = DataFactory.getDataClass(dataClass, activity);
								record.populateFromNode(root);
								if (record.isValid()) {
									record.save();
								}	
							}
							
							lastServiceFailed = false;
						} else if (status == WebRequest.REQUEST_FAILED) {
							lastServiceFailed = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						lastServiceFailed = true;
					}
				}
				requestedService = false;
				// This runs on the worker thread, not the UI thread. loadTopics and the top tip post
				// their view work back with runOnUiThread.
				afterPopulateFromWebservice(dataClass);
			}
		};

		new Thread(worker).start();
	}

	public void afterPopulateFromWebservice(int dataClass)
	{
		// Other data classes need no follow-up.
		switch(dataClass){
		case DataFactory.Advise:
			if(lastServiceFailed == false)
				loadTopics();
			break;
		case DataFactory.TopTips:
			// Tips reload even after a failure, drawing from whatever rows the table still holds.
			runOnUiThread(new Runnable(){
				public void run() {
					loadTopTip();
				}
			});
			break;
		
		case DataFactory.Presets:
			// Clearing the flag lets a later getPresets retry.
			if(lastServiceFailed == true)
				requestPresets = false;
			break;
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The result code is not checked here. calendarPass 0 means the first event was just
		// handled, so a twice-daily reminder gets its second time next; every other case finishes
		// the submission.
		if(requestCode == CALENDAR_REQUEST)
		{
			// twice daily carries a second daily time
			if(calendarPass == 0 && r.getIntFrequency() == Reminders.TWICE_DAILY){
				addToCalendar(r, true);
			}else{
				((HomeHandler)getHandler()).submitReminderFinish(r);
			}
			
			
		}else{

			if (resultCode == RESULT_OK)
			{
		    
			    // Image picks go to the home handler only when data is present; a null intent is
			    // ignored.
			    if (requestCode == SELECTIMAGE) {
			 
			    	HomeHandler hh = (HomeHandler) HandlerFactory.getHandler(HandlerFactory.HOME, this);
			    	if(data != null)
			    	{
				        Uri selectedImageUri = data.getData();
				    	hh.petImageAfter(this, selectedImageUri);
			    	}
			    }
			    else
			    {
			        super.onActivityResult(requestCode, resultCode, data);
			    }
			}
		}
	}

	public void onClick(View v) {
		Log.e("here", "clicked");
	}

	public void doNothing(View v) {
	
	}
	
	public void getMyDate(final View v){
		
		final MainActivity activity = this;
		
		final TextView tv = (TextView) v;
		GregorianCalendar c = (GregorianCalendar) GregorianCalendar.getInstance();

		// The tag holds a time in seconds as a string, so "90" becomes 90000 ms; an empty tag
		// leaves the picker at the current time.
		if(TextUtils.isEmpty((String) tv.getTag()) == false)	
		{
			c.setTimeInMillis(Long.parseLong((String) tv.getTag()) * 1000 );
		}
		
		DatePickerDialog dpd = AndroidUtils.loadDateDialog(this, v,
				new DatePickerDialog.OnDateSetListener() {
				
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				HomeHandler hh = (HomeHandler) HandlerFactory.getHandler(HandlerFactory.HOME, activity);
				hh.selectDate(tv, year, monthOfYear, dayOfMonth);
			}
		},c);
		
		c.clear();
		
		dpd.show();
		
	}
	
	public void getMyTime(final View v){
		
		
		final TextView tv = (TextView) v;
		GregorianCalendar c = (GregorianCalendar) GregorianCalendar.getInstance();

		// Same seconds-in-tag rule as getMyDate.
		if(tv.getTag() != null && tv.getTag() != ""){
			c.setTimeInMillis(Long.parseLong((String) tv.getTag()) * 1000 );
		}
		final MainActivity activity = this;
		IncrementTimePickerDialog tpd  = AndroidUtils.loadTimeDialog(this, v,
				new TimePickerDialog.OnTimeSetListener() {
				
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				HomeHandler hh = (HomeHandler) HandlerFactory.getHandler(HandlerFactory.HOME, activity);
				hh.selectTime(tv, hourOfDay, minute);
			}
		},c);

		// Requested before show, since window features cannot be requested once the dialog's
		// content is set.
		tpd.requestWindowFeature( Window.FEATURE_NO_TITLE);
		
		c.clear();
		tpd.show();
		
	}
		
	public void addToCalendar(Reminders reminder, boolean timeTwo) {

		if( timeTwo == false)
		{
			calendarPass = 0;
		}else{
			calendarPass = 1;
		}
		GregorianCalendar nextDate = (GregorianCalendar) GregorianCalendar.getInstance();
		// Both stored values are in seconds; below, only the date of dtNext and the time of day of
		// dtTime are combined.
		nextDate.setTimeInMillis(Long.parseLong(reminder.getDtNext()) * 1000);
		
		GregorianCalendar time = (GregorianCalendar) GregorianCalendar.getInstance();		
		time.setTimeInMillis(Long.parseLong(reminder.getDtTime()) * 1000);
				
		if(timeTwo){
			
			// A missing second time, or one equal to the first, means there is no second event, so
			// the submission finishes directly.
			if(TextUtils.isEmpty(reminder.getDtTimeTwo()) || reminder.getDtTime().equals(reminder.getDtTimeTwo()))
			{
				((HomeHandler)getHandler()).submitReminderFinish(reminder);
				return;
			}
			
			time.setTimeInMillis(Long.parseLong(reminder.getDtTimeTwo()) * 1000);
		}
		
		// Example: a next date on day D and a time of 08:30 give an event on day D at 08:30.
		GregorianCalendar  gc = new GregorianCalendar(nextDate.get(Calendar.YEAR), nextDate.get(Calendar.MONTH), nextDate.get(Calendar.DATE), 
				time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
				
		Pets[] idPets = reminder.getIdPets();
		
		String title;
		// With several pets, all but the last are comma-joined into [[strPetName]] and the last
		// fills [[strLastPetName]]; pets A, B and C give "A,B" and "C".
		if(idPets.length > 1)
		{
			String pets = "";
			String[] arrPets = new String[idPets.length-1]; 
			for(int i = 0;i<idPets.length-1;i++)
			{
				arrPets[i] = idPets[i].toString();
			}
			if(arrPets.length > 0){
				pets = TextUtils.join(",", arrPets);
			}
			
			title = getResources().getString(R.string.multiPetNow);
			title = title.replace("[[strPetName]]", pets)
						 .replace("[[strLastPetName]]", idPets[idPets.length-1].toString())
						 .replace("[[strMedication]]", reminder.getStrProduct());
		}else{
			// Expects the reminder to have at least one pet.
			title = getResources().getString(R.string.onePetNow);
			
			title = title.replace("[[strPetName]]", idPets[0].toString())
						 .replace("[[strMedication]]", reminder.getStrProduct());
		}
		
		// ACTION_EDIT with the calendar event item type opens an event editor prefilled from these
		// extras; the event lasts one second and repeats by the reminder's rrule.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		 
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", gc.getTimeInMillis());
		intent.putExtra("rrule",  reminder.getRRuleForCalendar());
		intent.putExtra("endTime", gc.getTimeInMillis() + 1000);
		intent.putExtra("title", title);
		// Kept so onActivityResult can add the second time or finish this reminder.
		this.r = reminder;
		
		Log.e("CALENDAR", "beginTime:"+gc.getTimeInMillis());
		Log.e("CALENDAR", "rrule:"+reminder.getRRuleForCalendar());
		Log.e("CALENDAR", "endTime:"+gc.getTimeInMillis()+"1000");
		Log.e("CALENDAR", "title:"+title);
		
		// The result arrives in onActivityResult under CALENDAR_REQUEST.
		startActivityForResult(intent, CALENDAR_REQUEST);
		
				
	}
	
	public void closeMore(View v) {

		if(findViewById(R.id.more_dialog) != null)
		{
			findViewById(R.id.more_dialog).setVisibility(View.GONE);
			((HomeHandler)getHandler()).reMore();
		}
	}

	public void xMarksTheSpot(View v) {
		ViewGroup viewgroup = (ViewGroup) v.getParent();
		// INVISIBLE hides the parent but keeps its space in the layout.
		viewgroup.setVisibility(View.INVISIBLE);
	}

	/**
	 * View-taking overload matching the signature Android uses for click handlers declared in
	 * layouts.
	 */
	public void tAndCSwitch(View v) {
		tAndCSwitch();		
	}
	
	
	public void tAndCSwitch() {
		Intent termsIntent = new Intent(this, TAndCActivity.class);
		startActivity(termsIntent);
		
	}

	public AbstractHandler getHandler() {
		// Same handler the rest of this class requests with HandlerFactory.HOME.
		return HandlerFactory.getHandler(HandlerFactory.HOME, this);
	}
	
	
}
