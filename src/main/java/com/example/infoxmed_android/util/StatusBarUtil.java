/*
 * Resolves a color resource against the activity and paints the window's status bar with the
 * result.
 */
package com.example.infoxmed_android.util;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/**
 * Status bar helpers.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
