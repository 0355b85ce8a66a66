package com.priveren.myvetprogram.webrequest;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds one POST and the client that runs it. Status starts at REQUEST_UNFINISHED and is set by
 * WebRequestTask after the call.
 */
public class SimpleWebRequest
{
	public static int REQUEST_UNFINISHED = 0;
	public static int REQUEST_SUCESSS = 1;
	public static int REQUEST_FAILED = 2;

	String response;
	String message;
	public int status;
	
	/**
	 * The webrequest
	 */
	HttpPost httppost;
	/**
	 * The connection to the web
	 */
	HttpClient httpclient;
	
	/**
	 * Main Constructor
	 * @param httppost
	 * @param httpclient
	 */
	public SimpleWebRequest(HttpPost httppost, HttpClient httpclient)
	{
		setHttppost(httppost);
		setHttpclient(httpclient);
		message = "";
		response="";
		 
		status = REQUEST_UNFINISHED;
	}
	public SimpleWebRequest(HttpPost httppost, HttpClient httpclient, String message)
	{
		setHttppost(httppost);
		setHttpclient(httpclient);
		response="";
		this.message = message;
		status = REQUEST_UNFINISHED;
	}
	public HttpPost getHttppost()
	{
		return httppost;
	}

	public void setHttppost(HttpPost httppost)
	{
		this.httppost = httppost;
	}
	
	/**
	 * Returns if the webrequest was a valid one
	 * @param response the input as a string
	 * @return boolean
	 */
	public boolean isValid(String response)
	{
		this.response = response;
		return !response.equals("false");
	}

	public HttpClient getHttpclient()
	{
		return httpclient;
	}

	public void setHttpclient(HttpClient httpclient)
	{
		this.httpclient = httpclient;
	}

	public synchronized int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
	
	public synchronized void setMessage(String message)
	{
		this.message = message;
	}
	
	public synchronized String getResponse()
	{
		return response;
	}
	/**
	 * Runs on the UI thread from WebRequestTask.onPostExecute. Here it does nothing, so a plain
	 * request reports nothing when it finishes.
	 */
	public synchronized void sendResult()
	{
		
	}
	
	/**
	 * Returns a http client from a set of http params using default timeouts
	 * @param params the http params to set the client up
	 * @return a constructed http client
	 */
	public static HttpClient getWebConnection(HttpParams params)
	{
		//set to the default
		return getWebConnection(params, 10000, 50000);
	}
	/**
	 * Returns a http client from a set of http params with custom timeouts
	 * @param params the http params to set the client up
	 * @param timeoutConnection the length of time to try and create the connection in ms
	 * @param timeoutSocket the length of time to try and establish the connection in ms
	 * @return a constructed http client
	 */
	public static HttpClient getWebConnection(HttpParams params, int timeoutConnection, int timeoutSocket)
	{
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		
		// Only https on 443 and http on 80 are registered, so other schemes cannot be opened by
		// this client.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		
		// This manager keeps a single connection, so one client should not serve overlapping
		// requests.
		SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
		
		HttpClient httpClient = new DefaultHttpClient(mgr, params);
		
		return httpClient;
		
		
	}

}
