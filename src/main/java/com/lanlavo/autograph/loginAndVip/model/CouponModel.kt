/*
 * Local LitePal row for one coupon; the two timing fields are longs that default to 0.
 */
package com.lanlavo.autograph.loginAndVip.model

import org.litepal.crud.LitePalSupport

/** 优惠券，按 viptype（商品 key）存本地计时 */
class CouponModel : LitePalSupport() {
    var couponId: Long = 0
    var vipType: String? = null
    var price: String? = null
    var vipValueByValue: String? = null
    var retContent: String? = null
    var downTimeMills: Long = 0
    var couponStartTime: Long = 0
}
