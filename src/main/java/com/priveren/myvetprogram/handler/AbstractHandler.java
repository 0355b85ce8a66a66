/*
 * Base for screen click handlers. Subclasses implement handleClick and handleBack, and share the
 * context, a state, a footer state and a back flag; both states start at end.
 */
package com.priveren.myvetprogram.handler;

import android.content.Context;
import android.view.View;

public abstract class AbstractHandler {
    Context context;
    int state;
    int footerState;
    /**
     * Public, static and not final, so a new value here changes the starting state of every
     * handler built afterwards.
     */
    static public int end = 0;
    boolean back;

    AbstractHandler(Context context) {
        this.context = context;
        state = end;
        back = false;
        footerState = end;
    }

    void setState(int state) {
        this.state = state;
    }

    void setFooterState(int state) {
        this.footerState = state;
    }

    public abstract void handleClick(View v);

    public abstract void handleBack();

}
