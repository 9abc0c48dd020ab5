/*
 * One-tap login check reply; data starts as an empty Data, so phone is empty text by default.
 */
package com.lanlavo.autograph.loginAndVip.model

/** 一键登录校验结果，data.phone 为手机号 */
class MobileLoginCheckModel {
    val code: Int = 0
    val msg: String? = null
    val data: Data = Data()

    class Data {
        val phone: String = ""
    }
}
