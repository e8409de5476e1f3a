/*
 * Holds app-wide static values that any class can read or overwrite: artist, album and image text,
 * a time flag, a required-time constant, and ad, social and song link fields, which stay null
 * until assigned.
 */
package app.constant;

public class information {
	
	public static String ARTIST = "";
	public static String ALBUM = "";
	public static String LAST_FM_KEY_NEW = "YOUR_LAST_FM_API_KEY";
	public static String IMAGE = "";
	public static boolean time = false;
	public static final long REQUIRED_TIME=1000;
		
	public static String Admob_ID;
	public static String Admob_interstitial;
	public static String admob_status;
	public static String Facebook_URL;
	public static String Twitter_URL;
	public static String Instagram_URL;
	public static String Playstore_Url;
	public static String About_URL;

	public static String Song_Url;
}
