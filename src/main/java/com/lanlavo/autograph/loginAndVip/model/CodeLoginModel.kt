/*
 * SMS code reply; fields default to 0 or empty text when not sent.
 */
package com.lanlavo.autograph.loginAndVip.model

/** 短信验证码发送结果，obj 为验证码 */
class CodeLoginModel {
    val code: Int = 0
    val obj: String = ""
    val desc: String = ""
    val msg: String = ""
}
