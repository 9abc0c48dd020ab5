/*
 * One purchasable plan; it is Serializable, so instances can be put in a Bundle, and productPrice
 * defaults to empty text.
 */
package com.lanlavo.autograph.loginAndVip.model

import java.io.Serializable

/** 一个会员商品 */
class VipGoodsModel : Serializable {
    val id: Long = 0
    val accName: String? = null
    val zPrice: String? = null
    val zPaperWork: String? = null
    val productPrice: String = ""
    val productOriginalPrice: String? = null
    val productKey: String? = null
    val isSelect: Int = 0
}
