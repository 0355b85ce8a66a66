/*
 * Maps the HOME and TANDC codes to the shared instance of the matching handler by calling its
 * static getHandler; any other code returns null.
 */
package com.priveren.myvetprogram.handler;

import android.content.Context;

public class HandlerFactory {
    public final static int HOME = 1, TANDC = 2;

    public static AbstractHandler getHandler(int handler, Context context) {
        AbstractHandler ah = null;
        switch (handler) {
            case HOME:
                ah = HomeHandler.getHandler(context);
                break;
            case TANDC:
                ah = TAndCHandler.getHandler(context);
                break;
        }
        return ah;
    }
}
