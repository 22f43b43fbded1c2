/*
 * Opens the named preferences file in private mode and returns the stored boolean, or defValue
 * when the key is absent.
 */
package com.example.infoxmed_android.util;

import android.content.Context;

/**
 * Reads from a named SharedPreferences file.
 */
public class SharedPreferencesUtil {

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
