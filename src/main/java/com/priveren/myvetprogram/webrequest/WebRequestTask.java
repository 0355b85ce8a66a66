/*
 * Runs a request's POST off the UI thread and hands the result back to the request. doInBackground
 * executes the post with the request's own client, passes the body text to isValid, which stores
 * it as the response, and sets the status; onPostExecute then calls sendResult on the main thread.
 */
package com.priveren.myvetprogram.webrequest;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class WebRequestTask extends AsyncTask<SimpleWebRequest, Integer, SimpleWebRequest>
{
	
	@Override
	protected SimpleWebRequest doInBackground(SimpleWebRequest ... params)
	{
		 // Only the first request is used; any others passed to execute are ignored.
		 SimpleWebRequest myRequest = params[0];
			
			try {
				// Execute HTTP Post Request
				HttpResponse response = myRequest.getHttpclient().execute(myRequest.getHttppost());
				boolean isValid = myRequest.isValid(EntityUtils.toString(response.getEntity()));
		    	if (!isValid)
		    	{
		    		myRequest.setStatus(SimpleWebRequest.REQUEST_FAILED);
		    	}
		    	else
		    	{
		    		myRequest.setStatus(SimpleWebRequest.REQUEST_SUCESSS);
		    		
		    	}
				
		    	
			} catch (ClientProtocolException e) {
				myRequest.setStatus(SimpleWebRequest.REQUEST_FAILED);
				Log.e("Error",""+e.getMessage());
			} catch (IOException e) {
				myRequest.setStatus(SimpleWebRequest.REQUEST_FAILED);
				Log.e("Error",""+e.getMessage());
			} catch (Exception e) {
				// Any exception marks the request failed, so it never returns still UNFINISHED.
				myRequest.setStatus(SimpleWebRequest.REQUEST_FAILED);
				Log.e("Error",""+e.getMessage());
			}
			return myRequest;
		
	}
	
	
	
	
	@Override
	protected void onProgressUpdate(Integer ... process)
	{
		
		
	}

	
	@Override
	protected void onPostExecute(SimpleWebRequest myRequest)
	{
		
		myRequest.sendResult();
		
		
	}
}
