package com.priveren.myvetprogram.webrequest;

import android.app.AlertDialog;
import android.app.Dialog;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class WebRequest extends SimpleWebRequest
{
	public static int REQUEST_UNFINISHED = 0;
	public static int REQUEST_SUCESSS = 1;
	public static int REQUEST_FAILED = 2;

	
	WebRequestMessage fail;
	WebRequestMessage success;
	String response;
	public int status;
	AlertDialog ad;
	
	Dialog dismissible;
	boolean dismiss;
	
	/**
	 * Main Constructor
	 * @param httppost
	 * @param httpclient
	 * @param fail
	 * @param success
	 * @param ad
	 */
	public WebRequest(HttpPost httppost, HttpClient httpclient, WebRequestMessage fail, WebRequestMessage success, AlertDialog ad)
	{
		// The base constructor keeps its own response and status, which getStatus and getResponse
		// read. message is the base field, so a message given by setMessage is shown.
		super(httppost, httpclient);
		setFail(fail);
		setSuccess(success);
		this.ad = ad;
		message = "";
		response="";
		 
		status = REQUEST_UNFINISHED;
		dismiss = false;
	}
	public WebRequest(HttpPost httppost, HttpClient httpclient, WebRequestMessage fail, WebRequestMessage success, AlertDialog ad, String message)
	{
		super(httppost, httpclient);
		setFail(fail);
		setSuccess(success);
		this.ad = ad;
		response="";
		this.message = message;
		// ad must be non-null here, because its message is set right away.
		ad.setMessage(this.message);
		status = REQUEST_UNFINISHED;
		dismiss = false;
	}
	public WebRequest(HttpPost httppost, HttpClient httpclient, WebRequestMessage fail, WebRequestMessage success, AlertDialog ad, Dialog dismissible)
	{
		super(httppost, httpclient);
		setFail(fail);
		setSuccess(success);
		this.ad = ad;
		message = "";
		response="";
		 
		status = REQUEST_UNFINISHED;
		dismiss = false;
		
		this.dismissible = dismissible;
		// Only this constructor sets dismissible, so only these requests close a dialog before the
		// result is shown.
		dismiss = true;
	}

	public WebRequestMessage getFail()
	{
		return fail;
	}

	public void setFail(WebRequestMessage fail)
	{
		this.fail = fail;
	}

	public WebRequestMessage getSuccess()
	{
		return success;
	}

	public void setSuccess(WebRequestMessage success)
	{
		this.success = success;
	}
	@Override
	public synchronized void sendResult()
	{
		WebRequestMessage myResult = success;
		// the task sets the status on the base class
		if(getStatus() == REQUEST_FAILED)
			myResult = fail;
		
		if(!message.equals(""))
		{
			// This changes the shared WebRequestMessage, so the text stays on it if the object is
			// used again.
			myResult.setDescription(message);
		}
		// The dismissible dialog is closed before the result dialog is shown.
		if(dismiss)
		dismissible.dismiss();
		ad.setTitle(myResult.getTitle());
		ad.setMessage(myResult.getDescription());

		ad.show();
	}
	
	

}
