// A small stand-in for the XPopup library (com.lxj.xpopup), not the library itself: written from the
// app's calls, with only the members the app uses.
package com.lxj.xpopup.util;

import android.content.Context;

public class XPopupUtils {

    /** Height of the screen in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
