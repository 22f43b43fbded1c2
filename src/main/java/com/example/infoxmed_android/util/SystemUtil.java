/*
 * Static helpers: login state read from a stored token, a version name turned into one comparable
 * number, the app's version name and the device model.
 */
package com.example.infoxmed_android.util;

import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.yf.module_base.util.sp.SpzUtils;

/**
 * Login state, app version and device information.
 */
public class SystemUtil {

    /**
     * 是否已登录（本地保存了 token）
     */
    public static boolean isLogin() {
        // Any non-empty stored "token" counts as logged in; its content is not checked.
        return !StringUtils.isEmpty(SpzUtils.getString("token"));
    }

    /**
     * "major.minor.patch" → major * 10000 + minor * 100 + patch as a digit string, e.g. "1.2.3" →
     * "10203", "2.10" → "21000". Missing parts count as 0 and only the leading digits of a part are
     * read ("3-beta" → 3); null or empty gives "0".
     */
    public static String convertVersionStringToInt(String version) {
        if (StringUtils.isEmpty(version)) {
            return "0";
        }
        String[] parts = version.split("\\.");
        int[] numbers = new int[3];
        for (int i = 0; i < numbers.length && i < parts.length; i++) {
            numbers[i] = leadingNumber(parts[i]);
        }
        // Example "3.0.5": numbers {3,0,5} give 30000 + 0 + 5 = 30005. Example "4": numbers
        // {4,0,0} give 40000.
        return String.valueOf(numbers[0] * 10000 + numbers[1] * 100 + numbers[2]);
    }

    private static int leadingNumber(String part) {
        int value = 0;
        // Stops at the first non-digit. "rc1" gives 0, and an empty part, as in "1..2", also gives
        // 0.
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    /**
     * versionName of this app, "" when unknown.
     */
    public static String getVersionName(Context context) {
        return AppUtils.getAppVersionName(context.getPackageName());
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
