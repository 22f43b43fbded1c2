/*
 * Builds explicit intents through one shared instance. Intent copies the optional extras, adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, and starts the screen. The named
 * helpers only prepare a bundle and delegate to Intent, so all launches follow the same flag rule.
 */
package com.example.infoxmed_android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.infoxmed_android.activity.home.DocumentDetailsActivity;
import com.example.infoxmed_android.activity.login.LoginActivity;

/**
 * Starts screens.
 */
public class IntentUtils {

    /**
     * Eagerly created single instance; it has no state, so sharing it across callers changes
     * nothing.
     */
    private static final IntentUtils intents = new IntentUtils();

    public static IntentUtils getIntents() {
        return intents;
    }

    /**
     * Starts {@code cls} with the extras of {@code bundle} (may be null).
     */
    public void Intent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // 非 Activity 的 Context 启动页面需要新任务栈
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 文献详情；{@code extras} (may be null) are passed along with the id.
     */
    public void toDocumentDetailsActivity(Context context, String articleId, Bundle extras) {
        Bundle bundle = new Bundle();
        if (extras != null) {
            // The caller's extras are copied first, so the "id" put on the next line wins over any
            // "id" already in extras.
            bundle.putAll(extras);
        }
        bundle.putString("id", articleId);
        Intent(context, DocumentDetailsActivity.class, bundle);
    }

    /**
     * 登录页
     */
    public void toLoginActivity(Context context) {
        // Starts the login screen with no extras.
        Intent(context, LoginActivity.class, null);
    }
}
