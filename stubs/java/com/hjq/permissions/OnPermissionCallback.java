// Stand-in for XXPermissions' com.hjq.permissions.OnPermissionCallback (not served): the result of one request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * 请求结束时回调（授予或拒绝都会回调）
     *
     * @param granted    已授予的权限
     * @param allGranted 请求的权限是否全部授予
     */
    void onResult(List<String> granted, boolean allGranted);
}
