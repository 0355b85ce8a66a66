/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.priveren.myvetprogram;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.priveren.myvetprogram.permission.C2D_MESSAGE";
    }
}
