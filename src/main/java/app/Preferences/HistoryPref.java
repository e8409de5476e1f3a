/*
 * Stores a handful of app settings in the default shared preferences: the equalizer preset
 * position, a no-ads flag, the last album URL and a count. It can also remove the favorites key.
 * getInstance hands out one shared object, and every getter and setter works on that one store,
 * with each setter saving at once through commit.
 */
package app.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class HistoryPref {

    private static final String FAVORITES = "fav";
    private static final String ALBUM_URL = "album_url";
    private Context context;
    private static HistoryPref instance = null;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;
    private int count = 0;

    public final String PRESET_POSITION = "preset_position";

    public final String NO_ADS = "no_ads";

    public int getCount() {

        return mPreferences.getInt("count", 0);

    }

    public void setCount(int to_be_saved_count) {


        editor = mPreferences.edit();
        editor.putInt("count", to_be_saved_count);
        editor.commit();

    }

    /**
     * With a null context no store is attached, and the context stays null, so the next
     * getInstance call builds a fresh object.
     */
    private HistoryPref(Context context) {

        if (context != null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            this.context = context;
        }
    }

    public static HistoryPref getInstance(Context context) {
        if (instance == null || instance.context == null) {
            instance = new HistoryPref(context);
        }
        return instance;
    }

    public void Set_Last_Album_Url(String album_url) {

        editor = mPreferences.edit();
        editor.putString(ALBUM_URL, album_url);
        editor.commit();
    }


    public String Get_Last_Album_Url() {

        // Returns "0" when no URL has been stored yet, so callers get that string instead of null.
        return mPreferences.getString(ALBUM_URL, "0");

    }

    public void clear() {
        // Only the favorites key is removed, and apply writes in the background, unlike the commit
        // the setters use.
        editor = mPreferences.edit();
        editor.remove(FAVORITES);
        editor.apply();
    }


    public void SetNoAds(boolean value) {

        editor = mPreferences.edit();
        editor.putBoolean(NO_ADS, value);
        editor.commit();
    }

    public boolean GetNoAds() {

        return mPreferences.getBoolean(NO_ADS, false);


    }


    public void savepreset(int position) {

        editor = mPreferences.edit();
        editor.putInt(PRESET_POSITION, position);
        editor.commit();

    }

    public int GetSavedPreset() {


        // Falls back to preset position 3 when nothing has been saved.
        return mPreferences.getInt(PRESET_POSITION, 3);

    }


}
