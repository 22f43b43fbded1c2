/*
 * Reads and writes strings through one named preference file, so a value stored with putString
 * under a key is what getString returns for that key.
 */
package com.yf.module_base.util.sp;

import com.blankj.utilcode.util.SPUtils;

/**
 * App settings store (SharedPreferences file "spz" of the application).
 */
public class SpzUtils {

    /**
     * The stored value, or "" when absent.
     */
    public static String getString(String key) {
        return SPUtils.getInstance("spz").getString(key);
    }

    public static void putString(String key, String value) {
        SPUtils.getInstance("spz").put(key, value);
    }
}
