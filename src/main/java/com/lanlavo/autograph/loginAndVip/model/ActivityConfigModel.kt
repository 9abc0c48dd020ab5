/*
 * Membership campaign data: texts and image urls are null when absent, and numbers and the flag
 * default to 0 or false.
 */
package com.lanlavo.autograph.loginAndVip.model

/** 会员活动：名称、倒计时、横幅和背景图 */
class ActivityConfigModel {
    val isNeedSaveStartTime: Boolean = false
    val downTimeMills: Long = 0
    val activeName: String? = null
    val activeType: Int = 0
    val saleBanner: String? = null
    val backgroundUrl: String? = null
    val imageUrl: String? = null
}
