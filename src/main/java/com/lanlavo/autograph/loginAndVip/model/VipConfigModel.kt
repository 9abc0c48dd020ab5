/*
 * Price list reply; obj starts as an empty list, and both pay flags default to 0.
 */
package com.lanlavo.autograph.loginAndVip.model

/** 会员价格配置（api/queryVipPriceByKey） */
class VipConfigModel {
    val code: Int = 0
    val obj: List<VipGoodsModel> = ArrayList()
    val isWechatAppPay: Int = 0
    val isAliAppPay: Int = 0
}
