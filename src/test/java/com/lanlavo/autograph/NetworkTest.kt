/*
 * Checks the networking layer against a local test backend: how Http builders turn paths, form
 * fields and headers into OkHttp requests, what the launcher and login screens do when the backend
 * does not answer, and how refreshLogin copies a VIP purchase made on the server into the saved
 * user. The tests share the process-wide UserManager and BackendServer. For that reason the
 * unreachable-server test starts the backend again in a finally block, so later tests find it
 * running.
 */
package com.lanlavo.autograph

import android.view.View
import app.account.ApiUrls
import app.account.UserManager
import backend.BackendServer
import com.lanlavo.autograph.AccountTest.Companion.click
import com.lanlavo.autograph.AccountTest.Companion.register
import com.lanlavo.autograph.AccountTest.Companion.saved
import com.lanlavo.autograph.AccountTest.Companion.text
import com.lanlavo.autograph.AccountTest.Companion.tipAfter
import com.lanlavo.autograph.AccountTest.Companion.type
import com.lanlavo.autograph.AccountTest.Companion.until
import com.lanlavo.autograph.activity.LauncherActivity
import com.lanlavo.autograph.activity.MainActivity
import com.lanlavo.autograph.loginAndVip.model.ApiModel
import com.lanlavo.autograph.loginAndVip.ui.LoginPasswordActivity
import com.lanlavo.autograph.loginAndVip.ui.UserActivity
import dispatch.net.request.Http
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** 请求构建、服务端不可用时的出错分支、refreshLogin 把服务端会员状态带回本地 */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    @Test
    fun requestsResolveUrlsAndCarryFormAndHeaders() {
        val post = Http.post("api/doLoginOnNew").addParam("username", "a b").addParam("codeLen", 6).addParam("none", null)
            .addHeader("AppKey", "k").buildRequest()
        assertEquals(ApiUrls.BASE_URL + "api/doLoginOnNew", post.url.toString())
        assertEquals("POST", post.method)
        assertEquals("k", post.header("AppKey"))
        // The body is read by writing it into an okio Buffer. It shows the encoding rules: the
        // space in "a b" becomes %20 rather than +, the Int 6 is written as text, and a null value
        // still sends its key with an empty value, "none=".
        assertEquals("username=a%20b&codeLen=6&none=", Buffer().also { post.body!!.writeTo(it) }.readUtf8())
        // 绝对地址不拼 BASE_URL；GET 参数追加到已有的查询串后
        val get = Http.get("https://api.weixin.qq.com/sns/userinfo?lang=zh_CN").addParam("openid", "o").buildRequest()
        assertEquals("GET", get.method)
        assertEquals("https://api.weixin.qq.com/sns/userinfo?lang=zh_CN&openid=o", get.url.toString())
    }

    @Test
    fun unreachableServerEndsInRetriesAndFailureTips() {
        // TestBackend.start followed by BackendServer.stop leaves the app pointed at the local
        // backend with nothing answering, so every request fails.
        TestBackend.start()
        BackendServer.stop()
        try {
            // 广告配置请求失败：共试 3 次，仍然进入主页
            val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
            assertEquals(MainActivity::class.java.name, StartUpTest.waitForStart(launcher).component!!.className)
            assertEquals(3, launcher.retryCount)
            // 登录请求失败：页面的出错提示
            val p = Robolectric.buildActivity(LoginPasswordActivity::class.java).setup().get()
            type(p, R.id.login_username, "x")
            type(p, R.id.login_password, "y")
            // tipAfter returns the tip text that appears while the click runs, here the
            // login-failure message.
            assertEquals("登录失败", tipAfter(p) { click(p, R.id.login) })
        } finally {
            TestBackend.start()
        }
    }

    @Test
    fun refreshLoginBringsServerSideVipIntoSavedUser() {
        // The order is created and marked paid directly on the backend, so only the server knows
        // of the VIP. isVip stays false locally until refreshLogin fetches the account again, and
        // until polls because that refresh completes later.
        val user = register("secret1")
        val order = "T" + System.nanoTime()
        Http.post("wxPayOnConfig/createOrderOnPackageName").addParam("code", order).addParam("username", user.username)
            .addParam("userid", user.id).addParam("vipPriceId", 3).execute(ApiModel::class.java)
        BackendServer.markOrderPaid(order)
        assertFalse(UserManager.getInstance().isVip)
        UserManager.getInstance().refreshLogin()
        until { UserManager.getInstance().isVip }
        val s = saved()!!
        // vipType "0" is the plan shown below as permanent. The password must survive the refresh,
        // so the saved user still holds the one it registered with.
        assertEquals(listOf(1, "0", user.password), listOf(s.isVip, s.vipType, s.password))
        // 个人中心显示永久会员
        val u = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        assertEquals(listOf("已开通会员", "永久会员", "长期"), listOf(R.id.vipState, R.id.vipType, R.id.vipAvailableDays).map { text(u, it) })
        assertEquals(View.GONE, u.findViewById<View>(R.id.continueVip).visibility)
    }
}
