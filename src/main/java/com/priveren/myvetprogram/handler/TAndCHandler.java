/*
 * Handles clicks on the terms screen. getHandler keeps one static instance and binds it to the
 * latest context each time it is called. The home button and handleBack both clear isClicked and
 * call onBackPressed on that context.
 */
package com.priveren.myvetprogram.handler;

import android.content.Context;
import android.view.View;

import com.priveren.myvetprogram.R;
import com.priveren.myvetprogram.TAndCActivity;

public class TAndCHandler extends AbstractHandler {
    public  static boolean isClicked = false;

    public static TAndCHandler instance;
    TAndCHandler(Context context) {
        super(context);
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.header_home_button:
                handleBack();
                break;
            default:
                // A click on any other view only clears the flag.
                isClicked = false;
        }
    }

    @Override
    public void handleBack() {
        isClicked = false;
        // The stored context must be a TAndCActivity, or this cast throws ClassCastException.
        TAndCActivity tanc = (TAndCActivity) context;
        tanc.onBackPressed();
    }

    public static AbstractHandler getHandler(Context context) {
        if (instance == null) {
            instance = new TAndCHandler(context);
            isClicked = false;
        }
        // A new context clears isClicked before rebinding; back is reset on every call.
        if (!instance.context.equals(context))
            isClicked = false;
        instance.context = context;
        instance.back = false;
        return instance;
    }
}
