/*
 * Handles every button press in the home section and builds each screen into the activity's
 * ViewAnimator mainContent, through one shared singleton. A screen builder inflates its layout
 * into mainContent, fills it from the stored data classes and records the layout in state.
 * switchView then animates to the new child, and changeViews removes the older children when the
 * in-animation ends. The static isClicked flag blocks further clicks until an immediate reset, an
 * animation end or a dialog button clears it. Forms for pets, reminders, vet and settings read
 * their values back from view tags and save locally, and reminders and settings are also posted
 * through WebRequestTask. Background threads load lists and write images, then return to the UI
 * thread through runOnUiThread; the static message field carries a string id or a list index to a
 * later callback.
 */
package com.priveren.myvetprogram.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.priveren.myvetprogram.BaseActivity;
import com.priveren.myvetprogram.MainActivity;
import com.priveren.myvetprogram.R;
import com.priveren.myvetprogram.adapter.AdviseResourceAdapter;
import com.priveren.myvetprogram.adapter.PetResourceAdapter;
import com.priveren.myvetprogram.adapter.PetToRemindersAdapter;
import com.priveren.myvetprogram.adapter.PresetResourceAdapter;
import com.priveren.myvetprogram.adapter.ReminderResourceAdapter;
import com.priveren.myvetprogram.adapter.SpinnerHintAdapter;
import com.priveren.myvetprogram.adapter.TickResourceAdapter;
import com.priveren.myvetprogram.animations.ExpandMe;
import com.priveren.myvetprogram.logic.AbstractDataClass;
import com.priveren.myvetprogram.logic.Advise;
import com.priveren.myvetprogram.logic.DataFactory;
import com.priveren.myvetprogram.logic.Pets;
import com.priveren.myvetprogram.logic.Presets;
import com.priveren.myvetprogram.logic.Reminders;
import com.priveren.myvetprogram.logic.Settings;
import com.priveren.myvetprogram.logic.Surgery;
import com.priveren.myvetprogram.utils.AndroidUtils;
import com.priveren.myvetprogram.utils.RecordAndPlay;
import com.priveren.myvetprogram.views.AnimatingReminderLayout;
import com.priveren.myvetprogram.views.GreyOutLinearLayout;
import com.priveren.myvetprogram.views.OverlayListView;
import com.priveren.myvetprogram.webrequest.SimpleWebRequest;
import com.priveren.myvetprogram.webrequest.WebRequest;
import com.priveren.myvetprogram.webrequest.WebRequestConfig;
import com.priveren.myvetprogram.webrequest.WebRequestMessage;
import com.priveren.myvetprogram.webrequest.WebRequestTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Home section Handler
 * 
 * class to handle all home section button presses and returns
 * 
 */
public class HomeHandler extends AbstractHandler {
	/** variable to act as closure to handle messages in long tasks and value fields */
	public static int message;
	/** singleton instance variable */
	public static HomeHandler instance;
	/** variable to indicate if a click has occured whilst an animation has taken place */
	public static boolean isClicked = false;
	/** field to indicate if expandme has finished */
	boolean animationDone = true;
	/** field to indicate if footer bar is animating */
	public boolean animating = false;
	/** variable to indicate if more tab is loaded */
    public boolean moreDone = false;
	/** active expand me animation */
    private ExpandMe em;
    /** view that has initiated last request */
    private View requestView;
    
    /** simple web request object to run and scrap web request */ 
    private SimpleWebRequest swr;
    
	/**
	 * private constructor taking in context
	 * 
	 * @param c application/activity context
	 */
	private HomeHandler(Context c){
		super(c);
	}
	
	/**
	 * getHandler gets hold of HomeHandler singleton instance
	 * 
	 * @param context application/activity context
	 * @return
	 */
	public static HomeHandler getHandler(Context context){
		// Creates the instance on first use. Clearing isClicked here and when a different context
		// arrives keeps a click lock left by an earlier activity from blocking the new one.
		if (HomeHandler.instance==null){
			HomeHandler.instance = new HomeHandler(context);
			isClicked=false;
		}
		
		if (!HomeHandler.instance.context.equals(context)){
			isClicked = false;
		}
		
		// The context is replaced on every call so later findViewById lookups hit the current
		// activity. Clearing back means the next switch slides left unless handleBack sets it
		// again.
		HomeHandler.instance.context = context;
		HomeHandler.instance.back=false;
		
		return HomeHandler.instance;
	}
	/**
	 * main button presses handler
	 * 
	 * @param v the view in which trigged button press
	 */
	@Override
	public void handleClick(View v) {
		// While isClicked is true every click is dropped. Cases that start an animated screen
		// change leave it set, and the in-animation listener in changeViews clears it. Cases that
		// finish at once clear it right after their call.
		if (!isClicked){
			// Kept so submitReminderFinish can start its switch to the summary from this view
			// after its worker thread finishes.
			requestView = v;
			boolean asFailed = false;
			isClicked = true;
			switch (v.getId()){
	            case R.id.header_home_button: handleBack();
	                    break;
	            case R.id.footer_summary: handlerFooterSwitch( v );
						isClicked=false;
						break;
	            // This handles the footer navigation.
					case R.id.footer_topic: handlerFooterSwitch( v );
						isClicked=false;
					break;
					case R.id.footer_vet: handlerFooterSwitch( v );
						isClicked=false;
					break;
	            // Java evaluates the arguments first, so summarySwitch inflates and fills the
	            // summary inside mainContent before switchView hides the keyboard and starts the
	            // slide. Every switchView(v, layout, xSwitch(v)) call in this class follows that
	            // order.
	            case R.id.home_nav_reminders: switchView( v, R.layout.summary, summarySwitch( v ));	
	            		break;
	            case R.id.add_pet: switchView( v, R.layout.pet, petSwitch( v ));					
	        			break;
	            case R.id.home_nav_information: switchView( v, R.layout.topics_list, adviseSwitch( v ));
	            		isClicked=false;
	            		break;
	            case R.id.home_nav_vet_details: switchView( v, R.layout.vet, vetSwitch( v ));				
	            		break;
					case R.id.more_button: moreButton( );
							isClicked=false;
							break;
					case R.id.more_tandc: moreTAndC( );
							isClicked=false;
							break;
					case R.id.more_settings: switchView( v, R.layout.settings, settingsSwitch( v ));				
							isClicked=false;
							break;
					case R.id.imageSelect: petImageBefore( );
							isClicked=false;
							break;
					case R.id.imageSelect2: petImageBefore( );
							isClicked=false;
							break;
					case R.id.catTick: breedSwitch( (ImageView) v );
							isClicked=false;
						  break;
					case R.id.dogTick: breedSwitch( (ImageView) v );
							isClicked=false;
						 break;
					// isClicked stays set here. addMyPet clears it at its end, or the OK button of
					// its validation dialog does.
					case R.id.submit_my_pet: addMyPet(false);
							break;
					case R.id.reminder_plus_pet: plusPet( );
							isClicked=false;
							break;
					case R.id.daily_tick: frequencyTick(v);
							isClicked=false;
							break;
					case R.id.twice_daily_tick: frequencyTick(v);
							isClicked=false;
							break;
					case R.id.monthly_tick: frequencyTick(v);
							isClicked=false;
							break;
					case R.id.yearly_tick: frequencyTick(v);
							isClicked=false;
							break;
					// addMyReminder leaves isClicked set until its validation dialog is closed or
					// submitReminderFinish has switched back to the summary.
					case R.id.submit_my_reminder: addMyReminder(v);
						break;
					case R.id.reminder_prologue_cancel: removeReminderPrologue();
							isClicked=false;
							break;
					case R.id.add_reminder: addReminderPrologue( );
							isClicked=false;
							break;
					case R.id.vet_to_contacts: vetContactTick(v);
							isClicked=false;
							break;
					case R.id.submit_my_vet: vetSubmit(v);
							isClicked=false;	
							break;	
					case R.id.settings_email_reminders_value_on: changeBolleanGroup(v);
							isClicked=false;	
							break;	
					case R.id.settings_email_reminders_value_off: changeBolleanGroup(v);
							isClicked=false;	
							break;	
					case R.id.settings_push_value_on: changeBolleanGroup(v);
							isClicked=false;
							break;	
					case R.id.settings_push_value_off: changeBolleanGroup(v);
							isClicked=false;
							break;								
			case R.id.submit_my_settings: settingsSubmit(  );
							isClicked=false;
							break;
			case R.id.cancel_my_settings: handleBack(  );
							isClicked=false;
							break;
			case R.id.terms_disagree: termsDisagree(  );
							isClicked=false;
							break;
			case R.id.terms_agree: termsAgree(  );
							isClicked=false;
							break;
					// Unlisted ids are marked with asFailed so that the tick-box routing below
					// gets them.
					default: isClicked=false;
																	asFailed=true;
								   break;
			}
			if (asFailed && v.getId() == R.id.tick_box){
				// The tick's grandparent is its row, the same row reminderDurationChange reads,
				// and the row's parent is the list. The list id picks the handler. Ticks in any
				// other list do nothing.
				View ownerList = (View) v.getParent().getParent().getParent();
				switch (ownerList.getId()){
					case R.id.reminder_duration: reminderDurationChange(v);
											 break;
					case R.id.reminder_communication_type: reminderCommunicationTypeChange(v);
											 break;
				}
			}
		}
	}
	
	/**
	 * handlerFooterSwitch handle footerbar presses
	 * 
	 * this handles the switch to different part of the diary - mainly diary's home, advice and your vet
	 * 
	 * @param v the view from which the button return has occured
	 */
	public void handlerFooterSwitch(View v){
		// When footerState holds the end marker, the summary tab counts as the highlighted one, so
		// the summary tab's own press does nothing.
		if (footerState==end){
			footerState=R.id.footer_summary;
		}
		// Pressing the tab that is already highlighted does nothing. footerState is updated before
		// the switch, so the nested handlerFooterSwitch call that each screen builder makes with
		// its own tab finds an equal id and returns.
		if (v.getId()!=footerState){
			MainActivity ma = (MainActivity) context;
			ImageView oldTab = (ImageView) ma.findViewById(footerState);
			oldTab.setBackgroundDrawable(null);
			ImageView newTab = (ImageView) ma.findViewById(v.getId());
			newTab.setBackgroundDrawable(ma.getResources().getDrawable(R.drawable.footer_button_back));
			footerState=v.getId();
			switch( v.getId() ){
            case R.id.footer_summary: switchView( v, R.layout.summary, summarySwitch( v ));	
			  isClicked=false;	
            		break;
            case R.id.footer_topic: switchView( v, R.layout.topics_list, adviseSwitch( v ));
        		isClicked=false;
        		break;
            case R.id.footer_vet: switchView( v, R.layout.vet, vetSwitch( v ));					
			isClicked=false;	
			break;
			}
		}
	}
	
	/**
	 * handleByLayout based on the layout id make the correct switch
	 * 
	 * this method return the user back to where they came from - what part of the diary they had been in
	 * 
	 * @param res id of layout resource 
	 * @param v current view clicked via button press
	 */
	private void handleByLayout( int res, View v ){
		// Maps the showing layout to its parent screen. Pet and reminder go back to the summary,
		// an article goes back to the topic list, and every other layout returns to home. For
		// example, back from R.layout.reminder rebuilds the summary.
		switch(res){
			case R.layout.home:switchView( v, R.layout.home, homeSwitch( v ));
														 break;
			case R.layout.pet:switchView( v, R.layout.summary, summarySwitch( v ));
														 break;
			case R.layout.settings:switchView( v, R.layout.home, homeSwitch( v ));
														 break;
			case R.layout.vet:switchView( v, R.layout.home, homeSwitch( v ));
														 break;
			case R.layout.summary:switchView( v, R.layout.home, homeSwitch( v ));
														 break;
			case R.layout.reminder:switchView( v, R.layout.summary, summarySwitch( v ));
														 break;
			case R.layout.topics_list:switchView( v, R.layout.home, homeSwitch( v ));
														 break;
			case R.layout.item_detail_html:switchView( v, R.layout.topics_list, adviseSwitch( v ));
														 break;
			default:switchView( v, R.layout.home, homeSwitch( v ));
							 break;
		}
	 
	}
	/**
	 * handleBack return to the previous part of the diary
	 */
	@Override
	public void handleBack(){
		// Makes changeViews pick the right-slide animations. changeViews clears the flag once it
		// has used it.
		back=true;
		MainActivity ma = (MainActivity) context;
		// homeSwitch sets state to end, so back pressed on the home screen closes the activity
		// instead of switching.
		if (state==end){
			ma.finish();	
		}else{
			// Back has no clicked view, so the window's decor view is passed as the origin view.
			View v = ma.getWindow().getDecorView();
			handleByLayout ( state, v );
		}
	}
	/**
	 * removeReminderPraologue remove the prologue messaging for the reminder screen
	 */
	public void removeReminderPrologue(){
		final MainActivity ma = (MainActivity) context;
		final ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);	
		
		Animation a = AnimationUtils.loadAnimation(ma, android.R.anim.fade_out);
		a.setDuration(500);
		// After the 500 ms fade the view at index 1 of mainContent's first child is removed.
		// addReminderPrologue appended the prologue there, so that index matches it only while
		// that child held exactly one view before.
		a.setAnimationListener(new Animation.AnimationListener(){
			   @Override
			   public void onAnimationEnd(Animation animation) {
				   ((ViewGroup)va.getChildAt(0)).removeViewAt(1);
			   }

			   @Override
			   public void onAnimationRepeat(Animation animation) {}

			   @Override
			   public void onAnimationStart(Animation animation) {}
			       });
		ma.findViewById(R.id.reminder_prologue).setAnimation(a);
	}
	/**
	 * addReminderPraologue add the prologue messaging for the reminder screen
	 */
	public void addReminderPrologue(){
		final MainActivity ma = (MainActivity) context;
		ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);
		
		ListView petList = (ListView) ma.findViewById(R.id.pet_list);
		PetResourceAdapter pra = (PetResourceAdapter) petList.getAdapter();
		// The summary builds its pet adapter with the number of loaded pets as its count, so
		// getRealCount stays 0 when only blank padding rows exist. In that case an alert is shown
		// and nothing is inflated.
		if (pra.getRealCount()>0){
			LayoutInflater li = LayoutInflater.from(context);
			li.inflate(R.layout.reminder_prologue, (ViewGroup) va.getChildAt(0));
			AbstractDataClass[] origpresets = DataFactory.getDataClass(DataFactory.Presets, ma).loadMulitple(context, null);
			
			// One slot is added for the custom entry, with at least 3 slots. With 0 presets the
			// result is [custom, blank, blank], with 2 it is [p, p, custom], and with 5 there are
			// 6 slots with custom last.
			int presetlength = origpresets.length+1;
			if (origpresets.length<3){presetlength=3;}
			
			Presets[] presets = new Presets[presetlength];
			
			// The custom entry takes the slot right after the loaded presets and has frequency 0
			// and multiplier 0.
			presets[origpresets.length] = (Presets) DataFactory.getDataClass(DataFactory.Presets, ma);
			presets[origpresets.length].setStrTitle(context.getResources().getString(R.string.custom_reminder));
			presets[origpresets.length].setIntFrequency(0);
			presets[origpresets.length].setIntFrequencyMultiplier(0);
			
			for (int i=0;i<origpresets.length;i++){
				presets[i]=(Presets) origpresets[i];
			}
			int startLength = origpresets.length+1;
 			// Fills the remaining slots below 3 with untitled presets so the list shows empty
 			// rows. Once the loaded presets plus custom reach 3 the loop does not run.
 			for (int i=startLength;i<3;i++){
 				Presets p =  (Presets) DataFactory.getDataClass(DataFactory.Presets, ma);
 				p.setStrTitle("");
 				presets[i] = p;
 			}
			
			OverlayListView olv = (OverlayListView) ma.findViewById(R.id.reminder_prologue_list);
			// Unlike the summary lists, the count given here is the padded array length, blank
			// rows included.
			olv.setAdapter(new PresetResourceAdapter(context, presets, presets.length));
			
			
			
			Animation a = AnimationUtils.loadAnimation(ma, android.R.anim.fade_in);
			a.setDuration(500);
			ma.findViewById(R.id.reminder_prologue).setAnimation(a);
			
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.reminder_zero_pets_message);
			builder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			   } );
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public View settingsSwitch(View v){
		 // This screen is reached from the more dialog, where moreDone is true, so this toggle
		 // hides the dialog and clears the flag.
		 moreButton( );
		 LayoutInflater li = LayoutInflater.from(context);
		 ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);	
		 // state is set before inflating so handleBack maps the settings screen back to home.
		 state = R.layout.settings;
		 MainActivity ma = (MainActivity) context;
		 li.inflate(state, va);
		 Activity activity = (Activity) context;
		 
		 // A new Settings object supplies the values when nothing is stored. Otherwise the first
		 // stored record is used.
		 Settings s = new Settings(context);
		 AbstractDataClass[] adc = s.loadMulitple(context, null);
		 
		 if (adc.length>0){
			 s = (Settings) adc[0];
		 }

		 // Only false values are applied, by flipping each group to its off tick. The layout's
		 // initial tick therefore has to stand for true.
		 if (!s.isBlnEmail()){
			 changeBolleanGroup(activity.findViewById(R.id.settings_email_reminders_value_off));
		 }
		 
		 if (!s.isBlnPush()){
			 changeBolleanGroup(activity.findViewById(R.id.settings_push_value_off));
		 }
		 
		 moreOut(ma);
		 handlerFooterSwitch(ma.findViewById(R.id.footer_summary));
		 footerBarShow(ma);
		 
		 return va;
	 }
	public View summarySwitch(View v){
		 // Setting moreDone first forces moreButton down its hide branch, which ends by clearing
		 // moreDone through reMore. The more dialog is closed whatever state it was in.
		 moreDone=true;
		 moreButton( );
		 LayoutInflater li = LayoutInflater.from(context);
		 ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);	
		 
		 state = R.layout.summary;
		 // With attachToRoot true the inflater returns mainContent itself, so the lookups on vi
		 // below search all of its children.
		 View vi = li.inflate(state, va,true);
		 MainActivity ma = (MainActivity) context;
		 ma.getPresets();
		 moreOut(ma);
		 handlerFooterSwitch(ma.findViewById(R.id.footer_summary));
		 footerBarShow(ma);
		 
		 // The worker posts its adapters through runOnUiThread, and this method runs on the UI
		 // thread. The blank adapters set below are therefore in place before the loaded ones can
		 // replace them.
		 new Thread(getSummaryLists(ma)).start();
		 // Set default (blank) lists to display.
		 ListView petList =(ListView) vi.findViewById(R.id.pet_list);
		 ListView reminderList =(ListView) vi.findViewById(R.id.reminder_list);
		 // Count 0 with an empty array gives both lists an adapter until the worker replaces it.
		 petList.setAdapter(new PetResourceAdapter(context, new Pets[0], 0));
		 reminderList.setAdapter(new ReminderResourceAdapter(context, new Reminders[0], 0));
		 
		 return va;
	 }
	
	/**
	 * Loads pets and reminders on the calling thread and pads each array to at least 3 rows. The
	 * blank rows have an empty name or product. The true counts go to the adapters on the UI
	 * thread.
	 */
	public Runnable getSummaryLists(MainActivity ma){
		Runnable r = new Runnable(  ) {
		public void run() 
		{
		 
		 // This code gets done in a new thread to stop lag in the UI.
		 AbstractDataClass[] origpets = DataFactory.getDataClass(DataFactory.Pets, ma).loadMulitple(context, null);
		 AbstractDataClass[] origreminders = DataFactory.getDataClass(DataFactory.Reminders, ma).loadMulitple(context, null);
		 
		 // For example, 1 stored pet gives [pet, blank, blank] with count 1, and 4 stored
		 // reminders give a 4-slot array with count 4 and no padding.
		 int petlength = origpets.length;
		 if (origpets.length<3){petlength=3;}
		 
		 Pets[] pets = new Pets[petlength];
		 for (int i=0;i<origpets.length;i++){
			 pets[i]=(Pets) origpets[i];
		 }
		 
		 // This leaves startLength equal to the loaded length. The padding loop then starts after
		 // the real rows and does nothing once there are 3 or more.
		 int startLength =0;
		 if (startLength!=origpets.length) startLength = origpets.length;
		 for (int i=startLength;i<3;i++){
			 Pets p =  (Pets) DataFactory.getDataClass(DataFactory.Pets, ma);
			 p.setStrName("");
			 pets[i] = p;
		 }
		 
		 int reminderlength = origreminders.length;
		 if (origreminders.length<3){reminderlength=3;}
		 
		 Reminders[] reminders = new Reminders[reminderlength];
		 for (int i=0;i<origreminders.length;i++){
			 reminders[i]=(Reminders) origreminders[i];
		 }
		
		 startLength =0;
		 if (startLength!=origreminders.length) startLength = origreminders.length;
		 for (int i=startLength;i<3;i++){
			 Reminders r =  (Reminders) DataFactory.getDataClass(DataFactory.Reminders, ma);
			 r.setStrProduct("");
			 reminders[i] = r;
		 }		 
		 
		 final int petCount = origpets.length;
		 final int remindersCount = origreminders.length;
		 final Pets[] petsfinal = pets;
		 final Reminders[] remindersfinal = reminders;
		 
		 final MainActivity main = ma;
		 
		 ma.runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				// The lists are looked up when the posted task runs, not when the thread started,
				// so the task finds whichever summary is on screen then.
				ListView petList =(ListView) main.findViewById(R.id.pet_list);
				ListView reminderList =(ListView) main.findViewById(R.id.reminder_list);
				// The summary may be gone by now (left, or dropped behind another screen).
				if (petList != null && reminderList != null)
				{
					petList.setAdapter(new PetResourceAdapter(context, petsfinal,petCount));
					reminderList.setAdapter(new ReminderResourceAdapter(context,remindersfinal ,remindersCount));
				}
			}
	     });
		}};
		return r;
	}	
	public View vetSwitch(View v){
		 // Forces moreButton to hide the more dialog and reset moreDone, as in summarySwitch.
		 moreDone=true;
		 moreButton( );
		 LayoutInflater li = LayoutInflater.from(context);
		 ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);	
		 state = R.layout.vet;
		 // The layout is inflated detached and filled before it is added to mainContent. The
		 // fields are therefore set before the view is shown.
		 View vetView = li.inflate(state, null);
		 MainActivity ma = (MainActivity) context;
		 handlerFooterSwitch(ma.findViewById(R.id.footer_vet));
		 moreOut(ma);
		 footerBarShow(ma);
		 
		 // When no surgery is stored the fields get the values of a new Surgery.
		 Surgery s = new Surgery(context);
		 AbstractDataClass[] adc = s.loadMulitple(context, null);
		 
		 if (adc.length>0){
			 s = (Surgery) adc[0];
		 }
		 

		 EditText website = (EditText) vetView.findViewById(R.id.vet_website);
		 website.setText(s.getStrWebsite());	
		 
		 EditText email = (EditText) vetView.findViewById(R.id.vet_email);
		 email.setText(s.getStrEmail());
		 
		 EditText phone = (EditText) vetView.findViewById(R.id.vet_telephone);
		 phone.setText(s.getStrPhone());
		 
		 EditText county = (EditText) vetView.findViewById(R.id.vet_county_state);
		 county.setText(s.getStrCounty());	
		 
		 EditText city = (EditText) vetView.findViewById(R.id.vet_town_city);
		 city.setText(s.getStrCity());
		 
		 EditText address2 = (EditText) vetView.findViewById(R.id.vet_address2);
		 address2.setText(s.getStrAddress2());	
		 
		 EditText address1 = (EditText) vetView.findViewById(R.id.vet_address);
		 address1.setText(s.getStrAddress1());
		 
		 EditText name = (EditText) vetView.findViewById(R.id.vet_name);
		 name.setText(s.getStrName());	
		 
		 ImageView iv = (ImageView) vetView.findViewById(R.id.vet_to_contacts);
		 // vetContactTick toggles, so it is called only when the stored flag is false, to turn the
		 // layout's initial tick off.
		 if (!s.isBlnContact()){
			 vetContactTick( iv );
		 }	
		 
		 // Appended as the last child so showNext in changeViews moves to it.
		 va.addView(vetView);

		 return va;
	 }
	 
	public View adviseSwitch(View v){
		 LayoutInflater li = LayoutInflater.from(context);
		 ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);	
		 
		 state = R.layout.topics_list;
		 View vi = li.inflate(state, null);
		 MainActivity ma = (MainActivity) context;
		 // Categories are built into the detached layout before it is attached, so the fixed list
		 // heights take effect on the first layout pass.
		 advisePopulate((ViewGroup) vi);
		 handlerFooterSwitch(ma.findViewById(R.id.footer_topic));
		 moreOut(ma);
		 footerBarShow(ma);
		 
		 ma.getAdvise( );
		 vi.requestLayout();
		 va.addView(vi);
		 return va;
	 }
	
	public void advisePopulate(ViewGroup parent){
		MainActivity ma = (MainActivity) context;
		
		LinearLayout topicLists = (LinearLayout) parent.findViewById(R.id.topic_lists2);
		Advise adviseLoader = (Advise) DataFactory.getDataClass(DataFactory.Advise, ma);
		AbstractDataClass[] advise = adviseLoader.loadMulitple(context, null);

		// The HashSet removes duplicate categories, and its iteration order decides the order in
		// which category blocks appear.
		HashSet<String> setCategories = new HashSet<String>();
		for (int i=0; i<advise.length; i++){
			setCategories.add(((Advise) advise[i]).getStrCategory());
		}
		
		ArrayList<Advise> arrTemp = new ArrayList<Advise>();
		
		// For each category, the entries are collected in load order. A topic_list_item is
		// inflated with the title at child 0 and the list at child 1, and the block is added to
		// topic_lists2.
		for (String category : setCategories) {
			for (int i=0; i<advise.length; i++){
				if (category.equals(((Advise) advise[i]).getStrCategory())){
					arrTemp.add(((Advise) advise[i]));
				}
			}
			LinearLayout ll = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.topic_list_item, null);
			TextView tv = (TextView) ll.getChildAt(0);
			tv.setText(category);

			OverlayListView olv = (OverlayListView) ll.getChildAt(1);
			olv.setScrollContainer(false);	
			topicLists.addView(ll);
			olv.setAdapter(new AdviseResourceAdapter( context, arrTemp.toArray(new Advise[0])));
			
			// The list height is fixed at 42 dp per entry so the whole list shows inside the page
			// without its own scrolling. For example, 3 entries give 126 dp converted to pixels.
			int height = AndroidUtils.convertToPix( context, 42 )*arrTemp.size();
			olv.getLayoutParams().height = height;
			
			// toArray already gave the adapter its own array, so clearing the shared list lets the
			// next category start empty.
			arrTemp.clear();

			
		}
	}
	public View adviseDetailSwitch(View v, Advise a) {
		 LayoutInflater li = LayoutInflater.from(context);
		 ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);	
		 state = R.layout.item_detail_html;
		 // Detached like the other builders, then appended to mainContent for the slide. The
		 // footer keeps the topics tab highlighted.
		 RelativeLayout rl = (RelativeLayout) li.inflate(state, null);
		 MainActivity ma = (MainActivity) context;
		 
		TextView tv = (TextView) rl.findViewById(R.id.detail_title);
		tv.setText(a.getStrTitle());
		WebView web = (WebView) rl.findViewById(R.id.detail_body);
		
		WebSettings webSettings = web.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		
		// The fixed-width font size is 14 dp converted to pixels. The article text is loaded below
		// as utf-8 HTML with the given base URL.
		webSettings.setDefaultFixedFontSize(AndroidUtils.convertToPix(ma,14));
		web.loadDataWithBaseURL("elanco://elacno", a.getStrText(), "text/html", "utf-8", "");
		 
		 va.addView(rl);
		 handlerFooterSwitch(ma.findViewById(R.id.footer_topic));
		 moreOut(ma);
		 footerBarShow(ma);
		return va;
	}
	
	public View homeSwitch(View v){
		 // Clearing moreDone means the next moreButton press opens the more dialog.
		 moreDone=false;
		 LayoutInflater li = LayoutInflater.from(context);
		 ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);	
		 // The end marker tells handleBack to finish the activity and tells handlerFooterSwitch to
		 // treat the summary tab as current.
		 state = AbstractHandler.end;
		 // With attachToRoot true the inflater returns mainContent itself, which is why the cast
		 // to ViewAnimator holds.
		 ViewAnimator va1 = (ViewAnimator) li.inflate(R.layout.home, va,true);
		 MainActivity ma = (MainActivity) context;
		 ma.loadTopTip();
		// On home, the header more button fades in, the home button fades out and the footer bar
		// fades out.
		moreIn(ma);
		footerBarHide(ma);
		 
		return va1;
	}
	
	public View presetReminderSwitch(View v, Presets p){
		// A new reminder starts with the preset's frequency. The preset's multiplier is applied
		// later by the three-argument overload.
		Reminders r = new Reminders(context);
		r.setIntFrequency(p.getIntFequency());
	
		return presetReminderSwitch(v,p,r);
	}
	
	public View reminderSwitch(View v, Reminders r){
		// Wraps an existing reminder's frequency and multiplier in a preset object so the shared
		// builder below can treat edit and preset alike. Whether reminder_options stays visible
		// follows from isDefaultPreset on this object.
		Presets p =  (Presets) DataFactory.getDataClass(DataFactory.Presets, context);
		p.setIntFrequency(r.getIntFrequency());
		p.setIntFrequencyMultiplier(r.getIntFrequencyMultiplier());
		p.setStrTitle("Preset");
		return presetReminderSwitch(v,p,r);
	}
	
	public View presetReminderSwitch(View v, Presets p, Reminders r){
		LayoutInflater li = LayoutInflater.from(context);
		ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);
		// state is set before inflating so handleBack returns from a reminder to the summary.
		state = R.layout.reminder;
		li.inflate(state, va);
		 
		r.setGlobalLayout();
		
		// A loaded reminder switches the screen to edit mode. The title's tag gets the reminder id
		// that addMyReminder later uses to reload the same record.
		if (r.isLoaded()){
			TextView title = (TextView) va.findViewById(R.id.reminder_title);
			title.setTag(r.getidReminder());
			title.setText(context.getResources().getText(R.string.edit_reminder));
			
			EditText product = (EditText) va.findViewById(R.id.product_name);
		    product.setText(r.getStrProduct());
		    
		    EditText email = (EditText) va.findViewById(R.id.reminder_email);
		    email.setText(r.getStrEmail());
		    
		    EditText postcode = (EditText) va.findViewById(R.id.zip_code);
		    postcode.setText(r.getStrPostcode());
		    
		    AnimatingReminderLayout arl = (AnimatingReminderLayout) va.findViewById(R.id.reminder_times);
		    arl.setInitState(r.getIntAnimationState());
		    
		    GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
		    if (!TextUtils.isEmpty(r.getDtTime())){
		    	// Stored times are seconds since the epoch as strings, so they are multiplied by
		    	// 1000 for the calendar. Only the hour and minute are kept, and selectTime
		    	// rebuilds them on today's date.
		    	cal.setTimeInMillis(Long.parseLong(r.getDtTime())*1000);
		    	selectTime(arl.getTime(),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));		    	
		    }
		    // AnimatingReminderLayout states combine two flags. TIMEDATE adds the start and end date
		    // fields for a fixed period, TWOTIME adds the second time for twice daily, TWOTIMEDATE is
		    // both and TIME neither. Dates are only formatted into visible fields. When the fields are
		    // hidden, the raw stored value is kept in the tag so that it is saved again unchanged.
		    if (arl.getState()!=AnimatingReminderLayout.TIMEDATE && arl.getState()!=AnimatingReminderLayout.TWOTIMEDATE){
			    if (!TextUtils.isEmpty(r.getDtStart())){
				    arl.getStartDate().setTag(r.getDtStart());
				}
			    
			    if (!TextUtils.isEmpty(r.getDtEnd())){
			    	arl.getEndDate().setTag(r.getDtEnd());
			   	}
		    }else{
			    if (!TextUtils.isEmpty(r.getDtStart())){
			    	cal.setTimeInMillis(Long.parseLong(r.getDtStart())*1000);
			    	// selectDate moves any past date up to today, so an expired start or end date
			    	// is shown and tagged as today.
			    	selectDate(arl.getStartDate(),cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
			    }
			    
			    if (!TextUtils.isEmpty(r.getDtEnd())){
			    	cal.setTimeInMillis(Long.parseLong(r.getDtEnd())*1000);
			    	selectDate(arl.getEndDate(),cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
			   	}
		    }
		    
		    // The second time follows the same rule: it is formatted only in TWOTIME and TWOTIMEDATE and
		    // otherwise carried in the tag.
		    if (arl.getState()==AnimatingReminderLayout.TWOTIME || arl.getState()==AnimatingReminderLayout.TWOTIMEDATE){
				if (!TextUtils.isEmpty(r.getDtTimeTwo())){
					cal.setTimeInMillis(Long.parseLong(r.getDtTimeTwo())*1000);
			    	selectTime(arl.getTimeTwo(),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));		    
				}
		    }else{
		    	if (!TextUtils.isEmpty(r.getDtTimeTwo())){
		    		arl.getTimeTwo().setTag(r.getDtTimeTwo());
				}
		    }
			    
			// The next treatment date is formatted only when one is stored. Otherwise the field
			// keeps its layout text and an empty tag.
			if (!TextUtils.isEmpty(r.getDtNext())){
				TextView nextDate = (TextView) va.findViewById(R.id.next_treatment_date);
				cal.setTimeInMillis(Long.parseLong(r.getDtNext())*1000);
		    	selectDate(nextDate,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
			}
			
		    arl.postInvalidate();
		    
		}
		// The first two rows of reminder_options are made non-clickable in both new and edit mode.
		ViewGroup vg = (ViewGroup) va.findViewById(R.id.reminder_options);
	    GreyOutLinearLayout firstOption = (GreyOutLinearLayout) vg.getChildAt(0);
	    firstOption.setClickable(false);
	    GreyOutLinearLayout secondOption = (GreyOutLinearLayout) vg.getChildAt(1);
	    secondOption.setClickable(false);
		
	    OverlayListView communicationList = (OverlayListView) va.findViewById(R.id.reminder_communication_type);
		// Order matters: inbox, calendar and push are indices 0, 1 and 2. They match the boolean
		// array set just below and the one addMyReminder reads back.
		String[] cTypes ={context.getResources().getString(R.string.reminder_to_inbox),
						  context.getResources().getString(R.string.reminder_as_calendar),
						  context.getResources().getString(R.string.reminder_as_push)};
		
		TickResourceAdapter tra = new TickResourceAdapter(context, cTypes);
		tra.setMultiSelcted(new boolean[]{r.isBlnEmail(),r.isBlnCalendar(),r.isBlnPush()});
		tra.setMultiSelect(true);
		communicationList.setAdapter(tra);
		// With email off, the email field is hidden and collapsed to zero height.
		// reminderCommunicationTypeChange animates it back when email is ticked.
		if (!r.isBlnEmail()){
			 View ev = va.findViewById(R.id.reminder_email);
			 ev.setVisibility(View.INVISIBLE);
			 ev.getLayoutParams().height=0;
		}
		
		OverlayListView durationList = (OverlayListView) va.findViewById(R.id.reminder_duration);
		setFrequency(durationList,r.getIntFrequency());
		// The preset's multiplier goes into the (hidden) field that addMyReminder reads.
		if (p.getIntFrequencyMultiplier()>0){
			((EditText) va.findViewById(R.id.reminder_frequency_multipler)).setText(String.valueOf(p.getIntFrequencyMultiplier()));
		}
			
		OverlayListView petSelector = (OverlayListView) va.findViewById(R.id.reminder_pet_selector_list);
		// Pets already on the reminder are compared by id against all stored pets. Those not found
		// go into the list offered by the plus button.
		AbstractDataClass[] adc = DataFactory.getDataClass(DataFactory.Pets, context).loadMulitple(context, null);
		ArrayList<Pets> al = new ArrayList<Pets>();
		Pets[] pets = r.getIdPets();
			
		for (int i=0;i<adc.length;i++){
			boolean found=false;
			for (int k=0;k<pets.length;k++){
				if (pets[k].getIdPet()==((Pets) adc[i]).getIdPet()){
					found=true;
				}
			}
			if (!found){
				al.add(((Pets)adc[i]));
			}
		}
		// When every pet is already attached, the plus button is removed and the selector is
		// stretched to the full width.
		if (al.size()==0){
			View ev = va.findViewById(R.id.reminder_plus_pet);
			ev.setVisibility(View.GONE);
			petSelector.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
			petSelector.requestLayout();
		}
		// Hiding reminder_options here is what addMyReminder checks later to mark the reminder as
		// a preset reminder.
		if (!p.isDefaultPreset()){
			 View ev = va.findViewById(R.id.reminder_options);
			 ev.setVisibility(View.GONE);
		}
		// The adapter receives both the pets still on offer and the reminder's current pets.
		// plusPetFinish and minusPet move pets between the two.
		petSelector.setAdapter(new PetToRemindersAdapter(context,al,pets));
		
		MainActivity ma = (MainActivity) context;
		moreOut(ma);
		footerBarShow(ma);
		
		return va;
	}
	
	/**
	 * Frequencies are the Reminders codes, DAYS being daily with a multiplier. Any other value is
	 * treated as MONTHLY. The code is stored in the list's tag, where
	 * addMyReminder parses it back.
	 */
	void setFrequency( OverlayListView durationList, int frequency ){
		String[] dTypes;
		dTypes = new String[2];
		MainActivity ma = (MainActivity) context;
		AnimatingReminderLayout arl = (AnimatingReminderLayout) ma.findViewById(R.id.reminder_times);
		// Each case picks the pair of labels "all year" and "for the following period". Row 1
		// stands for a fixed period with start and end dates.
		switch(frequency){
				case Reminders.TWICE_DAILY:	dTypes[0]=context.getResources().getString(R.string.twice_daily_all_year);
						dTypes[1]=context.getResources().getString(R.string.twice_daily_for_following_period);
						break;
				case Reminders.DAILY:	dTypes[0]=context.getResources().getString(R.string.every_day_all_year);
						dTypes[1]=context.getResources().getString(R.string.every_day_for_following_period);
						break;
				case Reminders.DAYS:	dTypes[0]=context.getResources().getString(R.string.every_day_all_year);
						dTypes[1]=context.getResources().getString(R.string.every_day_for_following_period);
						break;
														
				case Reminders.MONTHLY:	dTypes[0]=context.getResources().getString(R.string.every_month_all_year);
						dTypes[1]=context.getResources().getString(R.string.every_month_for_following_period);
						break;
				case Reminders.YEARLY:	dTypes[0]=context.getResources().getString(R.string.every_year_all_year);
						dTypes[1]=context.getResources().getString(R.string.every_year_for_following_period);													  
						break;													  													  													  													  
				// A frequency with no matching case is changed to MONTHLY here, so the tag below
				// stores the monthly code and not the value passed in.
				default:	frequency=Reminders.MONTHLY;
						dTypes[0]=context.getResources().getString(R.string.every_month_all_year);
						dTypes[1]=context.getResources().getString(R.string.every_month_for_following_period);
						break;
		}
		 
		durationList.setTag(String.valueOf(frequency));
		TickResourceAdapter traold = (TickResourceAdapter)durationList.getAdapter();
		// An existing adapter keeps its selected row across frequency changes. On first build the
		// row follows the layout state: a dated state selects row 1, any other state selects row
		// 0.
		int selected=0;
		if (traold!=null){
			selected = traold.getSelected();
		}else if (arl.getState()==AnimatingReminderLayout.TIMEDATE || arl.getState()==AnimatingReminderLayout.TWOTIMEDATE){
			selected=1;
		}
		TickResourceAdapter tra = new TickResourceAdapter(context, dTypes);
		tra.setMultiSelect(false);
		tra.setWrap(true);
		tra.setSelected(selected);
		durationList.setAdapter(tra);
	}
	  
	public View petSwitch(View v) {
		return petSwitch( v, new Pets(context) );
	}
	  
	public View petSwitch(View v, final Pets p) {
		 // state is set and the layout inflated before any field is filled. The lookups go through
		 // the activity, so they find the newly attached pet form.
		 LayoutInflater li = LayoutInflater.from(context);
		 ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);
		 state=R.layout.pet;
		 li.inflate(state, va);
		 MainActivity ma = (MainActivity) context;

		 moreOut(ma);
		 footerBarShow(ma);

		 // A non-empty name means edit mode. The title tag gets the pet id, which addMyPet checks
		 // to update this pet instead of creating one.
		 if (!p.getStrName().equals("")){
			 TextView name = (TextView) ma.findViewById(R.id.pet_name);
			 name.setText(p.getStrName());
			 TextView edit = (TextView) ma.findViewById(R.id.pet_title);
			 edit.setText(R.string.pet_top_title_edit);
			 edit.setTag(p.getIdPet());
		 }
		 // If the stored path no longer decodes, the placeholder and its caption come back and no
		 // tag is set. Otherwise the tag holds the stored path, and addMyPet compares it to notice
		 // a new photo.
		 if (!p.getObjImage().equals("")){
			 ImageView imageSelect = (ImageView) ma.findViewById(R.id.imageSelect);
			 imageSelect.setImageDrawable(Drawable.createFromPath(p.getObjImage()));
			 TextView t = (TextView) ma.findViewById(R.id.imageSelectText);
			 if (imageSelect.getDrawable()==null){
				 imageSelect.setImageResource(R.drawable.add_pet_photo);
				 t.setVisibility(View.VISIBLE);
			 }else{
				 imageSelect.setTag(p.getObjImage());
				 t.setVisibility(View.INVISIBLE);
			 }
		 }

		 TextView status = (TextView) ma.findViewById(R.id.record_action);
		 ImageView playRecordImage = (ImageView) ma.findViewById(R.id.playRecordImage);
		 TextView rerecord = (TextView) ma.findViewById(R.id.rerecord_action);

		 // The file name is "rec", a random number from 0 to 499, then the current seconds. For
		 // example, 42 at second 1000 gives "rec421000".
		 Random rand = new Random();
		 int r = rand.nextInt(500);
		 String recordfile = "rec"+ r + System.currentTimeMillis()/1000 ;
		 boolean canRecord = false;

		 // Recording is offered only when external storage can be read and written and both the
		 // myvetprogram and audio folders exist or can be created.
		 if ( AndroidUtils.isExternalStorageWritable() && AndroidUtils.isExternalStorageReadable()){
			 String path = Environment.getExternalStorageDirectory()+"/myvetprogram";
			 if ( AndroidUtils.checkOrCreateDir( path )){
				 path = path+"/audio";
				 if ( AndroidUtils.checkOrCreateDir( path )){
					 canRecord = true;
					 recordfile = path + "/" + recordfile;

					 // Ready starts a new recording and Recorded offers the pet's saved sound.
					 // The play image tag holds the file that addMyPet stores for a new pet.
					 int state = RecordAndPlay.Ready;
					 // A pet with a saved sound reuses that file in the Recorded state. Its path
					 // also goes into the play image tag so a new recording replaces it in place.
					 if ( !p.getObjSound().equals("") ){
						 recordfile = p.getObjSound();
						 state = RecordAndPlay.Recorded;
						 playRecordImage.setTag(recordfile);
					 }


					 RecordAndPlay rnp = new RecordAndPlay(status,playRecordImage,rerecord,recordfile,ma);
					 Resources res = ma.getResources();
					 rnp.setStartText(res.getString(R.string.click_to_record));
					 rnp.setRecordingText(res.getString(R.string.recording));
					 rnp.setPlayReadyText(res.getString(R.string.click_to_play));
					 rnp.setPlayButton(res.getDrawable(R.drawable.add_pet_play_button));
					 rnp.setStopRecording(res.getDrawable(R.drawable.add_pet_stop_recording_button));
					 rnp.setState(state);
				 }
			 }
		 }
		 // Without storage, the play image and status text are hidden. The rerecord text keeps its
		 // visibility.
		 if (!canRecord){
			playRecordImage.setVisibility(View.INVISIBLE);
			status.setVisibility(View.INVISIBLE);
		 }

		 Spinner s = (Spinner) ma.findViewById(R.id.select_breed);
		 int breedType = R.array.dog_breed_list;
		 // Dogs are the default. For a cat the two tick images swap both their tags and their
		 // pictures, because addMyPet and breedSwitch find the selection by the "ontick" tag.
		 if (p.isBlnIsCat()){
			 breedType =R.array.cat_breed_list;
			 ImageView onTick =(ImageView) ma.findViewById(R.id.dogTick);
			 ImageView offTick =(ImageView) ma.findViewById(R.id.catTick);
			 onTick.setTag("offtick");
			 onTick.setImageResource(R.drawable.add_pet_tick_off);
			 offTick.setTag("ontick");
			 offTick.setImageResource(R.drawable.add_pet_tick);
		 }

		 String sDefaultText = context.getResources().getString(R.string.pet_breed_select);
		 // A saved breed becomes the hint text and, when getIndex finds it, the selected spinner
		 // row. Otherwise the prompt string is the hint.
		 if (!p.getStrBreed().equals("")){
			 sDefaultText = p.getStrBreed();
		 }
		 final SpinnerHintAdapter sha = new SpinnerHintAdapter(context,
		 context.getResources().getStringArray(breedType),
		 sDefaultText,
		 R.layout.pet_breed);
		 s.setAdapter(sha);
		 if (!p.getStrBreed().equals("")){
			 int myBreedPos = sha.getIndex(p.getStrBreed());
			 if (myBreedPos!=-1){
				 s.setSelection(myBreedPos);
			 }
		 }
		 // On touch the hint adapter is marked as opened and refreshed. Returning false lets the
		 // spinner still handle the touch and open.
		 s.setOnTouchListener(new View.OnTouchListener() {
			 @Override
			 public boolean onTouch(View v, MotionEvent event) {
				 sha.setSelectedField(true);
				 sha.notifyDataSetChanged();
				 return false;
			 }
		});
		 return va;
	}

	public void deleteMyPet(final Pets p){
		// Asks first. On OK the pet's files are deleted before its record, and the lists reload
		// only when the delete succeeds.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
		builder.setTitle(R.string.pet_delete_confirm_title);
		builder.setMessage(R.string.pet_delete_confirm_body);
		builder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							p.deleteFiles();
							// Calling run() on a Thread runs the loader right here on the dialog's
							// thread. Its list update goes through runOnUiThread, which runs at
							// once on the UI thread.
							if (p.delete()){
								(new Thread(getSummaryLists((MainActivity) context))).run();
							}
							dialog.dismiss();
						}
		   } );
		   builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		   });
		   
		   AlertDialog alert = builder.create();
		   
		   alert.show();
	}
	
	public void deleteMyReminder(final Reminders r){
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
		builder.setTitle(R.string.reminder_delete_confirm_title);
		builder.setMessage(R.string.reminder_delete_confirm_body);
		builder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Nothing is deleted without a network connection; the dialog just
							// closes. With a connection the id is posted to the delete address
							// without waiting for the reply, and the local record is deleted at
							// once.
							if (AndroidUtils.isNetworkConnected(context)){
								(new Thread(getSummaryLists((MainActivity) context))).run();
							// make web request
								HttpParams httpParameters = new BasicHttpParams();
								HttpPost httppost = new HttpPost(WebRequestConfig.getStateURL(WebRequestConfig.DELETE_REMINDER));
								
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
								// The server is addressed by the reminder's server id from
								// getIntReminderID, not by its local id.
								nameValuePairs.add(new BasicNameValuePair("intReminderId", String.valueOf(r.getIntReminderID())));
								
								try{
									httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
								}catch (UnsupportedEncodingException e){}
			
								(new WebRequestTask()).execute(swr=new SimpleWebRequest(httppost,SimpleWebRequest.getWebConnection(httpParameters)));
								// The list reload runs once before the delete and again after it,
								// when the delete succeeds. Only the second pass shows the
								// reminder removed. Assigning swr above replaces the request that
								// submitReminderFinish polls.
								if (r.delete()){
									(new Thread(getSummaryLists((MainActivity) context))).run();
								}
							}
							dialog.dismiss();
						}
		   } );
		   builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		   });
		   
		   AlertDialog alert = builder.create();
		   
		   alert.show();
	}	
	
	/**
	 * switchView wrapper function for changeview no return function
	 * @param v origin view
	 * @param layout id of layout being changed to
	 */
	public void switchView( View v, int layout ){
		// The cast to Callable selects the overload that inflates the layout, not the one that
		// takes an already built view.
		switchView( v, layout, (Callable<?>) null );
	}	
	/**
	 * switchView wrapper function for changeview no return function
	 * @param v origin view
	 * @param vi current view
	 * @param layout id of layout being changed to
	 */
	public void switchView( View v, int layout, View vi ){
		switchView( v, layout, vi, null );
	}	
	/**
	 * switchView wrapper function for changeview with return function
	 * @param v origin view
	 * @param layout id of layout being changed to
	 * @param func function to call as part of return lifecycle
	 */
	public void switchView( View v, int layout, Callable<?> func ){
		// Inflating into mainContent with attach returns mainContent itself, which changeViews
		// needs as its ViewAnimator. This path does not hide the keyboard.
		LayoutInflater li = LayoutInflater.from(context);
		ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);
		View vi = li.inflate(layout, va);
		changeViews( v, layout, vi, func );
	}
	/**
	 * switchview wrapper function for changeview with return function
	 * @param v origin view
	 * @param layout id of layout being changed to
	 * @param func function to call as part of return lifecycle
	 */
	public void switchView( View v, int layout, View vi, Callable<?> func ){
		// The keyboard is hidden and the window set to keep it hidden, so it does not stay open
		// over the next screen.
		AndroidUtils.hideSoftKeyboard((Activity)context);
		((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		changeViews( v, layout, vi, func );
	}
	/**
	 * changeview main logic function
	 * 
	 * function to do main logic behind a screen change
	 * 
	 * @param v origin view
	 * @param layout id of layout being changed to
	 * @param func function to call as part of return lifecycle
	 */
	void changeViews( View v, int layout, View vi, Callable<?> func ){
		
		// vi is cast to ViewAnimator, so callers have to pass mainContent itself. Each screen
		// builder in this class returns it.
		final ViewAnimator va = (ViewAnimator) vi;
		Animation.AnimationListener al = new Animation.AnimationListener(){
		   @Override
		   public void onAnimationEnd(Animation animation) {
				final ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);
		   		va.setInAnimation(null);
		   		va.setOutAnimation(null);
		   		
		   		// After the in-animation, each child other than the current one is removed on a
		   		// later pass of the UI queue. Each removal uses the index i captured when it was
		   		// posted.
		   		for (int i=0;i<va.getChildCount();i++){
		   			final int k=i;
		   			View child =va.getChildAt(i);
		   			if (child!=null && !child.equals(va.getCurrentView())){
			   			va.post(new Runnable() {
			   				@Override
			   				public void run() {
			   					va.removeViewAt(k);
			   				}
			   			});
		   			}
		   		}
				isClicked=false;
				// func runs after the cleanup and after isClicked is cleared, so a saved dialog
				// appears over the finished screen. Any exception it throws is ignored.
				if (func!=null){
					try {
						func.call();
					} catch (Exception e) {
					}
				}
		   }
		   @Override
		   public void onAnimationRepeat(Animation animation) {}
		   @Override
		   public void onAnimationStart(Animation animation) {}
		};
		// back picks the right-slide pair and is cleared here, so only one switch uses it.
		if (back){
			va.setInAnimation(context, R.anim.slide_right2);
			va.setOutAnimation(context, R.anim.slide_right);
			back=false;
		}else{
			va.setInAnimation(context, R.anim.slide_left2);
			va.setOutAnimation(context, R.anim.slide_left);	
		}
		// Only the in-animation carries the listener, so cleanup and the callback follow the
		// arriving screen.
		va.getInAnimation().setAnimationListener(al);
		// showNext moves to the child after the current one, which is the newly appended screen
		// when the current one was the last child.
		va.showNext();
	}
	void moreIn( Activity ma ){
		// Fades the more button in over 800 ms and the home button out over 600 ms. Visibility
		// swaps only when the home fade ends, and nothing happens if the more button is already
		// visible.
		final View more =  ma.findViewById(R.id.more_button);
		final View home =  ma.findViewById(R.id.header_home_button);
		
		if (more.getVisibility()!=View.VISIBLE){
			
			Animation moreFade = AnimationUtils.loadAnimation(ma, android.R.anim.fade_in);
			moreFade.setDuration(800);
			
			Animation homeFade =AnimationUtils.loadAnimation(ma, android.R.anim.fade_out);
			homeFade.setDuration(600);
			
			homeFade.setAnimationListener(new Animation.AnimationListener(){
			   @Override
			   public void onAnimationEnd(Animation animation) {
				   more.setVisibility(View.VISIBLE);
				   home.setVisibility(View.INVISIBLE);
			   }
			   @Override
			   public void onAnimationRepeat(Animation animation) {}
			   @Override
			   public void onAnimationStart(Animation animation) {}
			       });
			
			more.setAnimation(moreFade);
			home.setAnimation(homeFade);
		}
	}
	
	void moreOut( Activity ma ){
		// The reverse of moreIn, run only while the more button is visible. When the 600 ms fade
		// ends, more is hidden and home is shown.
		final View more =  ma.findViewById(R.id.more_button);
		final View home =  ma.findViewById(R.id.header_home_button);
		
		if (more.getVisibility()==View.VISIBLE){
			Animation moreFade = AnimationUtils.loadAnimation(ma, android.R.anim.fade_out);
			moreFade.setDuration(600);
			
			Animation homeFade =AnimationUtils.loadAnimation(ma, android.R.anim.fade_in);
			homeFade.setDuration(800);
			
			moreFade.setAnimationListener(new Animation.AnimationListener(){
			   @Override
			   public void onAnimationEnd(Animation animation) {
				   more.setVisibility(View.INVISIBLE);
				   home.setVisibility(View.VISIBLE);
			   }
			   @Override
			   public void onAnimationRepeat(Animation animation) {}
			   @Override
			   public void onAnimationStart(Animation animation) {}
			       });
			
			more.setAnimation(moreFade);
			home.setAnimation(homeFade);
		}
	}
	
	void footerBarShow(Activity ma){
		// Works on the first three children of footerBar. Pending animations are cleared first so
		// a show right after a hide does not finish as hidden.
		final ViewGroup footerBar = (ViewGroup) ma.findViewById(R.id.footerBar);
		for (int i=0;i<3;i++){
			footerBar.getChildAt(i).clearAnimation();
		}
		// Fades in when the bar is hidden or animating is set. The end listener makes all three
		// tabs visible and clears animating.
		if (footerBar.getChildAt(0).getVisibility()!=View.VISIBLE || animating){	
			Animation a = AnimationUtils.loadAnimation(ma, android.R.anim.fade_in);
			a.setDuration(800);
			
			a.setAnimationListener(new Animation.AnimationListener(){
			   @Override
			   public void onAnimationEnd(Animation animation) {
				   for (int i=0;i<3;i++){
					   footerBar.getChildAt(i).setVisibility(View.VISIBLE);
					   animating=false;
				   }
			   }
			   @Override
			   public void onAnimationRepeat(Animation animation) {}
			   @Override
			   public void onAnimationStart(Animation animation) {}
			       });
			for (int i=0;i<3;i++){
				footerBar.getChildAt(i).setAnimation(a);
			}
		
		}
		// The flag is set on every call, animation or not. Only the end listeners clear it.
		animating=true;
	}
	void footerBarHide(Activity ma){
		// Mirrors footerBarShow. It fades out only a visible bar over 800 ms and hides the three
		// tabs at the end.
		final ViewGroup footerBar = (ViewGroup) ma.findViewById(R.id.footerBar);
		
		for (int i=0;i<3;i++){
			footerBar.getChildAt(i).clearAnimation();
		}
		if (footerBar.getChildAt(0).getVisibility()==View.VISIBLE){
			
			Animation a = AnimationUtils.loadAnimation(ma, android.R.anim.fade_out);
			a.setDuration(800);
			
			a.setAnimationListener(new Animation.AnimationListener(){
			   @Override
			   public void onAnimationEnd(Animation animation) {
				   for (int i=0;i<3;i++){
					   footerBar.getChildAt(i).setVisibility(View.INVISIBLE);
					   animating=false;
				   }
			   }
			   @Override
			   public void onAnimationRepeat(Animation animation) {}
			   @Override
			   public void onAnimationStart(Animation animation) {}
			       });
			
			for (int i=0;i<3;i++){
				footerBar.getChildAt(i).setAnimation(a);
			}
			
		}
		animating=true;
	}
	void breedSwitch( final ImageView iv ){
		// The cat and dog ticks are found by tag, not by id. This needs exactly one "ontick" and
		// one "offtick" inside mainContent.
		ViewGroup vg = (ViewGroup) ((Activity) context).findViewById(R.id.mainContent);
		ImageView onTick =(ImageView)vg.findViewWithTag("ontick");
		ImageView offTick =(ImageView)vg.findViewWithTag("offtick");
		// Tapping the species that is already ticked does nothing. Otherwise the ticks swap and
		// the spinner is rebuilt with the other breed list and the plain prompt, so a chosen breed
		// is dropped.
		if (iv.getId()!=onTick.getId()){
			onTick.setTag("offtick");
			onTick.setImageResource(R.drawable.add_pet_tick_off);
			offTick.setTag("ontick");
			offTick.setImageResource(R.drawable.add_pet_tick);

			int list;
			if ( iv.getId()==R.id.catTick ){
				list=R.array.cat_breed_list;
			}else{
				list=R.array.dog_breed_list;
			}
			Spinner s = (Spinner) vg.findViewById(R.id.select_breed);
			final SpinnerHintAdapter sha = new SpinnerHintAdapter(context, 
                    context.getResources().getStringArray(list),
                    context.getResources().getString(R.string.pet_breed_select),
			R.layout.pet_breed);
			s.setAdapter(sha);
			s.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	sha.setSelectedField(true);
			    	sha.notifyDataSetChanged();
			        return false;
			    }
			});
		}
	}
	void petImageBefore( ){
		// Opens the image chooser titled with the add-pet string. petImageAfter takes the chosen
		// Uri.
		Activity activity = (Activity) context;
		String name = activity.getResources().getString(R.string.add_pet_button);
		AndroidUtils.createImageChooser(name,activity);
	}
	public void petImageAfter( MainActivity ma, Uri image ){
		// The current size is read before the new bitmap is set and written back after. The
		// picture therefore cannot resize the frame, and the decode targets 193 dp in pixels.
		String imagePath = image.toString();
		ImageView iv = (ImageView) ma.findViewById(R.id.imageSelect);
		int h = iv.getHeight();
		int w = iv.getWidth();
		iv.setImageBitmap(createThumbnail(Uri.parse(imagePath),AndroidUtils.convertToPix(ma,193),AndroidUtils.convertToPix(ma,193)));
		iv.getLayoutParams().height=h;
		iv.getLayoutParams().width=w;
		TextView t = (TextView) ma.findViewById(R.id.imageSelectText);
		if (iv.getDrawable()==null){
			iv.setImageResource(R.drawable.add_pet_photo);
			t.setVisibility(View.VISIBLE);
		}else{
			// The Uri string goes into the tag. addMyPet compares it with the stored path, and
			// generatePet uses it to name the saved files.
			iv.setTag(image.toString());
			t.setVisibility(View.INVISIBLE);
		}
	}
	
	void	addMyPet( final boolean edit ){
		// message starts as the success text. The save paths switch it to the failure text, and
		// generatePet's dialog shows whichever is set.
		MainActivity ma = (MainActivity) context;
		HomeHandler.message = R.string.pet_success_save_body;
		Callable<Object> call = null;
		View v =ma.getWindow().getDecorView();
		
		TextView title = (TextView) ma.findViewById(R.id.pet_title);
		// A non-empty title tag holds the id that petSwitch set, and means the edit branch.
		if ( !title.getTag().equals("") ){
			Pets p = (Pets) DataFactory.getDataClass(DataFactory.Pets, ma);
			// The pet is reloaded by the id string and the first match is taken. Name, breed and
			// species are then overwritten from the form.
			p = (Pets) p.loadWhereCondtion(p, context, null, null, ""+title.getTag(), null)[0];
			TextView name = (TextView) ma.findViewById(R.id.pet_name);
			p.setStrName(name.getText().toString());
			
			ImageView petImage = (ImageView) ma.findViewById(R.id.imageSelect);
			
			Spinner s = (Spinner) ma.findViewById(R.id.select_breed);
			SpinnerHintAdapter sha = (SpinnerHintAdapter)s.getAdapter();
			p.setStrBreed(sha);
			
			ViewGroup vg = (ViewGroup) ma.findViewById(R.id.mainContent);
			ImageView onTick =(ImageView)vg.findViewWithTag("ontick");
			p.setBlnIsCat(false);
			if (onTick.getId()==R.id.catTick){
				p.setBlnIsCat(true);
			}
			// An invalid form shows the validation text and returns before the screen switch. The
			// dialog's OK button clears isClicked.
			if (!p.isValid()){
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
				builder.setTitle(R.string.app_name);
				builder.setMessage(p.getIsValidMessage());
				builder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isClicked=false;
						}
				   } );
				AlertDialog alert = builder.create();
				alert.show();	
				return;
			}else if (!petImage.getTag().equals(p.getObjImage())){		
				new Thread(generatePet( ma, petImage, p )).start();
			}else{
				if (p.isValid() && !p.save()){
					message = R.string.failed_save_body;
				}
			}
		}else{
			// New pet: the form is read the same way, plus the sound path from the play image tag.
			ImageView petImage = (ImageView) ma.findViewById(R.id.imageSelect);
			Pets pet = new Pets(ma);
			TextView name = (TextView) ma.findViewById(R.id.pet_name);

			pet.setStrName(name.getText().toString());
			
			Spinner s = (Spinner) ma.findViewById(R.id.select_breed);
			SpinnerHintAdapter sha = (SpinnerHintAdapter)s.getAdapter();
			pet.setStrBreed(sha);
			
			ViewGroup vg = (ViewGroup) ma.findViewById(R.id.mainContent);
			ImageView onTick =(ImageView)vg.findViewWithTag("ontick");
			pet.setBlnIsCat(false);
			if (onTick.getId()==R.id.catTick){
				pet.setBlnIsCat(true);
			}
			
			ImageView playRecordImage = (ImageView) ma.findViewById(R.id.playRecordImage);
			pet.setObjSound((String) playRecordImage.getTag());
			
			if (!pet.isValid()){
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
				builder.setTitle(R.string.app_name);
				builder.setMessage(pet.getIsValidMessage());
				builder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isClicked=false;
						}
				   } );
				AlertDialog alert = builder.create();
				alert.show();	
				return;
			}
			// New pets are always saved by the worker, which writes images when the image tag is
			// set and shows the result dialog.
			new Thread(generatePet( ma, petImage, pet )).start();
		}
		 // The switch to the summary starts at once and slides back. The worker's dialog and list
		 // reload arrive later.
		 isClicked=false;
		 back=true;
		 switchView(v,R.layout.summary,summarySwitch(v),call);
	}
	
	public Runnable generatePet(final MainActivity ma, final ImageView petImage, final Pets pet) {
		// Runs off the UI thread and reads the bitmap from the image view. The full image and a
		// thumbnail are written under the same base name, and the two paths are set on the pet.
		Runnable r = new Runnable(  ) {
			public void run() {
				String image="";
				String imageThumb="";
				// Without a tag both paths stay empty and are stored as such.
				if (petImage.getTag()!=null && !petImage.getTag().equals("")){
					final String spath = (String) petImage.getTag();
					Bitmap original = ((BitmapDrawable)petImage.getDrawable()).getBitmap();
					if (original!=null){
						// The shrink factor is the smaller whole ratio against 100 dp, and at
						// least 1. For example, 800 by 600 pixels at 200 pixels per 100 dp gives
						// min(4, 3) = 3, so the thumbnail is 266 by 200.
						int sample = Math.max(1,Math.min(original.getWidth()/AndroidUtils.convertToPix( ma, 100 ),original.getHeight()/AndroidUtils.convertToPix( ma, 100 )));
						Bitmap thumb = Bitmap.createScaledBitmap(original, Math.round(original.getWidth()/sample),Math.round(original.getHeight()/sample), false);
						String filename = getFileName(spath);
						// The original goes under the edit folder and the thumbnail under the
						// thumb folder. Each gets the current seconds appended by
						// WriteOutThumbnail.
						image = WriteOutThumbnail("edit",original,filename);
						imageThumb = WriteOutThumbnail("thumb",thumb,filename);
					}
				}
				pet.setObjImage(image);
				pet.setObjThumbnailImage(imageThumb);
				
				// Only a failed save of a valid pet changes message. An invalid pet is not saved
				// and the success text still shows.
				if (pet.isValid()){
					if (!pet.save()){
						message = R.string.failed_save_body;
					}
				}
				// The dialog is posted to the UI thread. Afterwards a new thread reloads the
				// summary lists so the new or changed pet shows up.
				ma.runOnUiThread(new Runnable() {							
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
						builder.setTitle(R.string.saved);
						builder.setMessage(message);
						builder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {					
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
						   } );
						AlertDialog alert = builder.create();
						alert.show();			
					}
			     });
				(new Thread(getSummaryLists(ma))).start();
			}
		};
		return r;
	}
	
	
	Bitmap createThumbnail( Uri u, int targetH, int targetW ) {
		// Returns null when storage cannot be read and written, when a target is not positive, or
		// when reading fails.
		Bitmap bitmap=null;
		if ( AndroidUtils.isExternalStorageWritable() && AndroidUtils.isExternalStorageReadable()){
			try {
		 		BitmapFactory.Options decodeBitmapOptions=new BitmapFactory.Options();
		        // Two decodes are needed. The first reads only the bounds, which uses up the
		        // stream, so the stream is opened again for the real decode.
		        if ((targetW > 0) && (targetH > 0)) {
		            BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
		            decodeBoundsOptions.inJustDecodeBounds=true;
		            InputStream in = context.getContentResolver().openInputStream(u);
		            BitmapFactory.decodeStream(in, null, decodeBoundsOptions);
		            in.close();
	
		            int originalWidth = decodeBoundsOptions.outWidth;
		            int originalHeight = decodeBoundsOptions.outHeight;
		            // The sample size is the smaller whole ratio of original to target, and at
		            // least 1. For example, 3000 by 2000 against 386 by 386 gives min(7, 5) = 5.
		            decodeBitmapOptions.inSampleSize = Math.max(1,
		                    Math.min(originalWidth / targetW,
		                            originalHeight / targetH));	
		            in = context.getContentResolver().openInputStream(u);
		            bitmap = BitmapFactory.decodeStream(in, null, decodeBitmapOptions);
		            in.close();
		        }
		    } catch(IOException e) {}
		}
		return bitmap;
	}

	String getFileName(String spath){
		// Takes the text after the last separator. For a Uri string ending in "/media/42" that is
		// "42".
		File f = new File(spath);
        return f.getName();
	}
	
	/**
	 * This returns "" when any folder cannot be created or the file cannot be written. Otherwise the
	 * file name gets the current seconds appended and is written as JPEG at quality 90. For example,
	 * "cat.jpg" at second 1000 becomes ".../thumb/cat.jpg1000".
	 */
	String WriteOutThumbnail(String lastDir, Bitmap bmp, String filename ){
		// Folders are created one level at a time, myvetprogram then images then lastDir. The
		// first level that fails leaves the path empty.
		String path = Environment.getExternalStorageDirectory()+"/myvetprogram";
		if (!AndroidUtils.checkOrCreateDir( path )){
			path = "";
		}else{
			path = path+"/images";
			if (!AndroidUtils.checkOrCreateDir( path )){
				path = "";
			}else{
				path = path+"/" + lastDir;
				if (!AndroidUtils.checkOrCreateDir( path )){
					path = "";
				}else{
					path = path+"/"+filename+(System.currentTimeMillis()/1000);
					try {
						FileOutputStream out = new FileOutputStream(path);
					    bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.close();
					} catch (IOException e) {
						path = "";
					}
				}
			}
		}
		return path;
	}
	
	@SuppressLint("SimpleDateFormat")
	public void selectDate(TextView tv, int year, int month, int day){
		// Any date before today is replaced by today. The tag gets seconds at 01:00 local time on
		// the chosen day, and the text shows dd/MM/yyyy. Months are zero-based, as in Calendar.
		GregorianCalendar c = new GregorianCalendar();
		int cYear = c.get(Calendar.YEAR);
		int cMonth = c.get(Calendar.MONTH);
		int cDay = c.get(Calendar.DAY_OF_MONTH);
		// Checks year, then month, then day. Only a fully earlier date is clamped; an earlier day
		// in a later month or year is kept.
		if (year<cYear){
			year = cYear; month=cMonth; day=cDay;
		}else if (year==cYear && month<cMonth){
			year = cYear; month=cMonth; day=cDay;
		}else if (year==cYear && month==cMonth && day<cDay){
			year = cYear; month=cMonth; day=cDay;	
		}
		GregorianCalendar gc = new GregorianCalendar(year,month,day,1,0,0);			
		long time = gc.getTimeInMillis()/1000;
		tv.setTag(String.valueOf(time));
		String v = new SimpleDateFormat("dd/MM/yyyy").format(gc.getTime()); 
		tv.setText(v);
		tv.setTextColor(Color.BLACK);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void selectTime(TextView tv, int hourOfDay, int minute){
		// The tag gets today's date at the given hour and the rounded minute, in seconds, and the
		// text shows HH:mm.
		GregorianCalendar c = (GregorianCalendar) Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// minute/5 is integer division, so the minute is rounded down to a multiple of 5. For
		// example, 7 becomes 5 and 59 becomes 55.
		int roundedMinute = Math.round(minute/5)*5;	
		GregorianCalendar gc = new GregorianCalendar(year,month,day,hourOfDay,roundedMinute);			
		long time = gc.getTimeInMillis()/1000;
		tv.setTag(String.valueOf(time));
		String v = new SimpleDateFormat("HH:mm").format(gc.getTime()); 
		tv.setTextColor(Color.BLACK);
		tv.setText(v);
	}
	
	public void plusPet(){
		// The dialog lists only pets not yet on the reminder. With none left nothing opens.
		OverlayListView olv = (OverlayListView) ((MainActivity)context).findViewById(R.id.reminder_pet_selector_list);
		final PetToRemindersAdapter ptrad = (PetToRemindersAdapter) olv.getAdapter();
		ArrayList<Pets> pets = ptrad.getAllPets();
		if (pets.size()>0){
			
			// The static message field holds the tapped row index for the Done button. It starts
			// at -1, so Done with no row tapped adds nothing.
			final ArrayAdapter<Pets> adapter = new ArrayAdapter<Pets>( context, android.R.layout.simple_spinner_dropdown_item,pets);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.app_name);
			builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	@SuppressWarnings("unchecked")
			    	ArrayAdapter<Pets> aa = (ArrayAdapter<Pets>) ((AlertDialog) dialog).getListView().getAdapter();
			        if (message!=-1){
			        	Pets p = aa.getItem(message);
			        	plusPetFinish( p );
			        	dialog.dismiss();
			        }
			    }
		   });
		   builder.setAdapter(adapter, null);
		   builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int which) {}
		   });
		   message =-1;
		   AlertDialog ad = builder.create();
		   // This listener replaces the single-choice listener and records only the tapped
		   // position, which Done reads.
		   ad.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				   message = position;
			   }
		   });
		   ad.show();
		}
	}
	
	public void plusPetFinish(Pets p){
		MainActivity ma = (MainActivity) context;
		OverlayListView olv = (OverlayListView) ma.findViewById(R.id.reminder_pet_selector_list);
		PetToRemindersAdapter ptrad = (PetToRemindersAdapter) olv.getAdapter();
		ArrayList<Pets> pets = ptrad.getAllPets();
		Pets[] spets = ptrad.getAllSelectedPets();
		
		// The picked pet is appended to a copy of the selected array and removed from the pets on
		// offer.
		Pets[] newSpets = new Pets[spets.length+1];
		for (int i=0;i<spets.length;i++){
			newSpets[i]=spets[i];
		}
		newSpets[spets.length]=p;
		pets.remove(p);
				
		// When no pets are left on offer, the plus button is removed and the selector widens over
		// 2 s. The animation is kept in em so minusPet can shrink back to its initial width.
		if (pets.size()==0){
			View ev = ma.findViewById(R.id.reminder_plus_pet);
			ev.setVisibility(View.GONE);
			LinearLayout parent = (LinearLayout) olv.getParent();
			em = new ExpandMe(olv, ViewGroup.LayoutParams.MATCH_PARENT,parent.getMeasuredWidth()-((LinearLayout.LayoutParams)parent.getLayoutParams()).rightMargin);
			em.setDuration(2000);
			olv.startAnimation(em);
		}
		
		olv.setAdapter(new PetToRemindersAdapter(context,pets,newSpets));	
	}
	
	public void minusPet(Pets p){
		// The reverse of plusPetFinish. Entries equal to p are dropped from the selected array,
		// which is one shorter, and p goes back to the pets on offer.
		MainActivity ma = (MainActivity) context;
		OverlayListView olv = (OverlayListView) ma.findViewById(R.id.reminder_pet_selector_list);
		PetToRemindersAdapter ptrad = (PetToRemindersAdapter) olv.getAdapter();
		ArrayList<Pets> pets = ptrad.getAllPets();
		Pets[] spets = ptrad.getAllSelectedPets();
		
		Pets[] newSpets = new Pets[spets.length-1];
		int k =0;
		for (int i=0;i<spets.length;i++){
			if (!spets[i].equals(p)){
				newSpets[k]=spets[i];
				k++;
			}
		}
		pets.add(p);
		
		// When this handler has not widened the selector yet, an ExpandMe with initial width 0
		// supplies the width for shrinking.
		if (em==null){
			em = new ExpandMe(olv, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			em.setInitialWidth(0);
		}
		
		// Exactly one pet on offer means the list was empty before this call. The plus button
		// returns and the selector shrinks back over 2 s.
		if (pets.size()==1){
			View ev = ma.findViewById(R.id.reminder_plus_pet);
			ev.setVisibility(View.VISIBLE);
			ExpandMe shrink = new ExpandMe(olv, ViewGroup.LayoutParams.MATCH_PARENT,em.getInitialWidth());
			shrink.setDuration(2000);
			olv.startAnimation(shrink);
		}
		
		olv.setAdapter(new PetToRemindersAdapter(context,pets,newSpets));	
	}
	 
	 public void moreButton( ){
		 MainActivity ma = (MainActivity) context;
		// moreDone false means the dialog is closed, so this call opens it. Otherwise it hides the
		// dialog and clears the flag through reMore.
		if (!moreDone){
		 moreDone = true;
		 ViewGroup vg = (ViewGroup) ma.findViewById(R.id.mainContent);
		 ViewGroup fl = (ViewGroup) vg.getChildAt(0);
		 View v;
		 
		 // Reuse the more dialog if it is already in the layout, otherwise inflate it.
		 if (vg.findViewById(R.id.more_dialog)!=null){
			v = vg.findViewById(R.id.more_dialog);
			v.setVisibility(View.VISIBLE);			
		 }else{
			 LayoutInflater li = LayoutInflater.from(context);		
			 v = li.inflate(R.layout.more_dialog, fl, false);
			 v.setVisibility(View.VISIBLE);
			 fl.addView(v);
		 }
		 // Brought to the front so it draws over the home content in the same parent.
		 fl.bringChildToFront(v);
		}else{
			// hide the more dialog
			if (ma.findViewById(R.id.more_dialog)!=null){
				View v = ma.findViewById(R.id.more_dialog);
				v.setVisibility(View.GONE);	
			}

			reMore();
		}
	 }
	 
	public void reMore(){
		moreDone= false;
	}
	 
	 
    public void moreTAndC( ){
    	// Closes the more dialog, which is open when this is reached, before the activity shows
    	// the terms screen.
    	moreButton( );
    	MainActivity ma = (MainActivity) context;
    	ma.tAndCSwitch();
    }
	
    public void vetContactTick( View v ){
		// Toggles between the two tick states. The tag is the state that vetSubmit reads, and the
		// image only shows it.
		ImageView iv = (ImageView) v;
		if ( iv.getTag().equals("ontick") ){
			iv.setTag("offtick");
			iv.setImageResource(R.drawable.add_pet_tick_off);
		}else{
			iv.setTag("ontick");
			iv.setImageResource(R.drawable.add_pet_tick);
		}
    }
    
    public void vetSubmit( final View v ){
    	// The first stored surgery is updated in place, or a new one is made. Every field is
    	// copied from the form before validation.
    	Activity activity = (Activity) context;
    	Surgery s = new Surgery(context);
		AbstractDataClass[] adc = s.loadMulitple(context, null);
		 
		if (adc.length>0){
			s = (Surgery) adc[0];
		}
    	
		EditText website = (EditText) activity.findViewById(R.id.vet_website);
		s.setStrWebsite(website.getText().toString());
		
		EditText email = (EditText) activity.findViewById(R.id.vet_email);
		s.setStrEmail(email.getText().toString());

		EditText phone = (EditText) activity.findViewById(R.id.vet_telephone);
		s.setStrPhone(phone.getText().toString());

		EditText county = (EditText) activity.findViewById(R.id.vet_county_state);
		s.setStrCounty(county.getText().toString());

		EditText city = (EditText) activity.findViewById(R.id.vet_town_city);
		s.setStrCity(city.getText().toString());

		EditText address2 = (EditText) activity.findViewById(R.id.vet_address2);
		s.setStrAddress2(address2.getText().toString());

		EditText address1 = (EditText) activity.findViewById(R.id.vet_address);
		s.setStrAddress1(address1.getText().toString());

		EditText name = (EditText) activity.findViewById(R.id.vet_name);
		s.setStrName(name.getText().toString());
		
		
		// The contact flag is reset and set again only for "ontick". When set, the contact is
		// saved before the record itself.
		if (s.isValid()){
			
			ImageView iv = (ImageView) activity.findViewById(R.id.vet_to_contacts);
			s.setBlnContact(false);
			if ( iv.getTag().equals("ontick") ){
				s.setBlnContact(true);
				s.saveContact();
			}
			
			int myTitle = R.string.saved ;
			int myMessage = R.string.vet_success_save_body ;

			// A failed save still returns home, with the failure title and text in the dialog.
			if (!s.save()){	
				myTitle = R.string.failed_save_title;
				myMessage = R.string.failed_save_body;
			}
			
			final int sendTitle = myTitle;
			final int sendMessage = myMessage;
			
			// The dialog is wrapped in a Callable so changeViews shows it after the slide to home
			// ends.
			Callable<Object> call = new Callable<Object>(){
				@Override
				public Object call() throws Exception{					
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
					builder.setTitle(sendTitle);
					builder.setMessage(sendMessage);
					builder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
					   } );
					AlertDialog alert = builder.create();
					alert.show();			
	              return null;
		         }
			};
			
			 switchView( v, R.layout.home, homeSwitch( v ), call);
		}else{
			// An invalid form stays on screen. The dialog's OK clears isClicked; handleClick also
			// clears it after this call.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
			builder.setTitle(R.string.title_required);
			builder.setMessage(R.string.mendatory_fields);
			builder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isClicked=false;
					}
			   } );
			AlertDialog alert = builder.create();
			alert.show();
		}
    }
	
    void changeBolleanGroup( View v ){
		// Each group has one image tagged "ontick" and one "offtick". Tapping the off one swaps
		// both tags and pictures, and tapping the on one does nothing, so the group acts as a
		// two-way choice.
		ViewGroup vg = (ViewGroup) v.getParent();
		ImageView onTick =(ImageView)vg.findViewWithTag("ontick");
		ImageView offTick =(ImageView)vg.findViewWithTag("offtick");
		if ((onTick.getId()!=v.getId()) ){

			onTick.setImageResource(R.drawable.add_pet_tick_off);
			onTick.setTag("offtick");
			offTick.setImageResource(R.drawable.add_pet_tick);
			offTick.setTag("ontick");
		}
    }
    
    void settingsSubmit(){
    	// A fullscreen loading dialog covers the screen while the request runs. Cancelling it
    	// triggers handleBack on the home handler.
    	Dialog dialog = new Dialog( context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading);
		
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				 HandlerFactory.getHandler(HandlerFactory.HOME, context).handleBack();
			}	
		});

		dialog.show();
    	
    	Activity activity = (Activity) context;
    	Settings s = new Settings(context);
    	
    	final AbstractDataClass[] adc = s.loadMulitple(context, null);
		 
		if (adc.length>0){
			s = (Settings) adc[0];
		}
    	final Settings sfinal = s;
    	
    	ImageView emailOn = (ImageView) activity.findViewById(R.id.settings_email_reminders_value_on);
    	// Each flag is reset and set again only when its "on" image carries "ontick".
    	s.setBlnEmail(false);
		if ( emailOn.getTag().equals("ontick") ){
			s.setBlnEmail(true);
		}
    	ImageView pushOn = (ImageView) activity.findViewById(R.id.settings_push_value_on);
    	s.setBlnPush(false);
		if ( pushOn.getTag().equals("ontick") ){
			s.setBlnPush(true);
		}
		
		// Only a valid settings object is saved locally and posted. The result alert is handed to
		// WebRequest still unshown, and its OK button goes back.
		if (s.isValid()){
			s.save();
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.saved);
			builder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handleBack();
						isClicked=false;
					}
			   } );
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpPost httppost = new HttpPost(WebRequestConfig.getStateURL(WebRequestConfig.GLOBALSETTINGS));

			WebRequestMessage success = new WebRequestMessage(context.getResources().getString(R.string.app_name),
		    		context.getResources().getString(R.string.saved));
			
			WebRequestMessage fail = new WebRequestMessage(context.getResources().getString(R.string.app_name),
		    		context.getResources().getString(R.string.not_saved));
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    // The device id comes from AndroidUtils.getUUIDString. The flags are sent in the form
		    // returned by isBlnEmailPost and isBlnPushPost.
		    nameValuePairs.add(new BasicNameValuePair("strDeviceId", AndroidUtils.getUUIDString(context)));
		    nameValuePairs.add(new BasicNameValuePair("blnEmail", sfinal.isBlnEmailPost()));
		    nameValuePairs.add(new BasicNameValuePair("blnPush", sfinal.isBlnPushPost()));
		    
			try{
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}catch (UnsupportedEncodingException e){}

			(new WebRequestTask()).execute(new WebRequest(httppost,SimpleWebRequest.getWebConnection(httpParameters), fail, success, builder.create(),dialog));
			
		}
    }

	void termsDisagree(){
		MainActivity ma = (MainActivity) context;
		ma.tandcDisagree();
	}
	
	void termsAgree(){
		MainActivity ma = (MainActivity) context;
		ma.tandcAgree();
	}	
	
	void frequencyTick( View v ){
		Activity activity = (Activity) context;	
		AnimatingReminderLayout arl = (AnimatingReminderLayout) activity.findViewById(R.id.reminder_times);
		// Ignored while getDone on the reminder layout is false.
		if (arl.getDone()){	
			int frequency;
			// Maps the tapped tick to a frequency code. Any other id falls back to MONTHLY.
			switch(v.getId()){
					case R.id.daily_tick: frequency=Reminders.DAILY;
										  break;
					case R.id.twice_daily_tick: frequency=Reminders.TWICE_DAILY;
										  break;
					case R.id.monthly_tick: frequency=Reminders.MONTHLY;
						  				  break;
					case R.id.yearly_tick: frequency=Reminders.YEARLY;
										  break;
					default:		  frequency=Reminders.MONTHLY;
									      break;
			}
			
			// Twice daily adds the second time and keeps the date part. Every other frequency
			// removes the second time. For example, TIMEDATE becomes TWOTIMEDATE, and TWOTIMEDATE
			// returns to TIMEDATE when monthly is tapped.
			if (v.getId()==R.id.twice_daily_tick){
				 if (arl.getState()==AnimatingReminderLayout.TIME){
					 arl.switchState(AnimatingReminderLayout.TWOTIME);
				 }else if (arl.getState()==AnimatingReminderLayout.TIMEDATE){
					 arl.switchState(AnimatingReminderLayout.TWOTIMEDATE);
				 } 
			}else{
				 if (arl.getState()==AnimatingReminderLayout.TWOTIME){
					 arl.switchState(AnimatingReminderLayout.TIME);
				 }else if (arl.getState()==AnimatingReminderLayout.TWOTIMEDATE){
					 arl.switchState(AnimatingReminderLayout.TIMEDATE);
				 }
			}
			
			View[] argV ={activity.findViewById(R.id.daily_tick),
					activity.findViewById(R.id.twice_daily_tick),
					activity.findViewById(R.id.monthly_tick),
					activity.findViewById(R.id.yearly_tick)};
			
			for (int i=0;i<argV.length;i++){
				if (argV[i].getId()==v.getId()){
					argV[i].setTag("ontick");
					((ImageView) argV[i]).setImageResource(R.drawable.add_pet_tick);
				}else{
					// Only a tick that was on gets the off picture redrawn, and every other tick
					// is tagged "offtick".
					if (argV[i].getTag().equals("ontick")){
						((ImageView) argV[i]).setImageResource(R.drawable.add_pet_tick_off);
					}
					argV[i].setTag("offtick");				    		
				}
			}	
			
			// The duration list is rebuilt for the new frequency and keeps its selected row.
			setFrequency(  (OverlayListView) activity.findViewById(R.id.reminder_duration), frequency);
		}
	}
	
	public void reminderDurationChange(View v){
		
		Activity activity = (Activity) context;	
		AnimatingReminderLayout arl = (AnimatingReminderLayout) activity.findViewById(R.id.reminder_times);
		// The tapped row is found by matching its label text to the adapter's labels. Row 0 means
		// all year and row 1 means a fixed period.
		if (arl.getDone()){	
			OverlayListView olv = (OverlayListView) activity.findViewById(R.id.reminder_duration);
			TickResourceAdapter tra = (TickResourceAdapter) olv.getAdapter();
			String[] ticks = tra.getTicks();
			int select=0;
			ViewGroup row = (ViewGroup) v.getParent().getParent();
			TextView tv = (TextView) row.getChildAt(0);
			for (int i=0;i<ticks.length;i++){
				if (ticks[i].equals(tv.getText())){
					select=i;
				}
			}
			
			// Only a tick that was off changes the layout. Row 1 adds the date fields, keeping one
			// or two times, and row 0 removes them. For example, tapping row 1 in TWOTIME gives
			// TWOTIMEDATE.
			if (!v.getTag().equals("ontick")){	
				if (select==1){
					if (arl.getState()==AnimatingReminderLayout.TIME){
						arl.switchState(AnimatingReminderLayout.TIMEDATE);
					}else if (arl.getState()==AnimatingReminderLayout.TWOTIME){
						arl.switchState(AnimatingReminderLayout.TWOTIMEDATE);
					}
				}else{
					 if (arl.getState()==AnimatingReminderLayout.TIMEDATE){
						 arl.switchState(AnimatingReminderLayout.TIME);
					 }else if (arl.getState()==AnimatingReminderLayout.TWOTIMEDATE){
						 arl.switchState(AnimatingReminderLayout.TWOTIME);
					 }
				}
			} 
			
			// The adapter is rebuilt with the tapped row selected, so the two rows act as a single
			// choice.
			TickResourceAdapter rebuilt = new TickResourceAdapter(context,ticks);
			rebuilt.setWrap(true);
			rebuilt.setMultiSelect(false);
			rebuilt.setSelected(select);
			olv.setAdapter(rebuilt);
		}
	}
	public void reminderCommunicationTypeChange(View v){
		
		Activity activity = (Activity) context;	
		// Toggles the tapped channel in the adapter's selection array and rebuilds the list with
		// it.
		OverlayListView olv = (OverlayListView) activity.findViewById(R.id.reminder_communication_type);
			TickResourceAdapter tra = (TickResourceAdapter) olv.getAdapter();
			
			String[] ticks = tra.getTicks();
			boolean[] multiSelects = tra.getMultiSelected();
			ViewGroup row = (ViewGroup) v.getParent().getParent();
			TextView tv = (TextView) row.getChildAt(0);
			for (int i=0;i<ticks.length;i++){
				if (ticks[i].equals(tv.getText())){
					// Only the email row, index 0, also animates the email field: it collapses to
					// 0 height when unticked and opens to 35 dp when ticked.
					if (v.getTag().equals("ontick")){	
						multiSelects[i] = false;
						if (i==0){
							// While an email animation is running, a tap on the email row returns
							// before the list is rebuilt.
							if (animationDone){
								animationDone=false;
								final View email = activity.findViewById(R.id.reminder_email);
								ExpandMe em = new ExpandMe(email, 0,ViewGroup.LayoutParams.MATCH_PARENT);
								em.setDuration(1200);
								em.setAnimationListener(new Animation.AnimationListener(){
					   						@Override
					   						public void onAnimationStart(Animation animation) {}

					   						@Override
					   						public void onAnimationRepeat(Animation animation) {}

					   						@Override
					   						public void onAnimationEnd(Animation animation) {
					   							activity.findViewById(R.id.reminder_email).setVisibility(View.INVISIBLE);
					   							activity.findViewById(R.id.reminder_email).getLayoutParams().height=0;
					   							animationDone=true;
					   						}
					   					});
								email.startAnimation(em);
							}else{
								return;
							}
						}
					}else{
						
						if (i==0){
							if (animationDone){
								animationDone=false;
								final View email = activity.findViewById(R.id.reminder_email);
								// 35 dp converted to pixels is the open height of the email field,
								// which the end listener also sets.
								int normalHeight = AndroidUtils.convertToPix(activity,35);
								ExpandMe em = new ExpandMe(email, normalHeight,ViewGroup.LayoutParams.MATCH_PARENT);
								em.setDuration(1200);
								em.setAnimationListener(new Animation.AnimationListener(){
					   						@Override
					   						public void onAnimationStart(Animation animation) {}

					   						@Override
					   						public void onAnimationRepeat(Animation animation) {}

					   						@Override
					   						public void onAnimationEnd(Animation animation) {
					   							activity.findViewById(R.id.reminder_email).setVisibility(View.VISIBLE);
					   							activity.findViewById(R.id.reminder_email).getLayoutParams().height=normalHeight;
					   							animationDone=true;
					   						}
					   					});
								email.startAnimation(em);
							}else {return;
							}
						}				
						multiSelects[i] = true;
					}					
				}
			}
			
			// The list is rebuilt without wrapping and with multi-select, keeping the updated
			// flags.
			TickResourceAdapter rebuilt = new TickResourceAdapter(context,ticks);
			rebuilt.setWrap(false);
			rebuilt.setMultiSelect(true);
			rebuilt.setMultiSelcted(multiSelects);
			olv.setAdapter(rebuilt);
	}
	
	public void addMyReminder(View source){
		final MainActivity ma = (MainActivity) context;
		final ViewAnimator va = (ViewAnimator) ((Activity)context).findViewById(R.id.mainContent);
		
		TextView title = (TextView) ma.findViewById(R.id.reminder_title);
		// A non-empty title tag is the reminder id that presetReminderSwitch set, so the stored
		// reminder is reloaded and updated. Otherwise a new one is filled.
		Reminders r = (Reminders) DataFactory.getDataClass(DataFactory.Reminders, ma);
		if (!title.getTag().equals("")){
			r = (Reminders) r.loadWhereCondtion(r, context, null, null, ""+title.getTag(), null)[0];
		}
		
		OverlayListView communicationList = (OverlayListView) ma.findViewById(R.id.reminder_communication_type);
		TickResourceAdapter tra = (TickResourceAdapter) communicationList.getAdapter();
		boolean[] multiSelects = tra.getMultiSelected();
		
		// Indices follow the order of the communication list: inbox, calendar, push.
		r.setBlnEmail(multiSelects[0]);
		r.setBlnCalendar(multiSelects[1]);
		r.setBlnPush(multiSelects[2]);
		
		// reminder_options is hidden for presets that are not default presets, so the reminder is
		// marked as a preset reminder.
		if ((ma.findViewById(R.id.reminder_options)).getVisibility()==View.GONE){
			r.setBlnPreset(true);
		}
		
		AnimatingReminderLayout arl = (AnimatingReminderLayout)  ma.findViewById(R.id.reminder_times);
		TextView tv = (TextView) va.findViewById(R.id.next_treatment_date);
		// Each date field keeps its value in its tag as seconds. An untouched field gives an empty
		// or null tag.
		if (!TextUtils.isEmpty((String) tv.getTag())){
			r.setDtNext((String) tv.getTag());
		}
		
		// Times and dates are read from tags, including the hidden ones that presetReminderSwitch
		// kept unchanged, so they are stored again as they were.
		r.setDtTime((String) arl.getTime().getTag());
		r.setDtStart((String) arl.getStartDate().getTag());
		r.setDtEnd((String) arl.getEndDate().getTag());
		r.setDtTimeTwo((String) arl.getTimeTwo().getTag());
		r.setIntAnimationState(arl.getState());
		
		OverlayListView durationList = (OverlayListView)  ma.findViewById(R.id.reminder_duration);
		// The tag holds the code that setFrequency stored as a string.
		r.setIntFrequency(Integer.parseInt((String) durationList.getTag()));
		
		EditText multiplier = (EditText) ma.findViewById(R.id.reminder_frequency_multipler);
		// Multiplier, email, postcode and product are set only when filled in, so an edited
		// reminder keeps its stored values for empty fields.
		if (!TextUtils.isEmpty(multiplier.getText().toString())){
		   r.setIntFrequencyMultiplier(Integer.valueOf(multiplier.getText().toString()));
		}
		
		EditText email = (EditText) ma.findViewById(R.id.reminder_email);
		if (!TextUtils.isEmpty(email.getText().toString())){
			r.setStrEmail(email.getText().toString());
		}
		
		EditText postcode = (EditText) ma.findViewById(R.id.zip_code);
		if (!TextUtils.isEmpty(postcode.getText().toString())){
			r.setStrPostcode(postcode.getText().toString());
		}
		
		EditText product = (EditText) ma.findViewById(R.id.product_name);
		if (!TextUtils.isEmpty(product.getText().toString())){
			r.setStrProduct(product.getText().toString());
		}
		
		OverlayListView petSelector = (OverlayListView) ma.findViewById(R.id.reminder_pet_selector_list);
		PetToRemindersAdapter ptra = (PetToRemindersAdapter) petSelector.getAdapter();
		
		// The reminder gets exactly the pets currently in the selector's selected array.
		r.setIdPets(ptra.getAllSelectedPets());

		// The times are normalised before validation. An empty second time copies the first one.
		// Twice daily with two equal times becomes daily. Daily with a multiplier above 0 becomes
		// DAYS. For example, twice daily with both times "3600" is saved as daily.
		if (!TextUtils.isEmpty(r.getDtTime())){
			if (TextUtils.isEmpty(r.getDtTimeTwo())){
				r.setDtTimeTwo(r.getDtTime());
			}
			if ((r.getDtTime().equals(r.getDtTimeTwo()) || TextUtils.isEmpty(r.getDtTimeTwo())) && r.getIntFrequency()==Reminders.TWICE_DAILY){
				 r.setIntFrequency(Reminders.DAILY);
			}else if (r.getIntFrequency()==Reminders.DAILY && r.getIntFrequencyMultiplier()>0){
				r.setIntFrequency(Reminders.DAYS);
			}
		}

		// A valid reminder is posted at once and its request kept in swr. A new calendar reminder
		// goes to the activity's calendar step, and every other reminder goes straight to
		// submitReminderFinish.
		if (r.isValid()){
			// create web request
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpPost httppost = new HttpPost(WebRequestConfig.getStateURL(WebRequestConfig.ADD_REMINDER));
			
			List<NameValuePair> nameValuePairs = r.getPostRequestValues((BaseActivity)context);

			try{
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}catch (UnsupportedEncodingException e){}
			(new WebRequestTask()).execute(swr=new SimpleWebRequest(httppost,SimpleWebRequest.getWebConnection(httpParameters)));
			if (r.isBlnCalendar()){
				if (!r.isLoaded()){
					ma.addToCalendar(r,false);
				}else{
					submitReminderFinish(r);
				}
			}else{
				submitReminderFinish(r);
			}
		}else{
			// An invalid reminder stays on screen with the validation text. OK clears isClicked.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
			builder.setTitle(R.string.app_name);
			builder.setMessage(r.getIsValidMessage());
			builder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isClicked=false;
					}
			   } );
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	public void submitReminderFinish(final Reminders r){
		
		//start thread while web request thread is run
		final MainActivity ma = (MainActivity) context;
		// A worker thread waits for the request in swr and stores the result. It then returns to
		// the summary on the UI thread.
		Runnable run = new Runnable(  ) {
			public void run() {
				
				// Polls every 100 ms until the status leaves REQUEST_UNFINISHED. An interrupt is
				// ignored and polling goes on.
				if (swr.getStatus()==SimpleWebRequest.REQUEST_UNFINISHED){
					while(swr.getStatus()==SimpleWebRequest.REQUEST_UNFINISHED){
						try {
							Thread.sleep(100);
						}  catch (InterruptedException e){}
					}
				}
		    	final boolean finalFailed;
		    	boolean failed = false;
		    	// Success needs a response of digits only. It is checked for emptiness first
		    	// because isDigitsOnly is true for "". For example, "57" sets server id 57 and
		    	// saves locally, while "" or "error" counts as failed and nothing is saved.
		    	if (swr.getStatus()==SimpleWebRequest.REQUEST_SUCESSS){
		    		if (!swr.getResponse().equals("") && TextUtils.isDigitsOnly(swr.getResponse()) ){
						   r.setIntReminderID(Integer.parseInt(swr.getResponse()));
						   r.save();
		    		}else{
		    			failed=true;
		    		}
		    	}else{
		    		failed=true;
		    	}
		    	
		    	finalFailed=failed;
		    	
		    	// The result dialog is wrapped so changeViews runs it after the slide. It posts
		    	// itself to the UI thread and picks the saved or unsaved title and text.
		    	Callable<Object> call = new Callable<Object>(){
					public Object call() throws Exception {
						ma.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme));
									int saved =R.string.reminder_save;
								   	int savedDesc =R.string.saved_reminder_alert;
								    if (finalFailed){
								    	saved =R.string.unsave_reminder_alert_title;
									   	savedDesc =R.string.unsave_reminder_alert;
								    }
								    
									builder.setTitle(saved);
									builder.setMessage(savedDesc);
									builder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {					
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												isClicked=false;
											}
									   } );
									AlertDialog alert = builder.create();
									alert.show();
							}});
						return null;
					}

				};
				   // The return to the summary slides back. The switch starts from requestView,
				   // the view that began the request.
				   back=true;
				   ma.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						// Runs on the UI thread, where summarySwitch has to inflate. isClicked is
						// cleared here and again by the dialog's OK.
						switchView(requestView,R.layout.summary,summarySwitch(requestView),call);
						isClicked=false;
					}
				   });
		    }
		   };
		   (new Thread(run)).start();
	}
}
