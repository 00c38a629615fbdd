/*
 * Wraps one private SharedPreferences file in static helpers that read and write strings and
 * longs. Each helper opens the file lazily through the shared static field, using whichever
 * Context it is given, so callers need no setup call. Writes use apply(), which saves in the
 * background.
 */
package com.drarania.analyze.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {

    /**
     * Once set, this stays for the life of the process, and the Context passed to later calls is
     * ignored.
     */
    private static SharedPreferences preferences;

    private static void init(Context context) {
        preferences = context.getSharedPreferences("minovex_analyze", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        if (null == preferences) {
            init(context);
        }
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The third argument is the default returned when the key is absent; nothing is stored.
     */
    public static String getString(Context context, String key, String value) {
        if (null == preferences) {
            init(context);
        }
        return preferences.getString(key, value);
    }

    public static void putLong(Context context, String key, long value) {
        if (null == preferences) {
            init(context);
        }
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * As with getString, the third argument is only a fallback returned when the key has no value.
     */
    public static long getLong(Context context, String key, long value) {
        if (null == preferences) {
            init(context);
        }
        return preferences.getLong(key, value);
    }

}
