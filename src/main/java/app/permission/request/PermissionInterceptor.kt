/*
 * Shows an explanatory dialog before the permission library asks the system. Confirming passes the
 * same activity, list and callback on to the library's default request. Cancelling reports an
 * empty granted list with false, so callers take their denial path.
 */
package app.permission.request

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback

/**
 * 权限拦截器：请求前先弹窗说明权限用途，用户同意后再发起请求，取消则按拒绝回调
 *
 * @param permissionText 权限名称（PermissionStrings 生成）
 * @param objective 权限用途说明
 */
class PermissionInterceptor(private val permissionText: String, private val objective: String) :
    IPermissionInterceptor {

    override fun launchPermissionRequest(
        activity: Activity,
        allPermissions: MutableList<String>,
        callback: OnPermissionCallback
    ) {
        // The dialog cannot be cancelled, so one of its two buttons always decides the outcome.
        AlertDialog.Builder(activity)
            .setTitle("申请${permissionText}权限")
            .setMessage(objective)
            .setCancelable(false)
            .setPositiveButton("去授权") { _, _ ->
                super.launchPermissionRequest(activity, allPermissions, callback)
            }
            .setNegativeButton("取消") { _, _ -> callback.onResult(mutableListOf(), false) }
            .show()
    }
}
