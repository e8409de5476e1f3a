/*
 * Shows the splash layout, downloads a station XML document on a background task, and starts a
 * timer thread that waits two seconds and then starts BassService and HomeActivityNew. When a
 * document arrives, ParseXML copies chosen tag texts into static fields of information. When no
 * stream comes back, erisim_sorunu shows an error and ends the process. The timer does not wait
 * for the download or the parsing.
 */
package com.zalnorix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.constant.information;
import app.radioservice.BassService;

import com.caldevex.radyocu.R;

import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SplashActivity extends Activity {

	private String LOG_TAG = "XML";
	private int UpdateFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// doInBackground runs off the main thread and onPostExecute runs back on it, so ParseXML
		// and erisim_sorunu run on the UI thread.
		new GetXMLFromServer().execute();
		
		Thread timer = new Thread(){
			public void run(){
				try{
					sleep(2000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}finally{
					// The finally block runs whether the sleep completes or is interrupted, so the
					// service and home screen start in both cases.
					Intent openMainActivity = new Intent(getApplicationContext(), HomeActivityNew.class);

					startService(new Intent(SplashActivity.this, BassService.class));

					startActivity(openMainActivity);
					// Finishing removes the splash screen from the back stack.
					finish();
				}
			}
		};
		timer.start();
	}





	/**
	 * The empty body swallows back presses so the user cannot leave during the wait.
	 */
	@Override 
	public void onBackPressed(){}

	
	
	public void ParseXML(String xml_data)
	{		
		
		// Every tag except name is ignored unless this flag is set. A name whose text equals
		// app_name sets it, and the next url tag clears it. For example, with entries name A, url
		// x, name app_name, url y, only y is stored.
		boolean firstEntryFlag = false;

		try 
		{

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml_data));
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{

					String XML_Tag = xpp.getName();

					if (XML_Tag.equals("name")){

						// Advances to the tag's text. If the element is empty, the event is
						// END_TAG and nothing is stored. The loop's own next() then moves past the
						// text.
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT){
							String Name = xpp.getText();
							if(Name.equals(getResources().getString(R.string.app_name))){
								firstEntryFlag = true;
								Log.d(LOG_TAG, "Name:                  " + Name);
							}
						}
					}else if (XML_Tag.equals("faceurl") && firstEntryFlag) {
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT){
							String face_url = xpp.getText();
							information.Facebook_URL = face_url.trim();
							Log.d(LOG_TAG, "Facebook URL:          " + face_url);
						}
					}else if (XML_Tag.equals("twitter_url") && firstEntryFlag) {
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT){
							String twitter_url = xpp.getText();
							information.Twitter_URL = twitter_url.trim();
							Log.d(LOG_TAG, "Twitter URL:           " + twitter_url);
						}
					}else if (XML_Tag.equals("instagram_url") && firstEntryFlag) {
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT){
							String instagram_url = xpp.getText();
							information.Instagram_URL = instagram_url.trim();
							Log.d(LOG_TAG, "Instagram URL:         " + instagram_url);
						}
					}

					else if (XML_Tag.equals("admob_id") && firstEntryFlag) {
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT){
							String admob_id = xpp.getText();
							information.Admob_ID = admob_id.trim();
							Log.d(LOG_TAG, "Admob ID:              " + admob_id);
						}
					}
					
					else if (XML_Tag.equals("admob_is") && firstEntryFlag) {
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT){
							String admob_is = xpp.getText();
							information.Admob_interstitial = admob_is.trim();
							Log.d(LOG_TAG, "Admob Interstaller:              " + admob_is);
						}
					}


					else if (XML_Tag.equals("about_url") && firstEntryFlag) {
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT){
							String about_url = xpp.getText();
							information.About_URL = about_url.trim();
							Log.d(LOG_TAG, "Hakk\u0131nda URL:          " + about_url);
						}
					}

					else if (XML_Tag.equals("play_url") && firstEntryFlag) {
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT){
							String play_url = xpp.getText();
							information.Playstore_Url = play_url.trim();
							Log.d(LOG_TAG, "Google Play Store URL: " + play_url);
						}
					}

					else if (XML_Tag.equals("reklam") && firstEntryFlag) {
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT){
							String reklam = xpp.getText();
							information.admob_status = reklam.trim();
							Log.d(LOG_TAG, "Reklam:                " + reklam);
						}
					}

					else if (XML_Tag.equals("url") && firstEntryFlag) {
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT){
							String stream_url = xpp.getText();
							Log.d(LOG_TAG, "Yay\u0131n URL:             " + stream_url);
							information.Song_Url = stream_url.trim();
							// Ends the matching entry, so tags in later entries are skipped until
							// another name matches.
							firstEntryFlag = false;
						}
					}



				}
				eventType = xpp.next();
			} // while 

		}catch (Exception e){
			// Any exception stops the loop. Fields assigned before the failure keep their new
			// values.
			Log.d(LOG_TAG, "Hata ParseXML()", e);
		}

	}
	
	
	public void erisim_sorunu(){

		Toast.makeText(this, R.string.xml_server_error, Toast.LENGTH_LONG).show();
		Handler handler = new Handler();
		// The 1000 ms delay gives the toast a moment to be posted before the process is killed.
		handler.postDelayed(new Runnable() {
			public void run() {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 1000);

		onDestroy();
	}


	/**
	 * Asynchronously fetches the XML configuration from the server
	 * */
	private class GetXMLFromServer extends AsyncTask<String, Void, String>{

		String CallResult = null;
		InputStream is = null;


		HttpHandler httpHandler;

		@Override
		protected String doInBackground(String... params) {

			String URL = "https://radio-config.example/xml_files/station.xml";

			httpHandler = new HttpHandler();

			// Making a request to url and getting response
			is = httpHandler.CallServer(URL);

			if (is != null) {
				CallResult = httpHandler.StreamToString(is);
			} else {
				// This sentinel marks a null stream, and onPostExecute compares the result against
				// it. A response body equal to the same text takes the error path as well.
				CallResult = "NotConnected";
			}

			return CallResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Any result other than the sentinel, including an empty body, goes to ParseXML.
			if(result.equals("NotConnected")){
				erisim_sorunu();
			}else{
				ParseXML(result);
			}
		}
	}
	
}
