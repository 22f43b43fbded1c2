// A small stand-in for the com.hjq.toast library, not the library itself: written from the app's
// calls, with only the members the app uses.
package com.hjq.toast;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public final class ToastUtils {

    /** Shows a short Android Toast through the application context. */
    public static void show(CharSequence text) {
        // Works without a ToastUtils.init call, unlike the library, which needs that call before
        // show.
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
