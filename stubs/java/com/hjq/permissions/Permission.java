// Stand-in for XXPermissions' com.hjq.permissions.Permission (not served): the permission names the app requests.
package com.hjq.permissions;

public final class Permission {

    /** 所有文件访问权限（Android 11 起为特殊权限，之前按存储读写权限处理） */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    /** 相机权限 */
    public static final String CAMERA = "android.permission.CAMERA";

    private Permission() {
    }
}
