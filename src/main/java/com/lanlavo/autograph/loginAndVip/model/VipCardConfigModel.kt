/*
 * Card dialog reply; obj starts as an empty Card whose imageUrl is null.
 */
package com.lanlavo.autograph.loginAndVip.model

/** 会员卡弹窗配置（api/vip/queryVipCardConfig） */
class VipCardConfigModel {
    val code: Int = 0
    val obj: Card = Card()

    class Card {
        val imageUrl: String? = null
    }
}
