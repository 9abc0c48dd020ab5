/*
 * Order reply for app payment; data is null when absent, appId defaults to empty text and the
 * other data fields default to null.
 */
package com.lanlavo.autograph.loginAndVip.wechatpay

/** 微信 App 支付下单结果，data 的字段与微信 SDK 的 PayReq 同名 */
class WechatAppPayResp {
    val code: Int = 0
    val msg: String? = null
    val data: Data? = null

    class Data {
        val appId: String = ""
        val partnerId: String? = null
        val prepayId: String? = null
        val packageValue: String? = null
        val nonceStr: String? = null
        val timeStamp: String? = null
        val sign: String? = null
    }
}
