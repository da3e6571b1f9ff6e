/*
 * Every accessor looks up the default preferences again through prefs(context) and touches one
 * key. Getters return the given default when the key is absent, and each putter opens an editor,
 * sets the one value and applies it.
 */
package np.com.nepalipatro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values of the app's default SharedPreferences, the same file the
 * settings screens use. Writes are applied asynchronously.
 */
public class PrefsUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    /**
     * The stored long is boxed into a Long, so the result is never null.
     */
    public static Long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * apply() returns at once, but a later getter in this process already sees the new value.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
