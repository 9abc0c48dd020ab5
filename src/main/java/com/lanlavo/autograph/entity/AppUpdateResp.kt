/*
 * Update-check reply: a status code plus obj, which is null when absent.
 */
package com.lanlavo.autograph.entity

/** 版本更新检查（api/appIsRenew） */
class AppUpdateResp {
    val code: Int = 0
    val obj: AppUpdateModel? = null
}
