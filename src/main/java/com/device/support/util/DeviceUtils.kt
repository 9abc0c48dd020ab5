/*
 * Detects the package by asking PackageManager for its info: a found package gives true, and
 * NameNotFoundException gives false.
 */
package com.device.support.util

import android.content.pm.PackageManager
import com.lanlavo.autograph.App

object DeviceUtils {
    /**
     * 是否安装了 HMS Core（com.huawei.hwid）
     */
    @JvmStatic
    fun isHmsSupported(): Boolean = try {
        App.getInstance().packageManager.getPackageInfo("com.huawei.hwid", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
