/*
 * Stores the email and push notification choices as a data record. init registers the key and both
 * flags with their kinds, isValid accepts every state, and the Post methods render each flag as
 * "1" or "0" for request values.
 */
package com.priveren.myvetprogram.logic;

import android.content.Context;

import java.util.HashMap;

public class Settings extends AbstractDataClass {
  int idSetting;
  boolean blnEmail;
  boolean blnPush;
  
  /**
   * A new record starts with both email and push notifications on.
   */
  public Settings(Context context) {
    super(context);
    blnEmail = true;
    blnPush = true;
  }
  
  /**
   * The Boolean arguments are unboxed on assignment, so a null email or push throws a
   * NullPointerException.
   */
  public Settings(Context context, int id, Boolean email, Boolean push) {
    super(context);
    
    idSetting = id;
    blnEmail = email;
    blnPush = push;
  }

  void init() {
    fields = new HashMap<String, Integer>();
    
    fields.put("idSetting", AbstractDataClass.Key);
    fields.put("blnEmail", AbstractDataClass.Boolean);
    fields.put("blnPush", AbstractDataClass.Boolean);
  }
  
  public boolean isValid() {
    return true;
  }

  public int getIdSetting() {
    return idSetting;
  }

  public void setIdSetting(int idSetting) {
    this.idSetting = idSetting;
  }

  public boolean isBlnEmail() {
    return blnEmail;
  }

  public String isBlnEmailPost() {
    return isBlnEmail() ? "1":"0";
  }

  public void setBlnEmail(boolean blnEmail) {
    this.blnEmail = blnEmail;
  }

  public boolean isBlnPush() {
    return blnPush;
  }

  public String isBlnPushPost() {
    return isBlnPush() ? "1":"0";
  }

  public void setBlnPush(boolean blnPush) {
    this.blnPush = blnPush;
  }
}
