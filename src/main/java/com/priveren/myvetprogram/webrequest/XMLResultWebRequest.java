/*
 * Reports a request whose raw response text becomes the success description. sendResult copies the
 * stored response into the success message, then picks success or fail by status. It shows the
 * dialog only when outputRequest is true; both constructors set it false, and nothing in this
 * class sets it true.
 */
package com.priveren.myvetprogram.webrequest;

import android.app.AlertDialog;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class XMLResultWebRequest extends WebRequest
{
	boolean outputRequest;
	
	/**
	 * Main Constructor
	 * @param httppost
	 * @param httpclient
	 * @param fail
	 * @param success
	 * @param ad
	 */
	public XMLResultWebRequest(HttpPost httppost, HttpClient httpclient, WebRequestMessage fail, WebRequestMessage success, AlertDialog ad)
	{
		super(httppost, httpclient, fail, success, ad);
		outputRequest = false;

	}
	public XMLResultWebRequest(HttpPost httppost, HttpClient httpclient, WebRequestMessage fail, WebRequestMessage success, AlertDialog ad, String message)
	{
		super(httppost, httpclient, fail, success, ad, message);
		outputRequest = false;
	}

	@Override
	public void sendResult()
	{
		WebRequestMessage myResult = success;
		// the task stores the response and status on the base class
		success.setDescription(getResponse());
		if(getStatus() == WebRequest.REQUEST_FAILED)
			myResult = fail;

		if(outputRequest)
		{
			// A non-empty message, from construction or setMessage, replaces the chosen
			// description, response text included.
			if(!message.equals(""))
			{
				myResult.setDescription(message);
			}
			ad.setTitle(myResult.getTitle());
			ad.setMessage(myResult.getDescription());

			ad.show();			
		}
		
	}

}
