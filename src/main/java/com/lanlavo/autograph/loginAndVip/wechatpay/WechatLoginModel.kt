/*
 * Token reply; field names match the reply's keys, including access_token.
 */
package com.lanlavo.autograph.loginAndVip.wechatpay

/** 微信 sns/oauth2/access_token */
class WechatLoginModel {
    val openid: String = ""
    val access_token: String = ""
}
