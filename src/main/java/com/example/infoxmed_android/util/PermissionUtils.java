/*
 * Three independent static calls. checkPermission sorts one permission into three outcomes and
 * reports which one through the callback. requestPermission shows the system dialog, and
 * toAppSetting opens this app's settings page, so the caller can pick the next step from the
 * branch reported.
 */
package com.example.infoxmed_android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限的检查、申请与跳转应用设置页。
 */
public class PermissionUtils {

    /**
     * Exactly one method is called per checkPermission call. Each one that takes arguments
     * receives the single permission that was checked.
     */
    public interface PermissionCheckCallBack {
        /** 已拥有权限 */
        void onHasPermission();

        /** 用户此前拒绝过（系统建议说明用途） */
        void onUserHasAlreadyTurnedDown(String... permission);

        /** 尚未申请过，或用户拒绝并选择了不再询问 */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public static void checkPermission(Context context, String permission, PermissionCheckCallBack callBack) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.onHasPermission();
        } else if (context instanceof Activity && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            callBack.onUserHasAlreadyTurnedDown(permission);
        } else {
            // Reached both before the first request and after "don't ask again", because the
            // rationale check is false in both cases.
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
        }
    }

    public static void requestPermission(Context context, String permission, int requestCode) {
        // context must be an Activity, or the cast throws. The user's answer arrives in that
        // Activity's permission-result callback with requestCode.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
    }

    /** 打开本应用的系统设置详情页 */
    public static void toAppSetting(Context context) {
        // The package: URI built from this app's package name selects its own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            // Same rule as IntentUtils: a non-Activity context needs a new task to start the
            // settings screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
