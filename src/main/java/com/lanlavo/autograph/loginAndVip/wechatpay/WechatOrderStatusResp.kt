/*
 * Order status reply; data is null when absent, and trade_state is empty by default.
 */
package com.lanlavo.autograph.loginAndVip.wechatpay

/** 微信订单状态，trade_state 为 SUCCESS 表示已支付 */
class WechatOrderStatusResp {
    val code: Int = 0
    val data: Data? = null

    class Data {
        val trade_state: String = ""
    }
}
