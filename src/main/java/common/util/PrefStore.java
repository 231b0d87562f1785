/*
 * Wraps one private SharedPreferences file opened by name. Each put commits synchronously, so the
 * value is written before the method returns.
 */
package common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shared preferences of the given name; an absent long reads as 0.
 */
public final class PrefStore {

    private final SharedPreferences prefs;

    public PrefStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        // commit blocks until the write finishes, unlike apply.
        prefs.edit().putLong(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

}
