/*
 * Builds the permission names for the dialog title by joining them with "、"; permissions without a
 * mapping appear as their raw string.
 */
package app.permission.request

import com.hjq.permissions.Permission

/**
 * 权限名称，用于权限说明弹窗
 */
object PermissionStrings {

    fun getPermissionString(permissions: MutableList<String>): String {
        return permissions.joinToString("、") {
            when (it) {
                Permission.CAMERA -> "相机"
                Permission.MANAGE_EXTERNAL_STORAGE -> "文件管理"
                else -> it
            }
        }
    }
}
