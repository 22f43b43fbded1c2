// A small stand-in for the XXPermissions library (com.hjq.permissions), not the library itself:
// written from the app's calls, with only the members the app uses.
package com.hjq.permissions;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * The answer to XXPermissions.request: the requested permissions split into granted and denied.
 */
public interface OnPermissionCallback {
    void onResult(List<IPermission> grantedList, List<IPermission> deniedList);
}
