package com.yf.module_base.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * App settings store (SharedPreferences of the application).
 */
public class SpzUtils {

    private static SharedPreferences getSp() {
        return Utils.getApp().getSharedPreferences("spz", Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or "" when absent.
     */
    public static String getString(String key) {
        return getSp().getString(key, "");
    }

    public static void putString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }
}
