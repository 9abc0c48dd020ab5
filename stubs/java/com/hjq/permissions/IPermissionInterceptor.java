// Stand-in for XXPermissions' com.hjq.permissions.IPermissionInterceptor (not served): a hook run before the
// system request, e.g. to explain the permission first.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {

    /**
     * 发起权限请求，默认直接请求
     */
    default void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        PermissionRequest.start(activity, allPermissions, callback);
    }
}
