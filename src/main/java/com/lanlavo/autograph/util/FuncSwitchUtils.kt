/*
 * Keeps payment switches in memory, starting at 1, 1 and empty text. fetchSwitchConfig overwrites
 * them only on a 200 reply, so a failed fetch keeps the current values. checkUserVip compares the
 * server's member answer with the local flag and refreshes the login only when the two differ.
 */
package com.lanlavo.autograph.util

import app.account.UserManager
import com.common.base.util.UserStateUtils
import dispatch.net.request.Http

/** 功能开关：支付渠道、微信支付方式、H5 支付 referer，从服务端拉取 */
object FuncSwitchUtils {
    @JvmField
    var payReferer: String = ""
    private var payChannel = 1
    private var wxPayMethod = 1

    /** 2 只有微信，3 只有支付宝，其它两者都有 */
    @JvmStatic
    fun getPayChannel(): Int = payChannel

    /** 2 微信 App 支付，其它走 H5 */
    @JvmStatic
    fun getWxPayMethod(): Int = wxPayMethod

    @JvmStatic
    fun fetchSwitchConfig() {
        Http.post("api/querySwitchConfig")
            .addParam("appid", "YOUR_APP_ID")
            .asClass(SwitchResp::class.java)
            .subscribe({
                if (it.code == 200 && it.obj != null) {
                    payChannel = it.obj.payChannel
                    wxPayMethod = it.obj.wxPayMethod
                    payReferer = it.obj.payReferer
                }
            }, { it.printStackTrace() })
    }

    /** 服务端会员状态与本地不一致时，重新登录刷新本地用户 */
    @JvmStatic
    fun checkUserVip() {
        // Nothing is queried while logged out.
        if (!UserManager.getInstance().isLoggedIn) return
        UserStateUtils.onUserChanged {
            // -1 means the query failed and is ignored; e.g. reply 200 while the local user is not
            // a member triggers refreshLogin, as does any other code while the local user is a
            // member.
            if (it != -1 && (it == 200) != UserManager.getInstance().isVip) UserManager.getInstance().refreshLogin()
        }
    }

    private class SwitchResp(val code: Int = 0, val obj: Switches? = null)

    private class Switches(val payChannel: Int = 1, val wxPayMethod: Int = 1, val payReferer: String = "")
}
