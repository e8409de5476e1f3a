/*
 * Stores one long value, the time of the last interstitial ad, under the key "prev_time" in the
 * default SharedPreferences, and reads it back through one lazily made instance.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps, in the app's default SharedPreferences, when the last interstitial ad opened.
 */
public class AdPreference {

    private static final String PREV_TIME = "prev_time";
    private static AdPreference instance;
    private SharedPreferences mPreferences;

    private AdPreference(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AdPreference getInstance(Context context) {
        if (instance == null) {
            // Built on the application context, so the instance kept in the static field holds no
            // activity alive.
            instance = new AdPreference(context.getApplicationContext());
        }
        return instance;
    }

    public void save_prev_time(long time) {
        mPreferences.edit().putLong(PREV_TIME, time).commit();
    }

    public long get_prev_time() {
        // Gives 0 when no time has been saved yet.
        return mPreferences.getLong(PREV_TIME, 0);
    }
}
