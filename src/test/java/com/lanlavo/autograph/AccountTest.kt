/*
 * Drives the account screens under Robolectric against a local test backend: the profile page, the
 * policy pages, code, password and third-party logins, the user centre, the update dialogs and
 * customer service. Each test opens activities with setup(), acts through the companion helpers
 * click, type and text, and waits with until, which drains the main looper while request threads
 * finish. Tips are read by tipAfter, which waits for a new tip dialog instance. saved() rereads
 * the persisted user, so register, logout and login steps change state that later steps in the
 * same test depend on.
 */
package com.lanlavo.autograph

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.account.HashUtils
import app.account.SupportConfig
import app.account.UserManager
import app.core.net.widget.AppUpdateChecker
import app.kefu.KefuChatHelper
import com.google.gson.Gson
import com.lanlavo.autograph.activity.AboutUsActivity
import com.lanlavo.autograph.activity.MineActivity
import com.lanlavo.autograph.activity.PrivacyActivity
import com.lanlavo.autograph.base.BaseActivity
import com.lanlavo.autograph.entity.AppUpdateModel
import com.lanlavo.autograph.loginAndVip.model.ApiModel
import com.lanlavo.autograph.loginAndVip.model.User
import com.lanlavo.autograph.loginAndVip.ui.ChangePasswordActivity
import com.lanlavo.autograph.loginAndVip.ui.LoginCodeActivity
import com.lanlavo.autograph.loginAndVip.ui.LoginIndexActivity
import com.lanlavo.autograph.loginAndVip.ui.LoginPasswordActivity
import com.lanlavo.autograph.loginAndVip.ui.UserActivity
import com.lanlavo.autograph.loginAndVip.ui.VipCenterActivity
import com.m7.imkfsdk.KfStartHelper
import com.moor.imkf.IMChatManager
import com.netease.nis.quicklogin.QuickLogin
import dispatch.net.request.Http
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.time.Duration

/** 我的页、协议页、验证码 / 密码 / 第三方登录、个人中心、检查更新、客服 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * setup() takes the activity through create, start and resume, so the returned instance is
     * already showing its views; a null intent lets Robolectric build a default one for cls.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** 验证码登录这个号码（用收到的正确验证码），直到登录页关闭 */
    private fun codeLogin(mobile: String) {
        val c = open(LoginCodeActivity::class.java)
        // The policy box has to be ticked before the code request, or the page only answers with
        // the agreement tip (see the first check in the code-login test).
        click(c, R.id.login_policy)
        type(c, R.id.login_mobile, mobile)
        assertEquals("验证码已发送", tipAfter(c) { click(c, R.id.login_code_get) })
        // verifyCode is the code the page itself holds after a successful request, so the test
        // needs no message inbox.
        type(c, R.id.login_code, c.verifyCode)
        click(c, R.id.login)
        until { c.isFinishing }
    }

    @Test
    fun minePageEntriesReachTheirScreens() {
        TestBackend.start()
        // Logging out first makes the page start in its signed-out state whatever earlier tests
        // left saved.
        UserManager.getInstance().logout()
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup()
        val m = mine.get()
        assertEquals("登录 / 注册", text(m, R.id.mine_user))
        // 未登录：账号、会员中心（先登录再购买）、客服都去登录页
        val opened = listOf(R.id.mine_user, R.id.mine_vip, R.id.mine_kefu, R.id.mine_about, R.id.mine_privacy, R.id.mine_agreement)
            .map { click(m, it); shadowOf(m).nextStartedActivity }
        val index = LoginIndexActivity::class.java.name
        val privacy = PrivacyActivity::class.java.name
        assertEquals(listOf(index, index, index, AboutUsActivity::class.java.name, privacy, privacy), opened.map { it.component!!.className })
        // Only the VIP entry marks the login as a purchase; the account entry lacks the extra and
        // reads as the false default.
        assertEquals(listOf(false, true), opened.take(2).map { it.getBooleanExtra("isBuy", false) })
        // drop(4) leaves the privacy and agreement entries, which reuse one activity and differ
        // only by type 0 and 1; a missing extra would show as -1.
        assertEquals(listOf(0, 1), opened.drop(4).map { it.getIntExtra("type", -1) })

        register("secret1")
        // Pausing and resuming makes the page read the newly saved user again, which is what
        // switches the account label.
        mine.pause().resume()
        assertEquals("个人中心", text(m, R.id.mine_user))
        assertEquals(listOf(UserActivity::class.java.name, VipCenterActivity::class.java.name),
            listOf(R.id.mine_user, R.id.mine_vip).map { click(m, it); shadowOf(m).nextStartedActivity.component!!.className })
    }

    @Test
    fun privacyPagesAndAboutShowTheirTexts() {
        // The index doubles as the type extra, so type 0, 1 and 2 must open with these three
        // headings in that order, each followed by a newline.
        listOf("隐私政策", "用户协议", "购买协议").forEachIndexed { type, head ->
            val p = open(PrivacyActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PrivacyActivity::class.java).putExtra("type", type))
            assertTrue(head, text(p, R.id.tv_privacy_content).startsWith(head + "\n"))
        }
        // 关于我们：客服配置加载后显示客服 QQ
        TestBackend.start()
        // The support settings load on a request thread; waiting for loaded keeps the about page
        // from showing its text before the value arrives.
        SupportConfig.loadSupportQq()
        until { SupportConfig.loaded }
        val about = open(AboutUsActivity::class.java)
        assertEquals("客服QQ: 10000", text(about, R.id.tv_customer_service))
    }

    @Test
    fun codeLoginChecksInputsRegistersAndLogsInExistingAccount() {
        TestBackend.start()
        UserManager.getInstance().logout()
        val a = open(LoginCodeActivity::class.java)
        assertEquals("请阅读并同意隐私政策和用户协议", tipAfter(a) { click(a, R.id.login_code_get) })
        // The first tip is kept so the test can later check that it was dismissed, not just
        // covered by the next one.
        val firstTip = a.tipDialog!!
        click(a, R.id.login_policy)
        assertEquals("请输入手机号码", tipAfter(a) { click(a, R.id.login_code_get) })
        // 一秒内的新提示替下旧提示，一秒后都不留在屏上
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertFalse(firstTip.isShowing || a.tipDialog!!.isShowing)
        // Ten digits, one short of a full mobile number, so the format check rejects it before any
        // request.
        type(a, R.id.login_mobile, "1380013800")
        assertEquals("手机号码有误", tipAfter(a) { click(a, R.id.login_code_get) })
        val mobile = mobile()
        type(a, R.id.login_mobile, mobile)
        assertEquals("验证码已发送", tipAfter(a) { click(a, R.id.login_code_get) })
        val code = a.verifyCode
        assertEquals(6, code.length)

        // 60 秒后换个号码请求验证码，断网失败：原号的验证码登录不了新号
        a.findViewById<View>(R.id.login_code_get).isEnabled = true
        val online = Http.client
        // Every request through the swapped client throws IOException before it reaches the
        // backend; the original client is put back right after so later steps reach the server
        // again.
        Http.client = online.newBuilder().addInterceptor { throw IOException("offline") }.build()
        type(a, R.id.login_mobile, mobile())
        assertEquals("网络异常，请重试！", tipAfter(a) { click(a, R.id.login_code_get) })
        Http.client = online
        type(a, R.id.login_code, code)
        // The failed request left the page on the new number with the old number's code, and the
        // login must refuse that pair.
        assertEquals("验证码错误", tipAfter(a) { click(a, R.id.login) })

        // 重开页面：号码、验证码和倒计时都还在
        val b = open(LoginCodeActivity::class.java)
        assertEquals(mobile, text(b, R.id.login_mobile))
        assertFalse(b.findViewById<View>(R.id.login_code_get).isEnabled)
        click(b, R.id.login_policy)
        // Appending a digit makes a seven-digit code that can never match the six-digit one.
        type(b, R.id.login_code, code + "0")
        assertEquals("验证码错误", tipAfter(b) { click(b, R.id.login) })
        type(b, R.id.login_code, code)
        click(b, R.id.login)
        until { b.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(b).resultCode)
        val user = saved()!!
        assertEquals(mobile, user.username)
        // A code login stores the MD5 of the mobile number as the password, e.g. the hash of the
        // 11-digit string built by mobile().
        assertEquals(HashUtils.md5(mobile), user.password)

        // 账号已存在：注册返回 1，改走登录，得到同一个账号
        UserManager.getInstance().logout()
        // Registering the same number again fails on the backend, so the page logs in instead and
        // must land on the account created above.
        codeLogin(mobile)
        assertEquals(user.id, saved()!!.id)
    }

    @Test
    fun passwordLoginFromCodePageReturnsOk() {
        // loginType "6" marks the account as registered by text message, though it still has a
        // password the password page can check.
        val user = register("secret1", "6") // 短信注册的账号
        UserManager.getInstance().logout()
        // isBuy is passed on to the password page through the intent it starts, which is why that
        // page later opens the VIP centre.
        val code = open(LoginCodeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), LoginCodeActivity::class.java).putExtra("isBuy", true))
        click(code, R.id.login_turn_password)
        val toPassword = shadowOf(code).nextStartedActivityForResult.intent
        assertEquals(LoginPasswordActivity::class.java.name, toPassword.component!!.className)
        val p = open(LoginPasswordActivity::class.java, toPassword)
        type(p, R.id.login_username, user.username)
        type(p, R.id.login_password, "secret2")
        assertEquals("密码错误", tipAfter(p) { click(p, R.id.login) })
        type(p, R.id.login_password, "secret1")
        click(p, R.id.login)
        until { p.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(p).resultCode)
        assertEquals(user.id, saved()!!.id)
        // 为购买而登录的非会员接着去会员中心
        assertEquals(VipCenterActivity::class.java.name, shadowOf(p).nextStartedActivity.component!!.className)
        // Robolectric does not route results between separately built activities, so the password
        // page's OK is handed to the code page by hand.
        shadowOf(code).receiveResult(toPassword, Activity.RESULT_OK, null)
        assertTrue(code.isFinishing)
        // 这次是密码登录：个人中心可以修改密码
        assertEquals(View.VISIBLE, open(UserActivity::class.java).findViewById<View>(R.id.changePassword).visibility)
    }

    @Test
    fun loginIndexEntriesEndInTheirTipsAndOtherOpensCodeLogin() {
        TestBackend.start()
        val a = open(LoginIndexActivity::class.java)
        // Pending main-looper work from startup is run first so the entry clicks act on a settled
        // page.
        StartUpTest.idle()
        // Every entry checks the policy box before anything else, and none of them may start an
        // activity while it is unticked.
        for (id in listOf(R.id.login_wechat, R.id.login_huawei, R.id.login_mobile)) {
            assertEquals("请阅读并同意隐私政策和用户协议", tipAfter(a) { click(a, id) })
        }
        assertNull(shadowOf(a).nextStartedActivity)
        click(a, R.id.login_policy)
        assertEquals("登录失败", tipAfter(a) { click(a, R.id.login_wechat) })
        // The one-tap mobile login shows the library's NO_CARRIER constant as its tip when the
        // device has no carrier.
        assertEquals(QuickLogin.NO_CARRIER, tipAfter(a) { click(a, R.id.login_mobile) })
        // 静默登录失败 → 华为登录页 → 返回失败结果
        click(a, R.id.login_huawei)
        val hms = shadowOf(a).nextStartedActivityForResult.intent
        // A cancelled sign-in result must produce a tip whose first line is the failure heading,
        // with details after the newline.
        val huawei = tipAfter(a) { shadowOf(a).receiveResult(hms, Activity.RESULT_CANCELED, Intent()) }
        assertTrue(huawei, huawei.startsWith("华为账号登录失败\n"))

        click(a, R.id.login_other)
        val other = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(LoginCodeActivity::class.java.name, other.component!!.className)
        // When the code-login page returns OK, the index page finishes too, so the whole login
        // flow closes.
        shadowOf(a).receiveResult(other, Activity.RESULT_OK, null)
        assertTrue(a.isFinishing)
    }

    @Test
    fun userCentreChangesPasswordLogsOutAndDeletesAccount() {
        val user = register("oldpass1")
        val u = open(UserActivity::class.java)
        assertEquals(user.username, text(u, R.id.username))
        assertEquals("未开通会员", text(u, R.id.vipState))
        assertEquals("普通用户", text(u, R.id.vipType))
        click(u, R.id.changePassword)
        val cp = open(ChangePasswordActivity::class.java, shadowOf(u).nextStartedActivity)
        // The lambda fills all three fields and returns the tip, so each check sets every input
        // from scratch.
        val change = { old: String, new1: String, new2: String ->
            type(cp, R.id.login_password, old); type(cp, R.id.login_password1, new1); type(cp, R.id.login_password2, new2)
            tipAfter(cp) { click(cp, R.id.change) }
        }
        // Each case is built to fail at exactly one check: empty current password, a 5-character
        // new one against the 6 minimum, two new passwords that differ, then a wrong current
        // password.
        assertEquals("请输入当前密码", change("", "", ""))
        assertEquals("新密码的长度不能少于6个字符", change("oldpass1", "12345", "12345"))
        assertEquals("密码不一致", change("oldpass1", "newpass1", "newpass2"))
        assertEquals("原密码错误", change("oldpass2", "newpass1", "newpass1"))
        // Only the current password is retyped; both new fields still hold newpass1 from the last
        // call, so this change succeeds.
        type(cp, R.id.login_password, "oldpass1")
        click(cp, R.id.change)
        until { cp.isFinishing }
        val changed = saved()!!
        assertEquals(HashUtils.md5("newpass1"), changed.password)
        // Logging in straight against the backend with the new hash and loginType 1 proves the
        // server stored the change, not just the local copy.
        val relogin = Http.post("api/doLoginOnNew").addParam("username", user.username).addParam("pwd", changed.password)
        assertEquals(200, relogin.addParam("loginType", "1").execute(ApiModel::class.java).code)

        click(u, R.id.loginOut)
        assertTrue(u.isFinishing)
        assertNull(saved())
        // 改过密码的账号仍可用验证码登录
        codeLogin(user.username)
        assertEquals(user.id, saved()!!.id)
        assertEquals(user.username, text(open(UserActivity::class.java), R.id.username))

        // 注销：确认后服务端删除账号，本地用户清空
        val u2 = open(UserActivity::class.java)
        click(u2, R.id.delAccount)
        // The confirm dialog is found by its button text in the decor view; find returns null when
        // no text matches, and the !! then fails the test.
        find(ShadowDialog.getLatestDialog().window!!.decorView, "注销")!!.performClick()
        until { u2.isFinishing }
        assertNull(saved())
        val login = Http.post("api/doLoginOnNew").addParam("username", user.username).addParam("pwd", changed.password)
        // After deletion the backend no longer knows the username, so a login with the last valid
        // hash is refused.
        assertEquals("账号不存在", login.execute(ApiModel::class.java).msg)
    }

    @Test
    fun updateCheckShowsDialogForcedWhenRenewIs1() {
        TestBackend.start()
        val m = open(MineActivity::class.java)
        click(m, R.id.mine_update)
        // The update check goes over the network, so the dialog appears only after the main looper
        // has received the answer.
        until { ShadowAlertDialog.getLatestAlertDialog() != null }
        val d = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("版本更新", shadowOf(d).title.toString())
        assertEquals("更新版本：2.4.4\n修复已知问题，提升稳定性", shadowOf(d).message.toString())
        assertTrue(shadowOf(d).isCancelable)
        assertEquals(View.VISIBLE, d.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        // isRenew 1 makes the update forced: the dialog cannot be cancelled and its negative
        // button is hidden, unlike the optional dialog above.
        AppUpdateChecker.showUpdateDialog(Gson().fromJson("""{"isRenew":1,"versionName":"9.0"}""", AppUpdateModel::class.java))
        val forced = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(forced !== d)
        assertFalse(shadowOf(forced).isCancelable)
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun customerServiceHandsUserToChatAndReportsUnread() {
        val user = register("secret1")
        val m = open(MineActivity::class.java)
        assertEquals("未读消息：0", text(m, R.id.mine_kefu_unread))
        click(m, R.id.mine_kefu)
        val kf = KfStartHelper.getInstance()
        // 账号登录（loginType 1）按用户名进入客服
        assertEquals(listOf(user.username, user.id), listOf(kf.userName, kf.userId))
        assertEquals(user.username, IMChatManager.getInstance().unreadUserName)
        val params = IMChatManager.getInstance().userOtherParams
        assertEquals(listOf("账号登录", "不是"), listOf(params.getString("用户登录方式"), params.getString("会员用户")))
        // 其他登录方式按昵称
        UserManager.getInstance().saveUser(Gson().fromJson("""{"id":"7","username":"13900000000","nickName":"小明","loginType":"6"}""", User::class.java), false)
        KefuChatHelper.getInstance().initChat()
        assertEquals("小明", kf.userName)
    }

    companion object {
        /** 跑主线程直到条件成立（请求在 io 线程，结果回到主线程） */
        fun until(seconds: Int = 10, cond: () -> Boolean) {
            // The deadline is seconds × 1000 ms after the call, 10 000 ms by default; a condition
            // that is already true returns without running the looper at all.
            val end = System.currentTimeMillis() + seconds * 1000
            while (!cond()) {
                // The assertion fails with "timed out" on the first check after the deadline, so a
                // hung request ends the test instead of blocking it.
                assertTrue("timed out", System.currentTimeMillis() < end)
                StartUpTest.idle()
                // The short sleep gives request threads time to post their results before the next
                // drain.
                Thread.sleep(25)
            }
        }

        fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

        fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

        fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

        /**
         * Text from every TextView is joined depth-first with no separator, and other views add
         * nothing, e.g. a title "A" over a message "B" reads "AB".
         */
        private fun texts(v: View): String =
            if (v is TextView) v.text.toString() else if (v is ViewGroup) (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) } else ""

        /**
         * The search is depth-first and needs the whole text to match, returning the first such
         * view or null.
         */
        fun find(v: View, s: String): View? =
            if (v is TextView && v.text.toString() == s) v
            else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), s) } else null

        /** action 之后页面弹出的新提示的文字 */
        fun tipAfter(a: BaseActivity, action: () -> Unit): String {
            // The dialog is compared by identity, not by text, so a repeat of the same message
            // still counts as a new tip.
            val before = a.tipDialog
            action()
            until { a.tipDialog != null && a.tipDialog !== before }
            return texts(a.tipDialog!!.window!!.decorView)
        }

        /** SharedPreferences 里保存的用户 */
        fun saved(): User? = UserManager().apply { loadUser(false) }.user

        /**
         * The number is 139 followed by the last eight digits of nanoTime, zero-padded to eleven
         * digits, e.g. 1234567890123 gives 67890123 and then 13967890123.
         */
        fun mobile() = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

        /** 在后端注册一个新账号（默认账号登录）并作为当前用户保存 */
        fun register(password: String, loginType: String = "1"): User {
            TestBackend.start()
            val pwd = HashUtils.md5(password)
            val user = Http.post("api/doRegisterOnNew").addParam("username", mobile()).addParam("pwd", pwd)
                .addParam("loginType", loginType).execute(ApiModel::class.java).obj
            // The saved user gets the same hash that was sent on registration, so later password
            // checks and relogins use that value.
            user.password = pwd
            UserManager.getInstance().saveUser(user, false)
            return user
        }
    }
}
