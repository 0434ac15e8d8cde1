package app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's options, kept in the default shared preferences.
 */
public class PrefsStore {
    public final SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** False when the key is missing or holds a value of another type. */
    public boolean getBoolean(String key) {
        try {
            return prefs.getBoolean(key, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        prefs.edit().putBoolean(key, value).apply();
    }

    /** 0 when the key is missing or holds a value of another type. */
    public int getInt(String key) {
        try {
            return prefs.getInt(key, 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * This tells a stored false or 0 apart from a missing key, which getBoolean and getInt cannot.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
