package app.permission.request

import android.app.Activity
import com.hjq.permissions.XXPermissions

/**
 * 权限请求器
 * 封装 XXPermissions 的权限请求逻辑
 *
 * 主要功能：
 * - 请求单个或多个权限
 * - 统一处理权限授予/拒绝的回调
 * - 使用 PermissionInterceptor 拦截权限请求
 */
object PermissionRequester {

    /**
     * 权限结果回调接口
     */
    interface PermissionCallback {
        fun onGranted()
        /**
         * Empty by default, so callers only have to implement onGranted.
         */
        fun onDenied() {}
    }

    /**
     * 请求权限的统一处理方法
     *
     * 1. 使用 PermissionInterceptor 拦截权限请求
     * 2. 调用 XXPermissions 框架发起权限请求
     * 3. 根据是否全部授予，调用 onGranted() 或 onDenied()
     *
     * @param activity 当前 Activity 实例
     * @param permissionObjective 权限目的描述，传给拦截器
     * @param callback 权限结果回调接口
     * @param permissions 要请求的权限列表（可变参数）
     */
    @JvmStatic
    fun requestPermissions(activity: Activity, permissionObjective: String ,  callback: PermissionCallback?, vararg permissions: String) {
        // With a null callback the request is still made, but its result is dropped.
        XXPermissions.with(activity)
            .permission(permissions)  // 链式调用：设置要请求的权限列表
            .interceptor(PermissionInterceptor(PermissionStrings.getPermissionString(permissions.toMutableList()), permissionObjective))  // 设置自定义拦截器
            .request { _, allGranted ->
                // allGranted 为 true 表示所有请求的权限都已授予
                if (allGranted) {
                    callback?.onGranted()
                } else {
                    // Partial grants also land here: one denied permission makes allGranted false,
                    // and the granted list is ignored.
                    callback?.onDenied()
                }
            }
    }


}
