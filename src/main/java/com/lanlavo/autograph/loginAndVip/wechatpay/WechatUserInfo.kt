/*
 * User info reply; errcode is null when absent.
 */
package com.lanlavo.autograph.loginAndVip.wechatpay

/** 微信 sns/userinfo */
class WechatUserInfo {
    val errcode: String? = null
    val nickname: String = ""
    val openid: String = ""
}
