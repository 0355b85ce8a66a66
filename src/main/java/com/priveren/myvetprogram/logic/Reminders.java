/*
 * Holds one reminder as a data record. init maps each stored field name to a kind from
 * AbstractDataClass, and isValid checks user input. The rest shows the reminder as a list row,
 * builds an iCalendar recurrence rule from its frequency and dates, and flattens its values into
 * name/value pairs for a POST request. Pets live in two forms, the idPets array and the strPet
 * string: save writes the array into the string first, and generatePets rebuilds the array from
 * the string, which getTripleView does before it reads idPets. setGlobalLayout hooks the activity
 * to layout passes, and globalLayout shrinks wrapping frequency labels by one pixel per call.
 */
package com.priveren.myvetprogram.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveren.myvetprogram.BaseActivity;
import com.priveren.myvetprogram.MainActivity;
import com.priveren.myvetprogram.R;
import com.priveren.myvetprogram.handler.HandlerFactory;
import com.priveren.myvetprogram.handler.HomeHandler;
import com.priveren.myvetprogram.utils.AndroidUtils;
import com.priveren.myvetprogram.views.GreyOutLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Reminders extends AbstractDataClass {
  /**
   * Frequency codes kept in intFrequency; getRRuleForCalendar turns them into FREQ values, and
   * NONE adds no FREQ part.
   */
  public final static int NONE = 0;
  public final static int TWICE_DAILY = 1;
  public final static int DAILY = 2;
  public final static int DAYS = 3;
  public final static int MONTHLY = 4;
  public final static int YEARLY = 5;
  
  int idReminder;
  boolean blnCalendar;
  boolean blnEmail;
  boolean blnPreset;
  boolean blnPush;
  /**
   * getRRuleForCalendar parses dtStart and dtEnd as seconds since the epoch, so they must hold
   * digit strings whenever dtEnd is non-empty and differs from dtStart.
   */
  String dtEnd;
  String dtNext;
  String dtStart;
  String dtTime;
  String dtTimeTwo;
  int intFrequency;
  /**
   * A value above zero becomes the rule's INTERVAL; zero leaves the interval out.
   */
  int intFrequencyMultiplier;
  int intAnimationState;
  String strEmail;
  int intReminderID;
  String strPostcode;
  String strProduct;
  /**
   * Serialized form of idPets, made by getForignString and read back by generatePets.
   */
  String strPet;
  Pets[] idPets;
  /**
   * Created anew by each getPostRequestValues call; checkAndAddValue appends to it, so it is only
   * usable after that call has started.
   */
  List<NameValuePair> nameValuePairs;
  Map<String, Integer> fields;
  
  
  /**
   * Defaults are monthly, no interval, calendar, email and push all on, no pets, and empty rather
   * than null strings, so getRRuleForCalendar can call equals on dtStart.
   */
  public Reminders(Context context) {
    super(context);

    intFrequency = MONTHLY;
    intFrequencyMultiplier = 0;

    intAnimationState = 0;
    
    blnCalendar = true;
    blnEmail = true;
    blnPreset = false;
    blnPush = true;
    dtTime="";
    dtTimeTwo="";
    dtStart="";
    dtEnd="";
    dtNext="";
    strEmail="";
    strPostcode="";
    strProduct="";
    intReminderID = 0;
    strPet = "";
    idPets = new Pets[0];
  }
  
  /**
   * Stores every argument as given; nothing here derives the pet string from the pet array or the
   * reverse.
   */
  public Reminders(Context context, int idReminders, boolean calendar, boolean email, boolean preset, boolean push,
                       String end, String next, String start, String time, String timeTwo, int frequency, int frequencyMultiplier,
                       String mail, int reminderId, String postcode, String product, String pets, Pets[] petArray, int animationState) {

    super(context);
    idReminder = idReminders;
    blnCalendar = calendar;
    blnEmail = email;
    blnPreset = preset;
    blnPush = push;
    dtEnd = end;
    dtNext = next;
    dtStart = start;
    dtTime = time;
    dtTimeTwo = timeTwo;
    intFrequency = frequency;
    intFrequencyMultiplier = frequencyMultiplier;
    strEmail = mail;
    intReminderID = reminderId;
    strPostcode = postcode;
    strProduct = product;
    strPet = pets;
    idPets = petArray;
    intAnimationState = animationState;
  }
  
  public Map<String, Integer> getFields() {
    return fields;
  }
  
  /**
   * The map names strPet but not idPets, so pets reach it only through the string, which is why
   * save refreshes strPet first.
   */
  void init() {
    fields = new HashMap<String, Integer>();
    
    fields.put("idReminder", AbstractDataClass.Key);
    
    fields.put("blnCalendar", AbstractDataClass.Boolean);
    fields.put("blnEmail", AbstractDataClass.Boolean);
    
    fields.put("blnPreset", AbstractDataClass.Boolean);
    fields.put("blnPush", AbstractDataClass.Boolean);
    
    fields.put("dtEnd", AbstractDataClass.Date);
    fields.put("dtNext", AbstractDataClass.Date);
    fields.put("dtStart", AbstractDataClass.Date);
    fields.put("dtTime", AbstractDataClass.Date);
    fields.put("dtTimeTwo", AbstractDataClass.Date);
    
    fields.put("intFrequency", AbstractDataClass.Int);
    fields.put("intFrequencyMultiplier", AbstractDataClass.Int);
    
    fields.put("intAnimationState", AbstractDataClass.Int);
    
    fields.put("strEmail", AbstractDataClass.String);
    fields.put("intReminderID", AbstractDataClass.Int);
    fields.put("strPostcode", AbstractDataClass.String);
    fields.put("strProduct", AbstractDataClass.String);
    fields.put("strPet", AbstractDataClass.String);
  }
  
  /**
   * Checks run in order and only the first failure sets validMessage; a reminder with no pets and
   * no product reports only the pets error. The result is false whenever validMessage is
   * non-empty.
   */
  public boolean isValid() {
    boolean valid = true;
    if(getIdPets().length < 1) {
      validMessage = context.getResources().getString(R.string.error_reminder_pets);
    } else if(TextUtils.isEmpty(getStrProduct())) {
      validMessage = context.getResources().getString(R.string.error_reminder_product);
    } else if(TextUtils.isEmpty(getDtTime())) {
      validMessage = context.getResources().getString(R.string.error_reminder_time);
    } else if((TextUtils.isEmpty(getStrEmail()) || !Patterns.EMAIL_ADDRESS.matcher(getStrEmail()).matches()) && isBlnEmail()) {
      validMessage = context.getResources().getString(R.string.error_reminder_email);
    } else if(TextUtils.isEmpty(getDtNext())) {
      validMessage = context.getResources().getString(R.string.error_reminder_next_treatment);
    } else if(!AndroidUtils.isNetworkConnected(context)){
      validMessage = context.getResources().getString(R.string.error_connection);
    }
    if(!TextUtils.isEmpty(validMessage)) {
      valid = false;
    }
    return valid;
  }

  public int getidReminder() {
    return idReminder;
  }

  public void setidReminder(int idReminder) {
    this.idReminder = idReminder;
  }

  public boolean isBlnCalendar() {
    return blnCalendar;
  }

  public void setBlnCalendar(boolean blnCalendar) {
    this.blnCalendar = blnCalendar;
  }

  public boolean isBlnEmail() {
    return blnEmail;
  }

  public void setBlnEmail(boolean blnEmail) {
    this.blnEmail = blnEmail;
  }

  public boolean isBlnPreset() {
    return blnPreset;
  }

  public void setBlnPreset(boolean blnPreset) {
    this.blnPreset = blnPreset;
  }

  public boolean isBlnPush() {
    return blnPush;
  }

  public void setBlnPush(boolean blnPush) {
    this.blnPush = blnPush;
  }

  public String getDtEnd() {
    return dtEnd;
  }

  public void setDtEnd(String dtEnd) {
    this.dtEnd = dtEnd;
  }

  public String getDtNext() {
    return dtNext;
  }

  public void setDtNext(String dtNext) {
    this.dtNext = dtNext;
  }

  public String getDtStart() {
    return dtStart;
  }

  public void setDtStart(String dtStart) {
    this.dtStart = dtStart;
  }

  public String getDtTime() {
    return dtTime;
  }

  public void setDtTime(String dtTime) {
    this.dtTime = dtTime;
  }
  

  public String getDtTimeTwo() {
    return dtTimeTwo;
  }

  public void setDtTimeTwo(String dtTimeTwo) {
    this.dtTimeTwo = dtTimeTwo;
  }

  public int getIntFrequency() {
    return intFrequency;
  }

  public void setIntFrequency(int intFrequency) {
    this.intFrequency = intFrequency;
  }

  public int getIntFrequencyMultiplier() {
    return intFrequencyMultiplier;
  }

  public void setIntFrequencyMultiplier(int intFrequencyMultiplier) {
    this.intFrequencyMultiplier = intFrequencyMultiplier;
  }

  public int getIntAnimationState() {
    return intAnimationState;
  }

  public void setIntAnimationState(int intAnimationState) {
    this.intAnimationState = intAnimationState;
  }

  public String getStrEmail() {
    return strEmail;
  }
  
  public void setStrEmail(String strEmail) {
    this.strEmail = strEmail;
  }

  public int getIntReminderID() {
    return intReminderID;
  }

  public void setIntReminderID(int intReminderID) {
    this.intReminderID = intReminderID;
  }

  public String getStrPostcode() {
    return strPostcode;
  }

  public void setStrPostcode(String strPostcode) {
    this.strPostcode = strPostcode;
  }

  public String getStrProduct() {
    return strProduct;
  }

  public void setStrProduct(String strProduct) {
    this.strProduct = strProduct;
  }

  public Pets[] getIdPets() {
    return idPets;
  }

  public void setIdPets(Pets[] idPets) {
    this.idPets = idPets;
  }

  public void setFields(Map<String, Integer> fields) {
    this.fields = fields;
  }
  
  /**
   * Serializes the given array into strPet through getForignString; idPets itself is left
   * unchanged.
   */
  public void setStrPets(Pets[] pets) {
    strPet = getForignString(pets);
  }
  
  /**
   * Rebuilds idPets from strPet with getForignArray and casts each entry to Pets; when strPet is
   * null, idPets keeps its current value.
   */
  public void generatePets() {
    if(strPet!=null){
      AbstractDataClass[] generatedPets = getForignArray(DataFactory.Pets, strPet, context);
    idPets = new Pets[generatedPets.length];
    for (int i = 0;i < idPets.length;i++){
      idPets[i] = (Pets)generatedPets[i];
    }
    } 
  }
  
  /**
   * Child 0 of the inflated row is the thumbnail, child 1 the product text and child 2 the delete
   * icon. With an empty product the row is made not clickable and gets no listeners. Otherwise the
   * icon deletes this reminder through HomeHandler, and a row click opens the reminder layout
   * unless GreyOutLinearLayout.clickedAll is set.
   */
  public ViewGroup getTripleView() {
    // Inside the anonymous listeners this would name the listener, so the reminder is captured
    // here for them.
    final Reminders reminders = this;
    final GreyOutLinearLayout vg = (GreyOutLinearLayout)LayoutInflater.from(context).inflate(R.layout.triple_menu_item, null);
    vg.setDeactiveAll(true);
    ((TextView) vg.getChildAt(1)).setText(getStrProduct());
    
    if (getStrProduct().equals("")) {
      vg.setNotClickable(true);
    } else { 
      ImageView deleteImage = (ImageView) vg.getChildAt(2);
      deleteImage.setVisibility(View.VISIBLE);
      deleteImage.setOnClickListener(new View.OnClickListener() {      
        @Override
        public void onClick(View v) {
          HomeHandler hh = (HomeHandler) HandlerFactory.getHandler(HandlerFactory.HOME, context);
          hh.deleteMyReminder(reminders);
        }
      });

      vg.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!GreyOutLinearLayout.clickedAll) {
            ((GreyOutLinearLayout)v).onClick(v);
            HomeHandler hh = (HomeHandler) HandlerFactory.getHandler(HandlerFactory.HOME, context);
            hh.switchView(v, R.layout.reminder, hh.reminderSwitch(v, reminders));
          }
        }
      });
    }
    
    // Runs before the loop so the thumbnail comes from the pets stored in strPet.
    generatePets();
    // Only the first pet with a non-empty thumbnail path is shown; with pets A (no path), B and C,
    // B's image is used and C is skipped.
    boolean imageFound = false;
    for (int i = 0; i < idPets.length; i++) {
      if (!imageFound && !idPets[i].getObjThumbnailImage().equals("")) {
        ImageView iv = (ImageView) vg.getChildAt(0);
        iv.setImageDrawable(Drawable.createFromPath(idPets[i].getObjThumbnailImage()));
        iv.setVisibility(View.VISIBLE);
        imageFound = true;
      }
    }
    return vg;
  }
  
  @SuppressLint("SimpleDateFormat")
  public String getRRuleForCalendar() {
    String rRule = "";
    switch (getIntFrequency()) {
      case TWICE_DAILY:
        rRule+="FREQ=DAILY";
        break;
      case DAILY:
        rRule+="FREQ=DAILY";
        break;
      case DAYS:
        rRule+="FREQ=DAILY";
        break;
      case MONTHLY:
        rRule+="FREQ=MONTHLY";
        break;
      case YEARLY:
        rRule+="FREQ=YEARLY";
        break;
      default:
        break;
    }
    // DAYS with multiplier 3 gives "FREQ=DAILY;INTERVAL=3", every third day.
    if (getIntFrequencyMultiplier() > 0) {
      rRule+=";INTERVAL="+getIntFrequencyMultiplier() ;
    }
    // Equal strings, including two empty ones, give COUNT=1 without parsing. A start after the end
    // also yields a single occurrence. With no end date the rule has no end.
    if (getDtStart().equals(getDtEnd()) || (!TextUtils.isEmpty(getDtEnd()) && Long.parseLong(getDtStart()) > Long.parseLong(getDtEnd()))) {
      rRule+=";COUNT=1";
    }
    else if (!TextUtils.isEmpty(getDtEnd())) {
      Calendar end = Calendar.getInstance();
      // dtEnd is in seconds and Calendar takes milliseconds, hence the factor 1000.
      end.setTimeInMillis(Long.parseLong(getDtEnd()) * 1000);
      // UNTIL is the last second of the end day in the device time zone, written in UTC, so the
      // end day's occurrences are kept.
      end.set(Calendar.HOUR_OF_DAY, 23);
      end.set(Calendar.MINUTE, 59);
      end.set(Calendar.SECOND, 59);
      // Only the letter Z is printed by the pattern, so the formatter's zone must be set to UTC
      // for the text to match it. An end set to 23:59:59 in a zone one hour ahead of UTC is
      // written as 225959Z on the same day.
      SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
      utc.setTimeZone(TimeZone.getTimeZone("UTC"));
      rRule+=";UNTIL="+utc.format(end.getTime());
    }
    return rRule;
  }
  
  /**
   * Pet changes made through setIdPets reach the stored string only here, before the base save
   * runs.
   */
  public boolean save() {
    setStrPets(idPets);
    return super.save();
  }
  
  /**
   * Strings pass through checkAndAddValue, which drops empty ones, while ints are always sent,
   * since 0 becomes "0". The current time, device id and the three flags are added
   * unconditionally, the flags as "1" or "0". The capacity of 2 is only a starting size.
   */
  public List<NameValuePair> getPostRequestValues(BaseActivity ba) {
    nameValuePairs = new ArrayList<NameValuePair>(2);
    checkAndAddValue("dtEnd", dtEnd);
    checkAndAddValue("dtNext", dtNext);
    checkAndAddValue("strEmail", strEmail);
    checkAndAddValue("strPostcode", strPostcode);
    checkAndAddValue("strProduct", strProduct);
    checkAndAddValue("dtStart", dtStart);
    checkAndAddValue("dtTime", dtTime);
    checkAndAddValue("dtTimeTwo", dtTimeTwo);
    checkAndAddValue("intFrequency", intFrequency);
    checkAndAddValue("intFrequencyMultiplier", intFrequencyMultiplier);
    // The request key is spelled intReminderId, not the field name intReminderID.
    checkAndAddValue("intReminderId", intReminderID);
    checkAndAddValue("strToken", ba.getPush());
    // Sends the joined pet names from getPetNameString, not the serialized strPet.
    checkAndAddValue("strPets", getPetNameString());
    checkAndAddValue("strLanguage", context.getResources().getString(R.string.locale));
    
    // Current time in whole seconds, the same unit as dtStart and dtEnd.
    nameValuePairs.add(new BasicNameValuePair("dtCurrent", java.lang.String.valueOf(GregorianCalendar.getInstance().getTimeInMillis() / 1000)));
    nameValuePairs.add(new BasicNameValuePair("strDeviceId", AndroidUtils.getUUIDString(context)));
    nameValuePairs.add(new BasicNameValuePair("blnCalendar", booleanToString(blnCalendar)));
    nameValuePairs.add(new BasicNameValuePair("blnEmail", booleanToString(blnEmail)));
    nameValuePairs.add(new BasicNameValuePair("blnPush", booleanToString(blnPush)));
    
    return nameValuePairs;
  }
  
  /**
   * Adds a pair only when value is non-null and its string form is non-empty. It fails with a
   * NullPointerException if nameValuePairs has not been created by getPostRequestValues.
   */
  public void checkAndAddValue(String field, Object value) {
    String getStringFromValue = "";
    if (value != null) {
      getStringFromValue = java.lang.String.valueOf(value);
      if (!TextUtils.isEmpty(getStringFromValue)) {
        nameValuePairs.add(new BasicNameValuePair(field, getStringFromValue));
      }
    }
  }
  
  /**
   * Joins each pet's toString with commas, so pets A and B give "A,B"; no pets give an empty
   * string.
   */
  public String getPetNameString() {
    String string = "";
    String[] petNames = new String[idPets.length];
    for (int i = 0; i < idPets.length; i++) {
      petNames[i] = idPets[i].toString();
    }
    if (petNames.length > 0) {
      string = TextUtils.join(",", petNames);
    }
    return string;
  }
  public String booleanToString(boolean b) {
    String value = "1";
    if (!b) {
      value = "0";
    }
    return value;
  }
  
  /**
   * context must be a MainActivity, since it is cast to one. The activity is registered as a
   * global layout listener on every TextView child of both frequency rows.
   */
  public void setGlobalLayout() {
    MainActivity ma = (MainActivity) context;
    ViewGroup vg = (ViewGroup)ma.findViewById(R.id.reminder_frequency_line1);
    for (int i=0;i < vg.getChildCount() ;i++ ) {
      if (vg.getChildAt(i) instanceof TextView) {
        TextView tv = (TextView) vg.getChildAt(i);
        tv.getViewTreeObserver().addOnGlobalLayoutListener(ma);
      }
    }
    vg = (ViewGroup)ma.findViewById(R.id.reminder_frequency_line2);
    for (int i=0;i < vg.getChildCount() ;i++ ) {
      if (vg.getChildAt(i) instanceof TextView) {
        TextView tv = (TextView) vg.getChildAt(i);
        tv.getViewTreeObserver().addOnGlobalLayoutListener(ma);
      }
    }
  }
  
  /**
   * Each call lowers the text size by one pixel for labels in the first row that run past two
   * lines and labels in the second row that run past one. A 30px label wrapping to three lines
   * becomes 29px after one call, so repeated layout passes shrink it step by step.
   */
  public void globalLayout() {
    BaseActivity ba = (BaseActivity) context;
    ViewGroup vg = (ViewGroup)ba.findViewById(R.id.reminder_frequency_line1);
    for (int i=0;i < vg.getChildCount() ;i++ ) {
      if (vg.getChildAt(i) instanceof TextView) {
        TextView tv = (TextView) vg.getChildAt(i);
        if (tv.getLineCount() > 2) {
          tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize()-1);
        }
      }
    }
    vg = (ViewGroup)ba.findViewById(R.id.reminder_frequency_line2);
    for (int i=0;i < vg.getChildCount() ;i++ ) {
      if (vg.getChildAt(i) instanceof TextView) {
        TextView tv = (TextView) vg.getChildAt(i);
        if (tv.getLineCount() > 1) {
          tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize()-1);
        }
      }
    }
  }
}
