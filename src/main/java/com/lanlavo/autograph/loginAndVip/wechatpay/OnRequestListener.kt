/*
 * Receives a payment outcome code with an optional message.
 */
package com.lanlavo.autograph.loginAndVip.wechatpay

/**
 * 微信支付结果：0 成功，1 未安装微信或版本过低，2 参数错误，3 失败，4 取消
 */
interface OnRequestListener {
    fun onCallback(code: Int, message: String?)
}
