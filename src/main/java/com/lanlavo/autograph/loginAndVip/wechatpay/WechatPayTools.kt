/*
 * Checks three things in order: that WeChat is installed and supports payment, that the JSON maps
 * to a valid PayReq, and that sendReq accepts it. The first failure reports code 1, 2 or 3 and
 * stops. A successful send reports nothing here.
 */
package com.lanlavo.autograph.loginAndVip.wechatpay

import android.content.Context
import com.google.gson.Gson
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 用下单返回的参数（字段与 PayReq 同名）拉起微信 App 支付。
 */
object WechatPayTools {
    @JvmStatic
    fun doWXPay(context: Context, appId: String, json: String, listener: OnRequestListener) {
        val api = WXAPIFactory.createWXAPI(context, appId)
        if (!api.isWXAppInstalled || api.wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT) {
            listener.onCallback(1, "未安装微信或微信版本过低")
            return
        }
        val req = Gson().fromJson(json, PayReq::class.java)
        if (req == null || !req.checkArgs()) {
            listener.onCallback(2, "参数错误")
            return
        }
        // The app is registered only after both checks pass, right before sending.
        api.registerApp(appId)
        if (!api.sendReq(req)) {
            listener.onCallback(3, "支付失败")
        }
    }
}
