/*
 * Shows the splash screen while the top tips are fetched and stored, then opens MainActivity.
 * onCreate shrinks the header and footer text to one line and scales the background image to the
 * screen width. It then calls getTopTips, which sets requestedService and starts both the web
 * request and a thread that polls it. Last it calls tryToLoadMainActivity, whose thread waits at
 * least one second and then until that flag is cleared. The flag is set before that thread starts,
 * so the hand-over cannot find it false while the fetch is still running.
 */
package com.priveren.myvetprogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveren.myvetprogram.logic.AbstractDataClass;
import com.priveren.myvetprogram.logic.DataFactory;
import com.priveren.myvetprogram.utils.AndroidUtils;
import com.priveren.myvetprogram.webrequest.SimpleWebRequest;
import com.priveren.myvetprogram.webrequest.WebRequest;
import com.priveren.myvetprogram.webrequest.WebRequestMessage;
import com.priveren.myvetprogram.webrequest.WebRequestTask;
import com.priveren.myvetprogram.webrequest.XMLResultWebRequest;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SplashActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener{


	// volatile: the hand-over thread waits on requestedService, which the tips worker clears
	public static volatile boolean done = false, requestedService = false;
	/**
	 * The request most recently started by populateTableFromWebservice. The polling thread reads
	 * this field rather than a local, so a later call replaces the request it watches.
	 */
	XMLResultWebRequest xmlRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spash_screen);
		TextView text = (TextView) findViewById(R.id.splash_pet_footer);
		
		AndroidUtils.setFont(text, "FF_DIN_REGULAR.otf");
		// Before the first layout a TextView reports zero lines, so this loop may do nothing here.
		// onGlobalLayout keeps shrinking the text once the real line count is known.
		textToLines(text, 1);
		
		TextView header = (TextView)findViewById(R.id.splash_pet_header);
		AndroidUtils.setFont(header, "FF_DIN_BLACK.otf");
		textToLines(header, 1);
		
		ImageView image = (ImageView) findViewById(R.id.splash_pet_image);
		Bitmap bit = ((BitmapDrawable)getResources().getDrawable(R.drawable.dog_cat_background_spash)).getBitmap();
		// These listeners are registered before the first layout and never removed, so
		// onGlobalLayout also runs on every later layout pass of these views.
		text.getViewTreeObserver().addOnGlobalLayoutListener(this);
		header.getViewTreeObserver().addOnGlobalLayoutListener(this);
		image.setImageBitmap(AndroidUtils.ScaleBitmap(bit, getBitmapScalingFactor(image,bit)));
		getTopTips();
		this.tryToLoadMainActivity();
	}
	
	// make sure all text fits within its box,t his will make sure it will still look good on smaller phones
		public void textToLines(TextView tv, int i){
			
			// Each pass takes 4 px off the size and checks again until the text fits on one line,
			// for example 48 px text on two lines becomes 44 px.
			while(1 < tv.getLineCount()){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() - 4);
			}
		}
		
		private float getBitmapScalingFactor(ImageView imageView,Bitmap bitmap) {
			Display display = getWindowManager().getDefaultDisplay();
	    
			// Screen width divided by bitmap width, so the scaled image fills the width: a 540 px
			// wide bitmap on a 1080 px display gives 2.0.
			return ((float)display.getWidth() / bitmap.getWidth());
		}
	@Override
	public void onGlobalLayout(){
		TextView text = (TextView) findViewById(R.id.splash_pet_footer);
		TextView header = (TextView)findViewById(R.id.splash_pet_header);
		// Each text shrinks by only 4 px per call. The size change causes another layout and so
		// another call, until both texts fit on one line; after that this does nothing.
		if(1 < text.getLineCount())
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() - 4);
		if(1 < header.getLineCount())
			header.setTextSize(TypedValue.COMPLEX_UNIT_PX, header.getTextSize() - 4);
	}
	
	public void getTopTips(){
		// get top tips
		this.populateTableFromWebservice(DataFactory.TopTips, "cw_toptip", R.string.top_tips_url, false);
	}
	
	public void populateTableFromWebservice(final int dataClass, final String nodeName, int urlResourceID, final boolean nodeIsRoot){
		// Set before the request starts so that tryToLoadMainActivity waits for this fetch; only
		// the polling thread below clears it.
		requestedService = true;
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setTitle("Failed");
		alertDialog.setMessage("Failed");
		
		HttpParams httpParameters = new BasicHttpParams(); 
		// The connect timeout and the socket read timeout are both 10 seconds.
		int timeoutConnection = 10000; 
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000; 
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
		   SchemeRegistry schemeRegistry = new SchemeRegistry();
		   // https is mapped to port 443 and http to port 80, so the URL from the string resource
		   // may use either scheme.
		   schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	       schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		   SingleClientConnManager connectionManager = new SingleClientConnManager(httpParameters,schemeRegistry);
		   
		   HttpClient httpclient = new DefaultHttpClient(connectionManager,httpParameters);
		   HttpPost httppost = new HttpPost(getResources().getString(urlResourceID));

		    String successTitle="it worked", successMessage="",failTitle="Failed in URL",failMessage="Failed in URL"	;
			WebRequestMessage 
			success = new WebRequestMessage(successTitle,successMessage),
			fail = new WebRequestMessage(failTitle,failMessage);
			WebRequestTask wrt = new WebRequestTask();
			
			
			// The request is stored in xmlRequest as part of building this array, before the task
			// runs and before the polling thread starts, so the thread always finds the field set.
			wrt.execute(new SimpleWebRequest[]{xmlRequest = new XMLResultWebRequest(httppost,httpclient,fail, success, alertDialog)});
			
			Runnable r = new Runnable() {
				
				
				// the status is read once per poll, so the request's end is never missed between reads
				int status = WebRequest.REQUEST_UNFINISHED;

				@Override
				public void run() {
					
					// poll until the request finishes, parsing the response once it succeeded
					while(status==WebRequest.REQUEST_UNFINISHED){
						try {
							Thread.sleep(100);
							// Any status other than unfinished ends the loop after this pass,
							// whether it is success or failure; only success leads to parsing.
							status = xmlRequest.getStatus();
							if(status==WebRequest.REQUEST_SUCESSS){
								DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
								DocumentBuilder builder;
								Document dom = null;
								builder = dbf.newDocumentBuilder();
								// The response text is turned into ISO-8859-1 bytes and parsed as
								// XML from those bytes.
								dom = builder.parse(new ByteArrayInputStream( xmlRequest.getResponse().getBytes( "ISO-8859-1" ) ));
								Element root = dom.getDocumentElement();

								//the item being parsed
								AbstractDataClass adc = DataFactory.getDataClass(dataClass, SplashActivity.this);
								// Existing rows of this data class are removed before any new item
								// is saved, so a successful fetch replaces the table; on failure
								// nothing is deleted.
								adc.deleteAll();
								if(!nodeIsRoot){
									
									// populate from dom
									NodeList items = root.getElementsByTagName(nodeName);
									// getElementsByTagName matches nodeName at any depth under the
									// root. Each match gets a fresh data object, and only items
									// that report valid are saved, so an invalid item is skipped
									// without stopping the others.
									for (int i = 0 ; i < items.getLength() ; i++) {
										// each item in the list shows up at index i
										Node xmlItem = items.item(i);
										// creates the item from node in xml, then populates the table with it
										adc =  DataFactory.getDataClass(dataClass, SplashActivity.this);
										adc.populateFromNode(xmlItem);
										if(adc.isValid()){
											adc.save();
										}
										
									}
								}else{
									// When the root itself is the item, the whole document yields
									// at most one saved record.
									adc = DataFactory.getDataClass(dataClass, SplashActivity.this);
									adc.populateFromNode(root);
									if(adc.isValid()){
										adc.save();
									}
								}

							}
						}  catch (Exception e) {
							// An exception leaves status as it was last read. After a parse
							// failure the status is already success, so the loop ends; an
							// interrupted sleep before the read leaves it unfinished, so polling
							// continues.
							e.printStackTrace();
						
						}
					}
					// Cleared only after the loop ends, which lets the waiting hand-over thread go
					// on. afterPopulateFromWebservice then runs on this polling thread, not the UI
					// thread, and may still be running after MainActivity has started.
					requestedService = false;
					afterPopulateFromWebservice(dataClass);
				}
			};
			
			Thread thread = new Thread(r);
			thread.start();
	}
	
	// function that gets called when webservice population is complete so that subclasses can use it
	public void afterPopulateFromWebservice(int dataClass){
		
	}
	
	
	/**
	 * Holds the activity for the Runnable below, because inside it this refers to the Runnable.
	 */
	final SplashActivity activity = this;
	void tryToLoadMainActivity(){
		
		Runnable r  = new Runnable(){
			
			@Override
			public void run(){
				
				try {
					// Keeps the splash up for at least one second even if no request is pending.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// loop until all other requests of this activity are completed (such as top tips, or anything else)
				while(requestedService){
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				
				// Started from this background thread once the wait ends; finish removes the
				// splash so that Back does not return to it.
				Intent i = new Intent(activity, MainActivity.class);
				startActivity(i);
				finish();
			}
		};
		new Thread(r).start();
	}

}
