// A small stand-in for the XXPermissions library (com.hjq.permissions), not the library itself:
// written from the app's calls, with only the members the app uses.
package com.hjq.permissions.permission;

import android.Manifest;

import com.hjq.permissions.permission.base.IPermission;

public final class PermissionLists {

    private static final IPermission RECORD_AUDIO = new IPermission() {
        @Override
        public String getPermissionName() {
            return Manifest.permission.RECORD_AUDIO;
        }
    };

    /** The microphone permission; the same instance on every call. */
    public static IPermission getRecordAudioPermission() {
        return RECORD_AUDIO;
    }
}
