// A small stand-in for the XXPermissions library (com.hjq.permissions), not the library itself:
// written from the app's calls, with only the members the app uses.
package com.hjq.permissions.permission.base;

/**
 * One runtime permission.
 */
public interface IPermission {
    /** The Android permission name, e.g. android.permission.RECORD_AUDIO. */
    String getPermissionName();
}
