/*
 * Update data; fields start at 0 or empty text, and nothing here writes them.
 */
package com.lanlavo.autograph.entity

/** 新版本信息，isRenew 为 1 表示强制更新 */
class AppUpdateModel {
    val isRenew: Int = 0
    val apkUrl: String = ""
    val versionName: String = ""
    val renewContent: String = ""
}
