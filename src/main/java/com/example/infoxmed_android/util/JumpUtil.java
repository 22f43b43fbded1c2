/*
 * Opens the web view screen by putting the URL under the "url" extra and starting it through
 * IntentUtils. IntentUtils adds the new-task flag when the context is not an Activity.
 */
package com.example.infoxmed_android.util;

import android.content.Context;
import android.os.Bundle;

import com.example.infoxmed_android.base.BaseWebViewActivity;

/**
 * Opens H5 pages.
 */
public class JumpUtil {

    public static void mNewJump(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        IntentUtils.getIntents().Intent(context, BaseWebViewActivity.class, bundle);
    }
}
