/*
 * Settings for opening the provider's encrypted database, plus the public authority and debug
 * flag.
 */
package com.priveren.myvetprogram.provider;

public class DBProviderConfig {
    static final String DATABASE_NAME = "comfortis.db";
	static final String DATABASE_PASSWORD = "DATABASE_PASSWORD_PLACEHOLDER";
    /**
     * Raising this triggers OpenHelper.onUpgrade, which rebuilds every table.
     */
    static final int DATABASE_VERSION = 1;
    public static final String PROVIDER_AUTHORITY = "com.priveren.myvetprogram.provider.DBContentProvider"; 
    public static final boolean DEBUG_MODE = false;
}
