/*
 * Campaign reply: a coupon list and campaign config, both null when absent.
 */
package com.lanlavo.autograph.loginAndVip.model

/** 活动配置与优惠券（api/vip/queryActivityConfig） */
class VipActivityModel {
    val code: Int = 0
    val couponList: List<CouponModel>? = null
    val obj: ActivityConfigModel? = null
}
