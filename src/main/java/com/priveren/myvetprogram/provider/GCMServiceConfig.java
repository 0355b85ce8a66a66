/*
 * Public, mutable static sender id for cloud messaging.
 */
package com.priveren.myvetprogram.provider;

public class GCMServiceConfig {
	public static String SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";
}
