/*
 * Asks the server whether the stored user is a member and passes the reply's code to the callback,
 * or -1 when the request fails; with nobody logged in the username argument is null.
 */
package com.common.base.util

import app.account.UserManager
import com.lanlavo.autograph.loginAndVip.model.ApiModel
import dispatch.net.request.Http

/** 用户状态 */
object UserStateUtils {
    /** 向服务端查询当前用户是否会员，回调状态码：200 会员，其它非会员，-1 请求失败 */
    @JvmStatic
    fun onUserChanged(callback: (Int) -> Unit) {
        Http.post("api/userIsVip")
            .addParam("appid", "YOUR_APP_ID")
            .addParam("username", UserManager.getInstance().user?.username)
            .asClass(ApiModel::class.java)
            .subscribe({ callback(it.code) }, { callback(-1) })
    }
}
