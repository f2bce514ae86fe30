/*
 * Reads and writes single values in the app's default SharedPreferences, saving each write at
 * once.
 */
package braromex.gpaddyshare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Strings and ints in the default SharedPreferences.
 */
public class PreferenceStore {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Returns "" when the key is unset. */
    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void putString(String key, String value, Context context) {
        // commit writes synchronously, so a read right after, such as applySavedLocale after
        // ActivitySetting's save, sees the value.
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getInt(String key, Context context) {
        // Returns 0 when the key is unset.
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).commit();
    }
}
