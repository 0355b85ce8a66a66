/*
 * Builds endpoint addresses by joining a base address, picked by a static environment selector,
 * with an action name such as REGISTER. The selector starts at URL_LIVE, and setState changes it
 * for every later call by any caller because it is static.
 */
package com.priveren.myvetprogram.webrequest;

public class WebRequestConfig
{

	public static final int URL_DEV = 0;
	public static final int URL_QA = 1;
	public static final int URL_LIVE = 2;
	public static final int URL_QA2 = 3;
	public static final int URL_DEV2 = 4;

	public static final String ADD_REMINDER = "AddReminder";
	public static final String DELETE_REMINDER = "DeleteReminder";
	public static final String GLOBALSETTINGS = "DeviceSettings";
	public static final String REGISTER = "RegisterDevice";

	private static int state = URL_LIVE;

	public static String getStateURL(String strAction)
	{

		// A state matching no case leaves this empty, so getStateURL returns "" rather than
		// failing.
		String url = "";

		switch (state) {
		case URL_DEV: {
			url = "http://dev1.service.example/APNS/"
					+ strAction;
		}
			break;

		case URL_DEV2: {
			url = "https://dev2.service.example/APNS/"
					+ strAction;
		}
			break;

		case URL_QA: {
			url = "http://qa1.service.example/APNS/"
					+ strAction;
		}
			break;

		case URL_QA2: {
			url = "https://qa2.service.example/APNS/"
					+ strAction;
		}
			break;

		case URL_LIVE: {
			url = "https://live.service.example/APNS/"
					+ strAction;
		}
			break;

		}

		return url;
	}

	public static void setState(int state)
	{
		WebRequestConfig.state = state;
	}
}
