/*
 * Drives the VIP purchase screens under Robolectric against the local test backend. The VIP centre
 * and the VIP pay dialog load three plans, apply a ten-yuan coupon to the yearly plan, and hand an
 * order URL to the H5 payment page. Helpers at the top find dialogs by their visible text, press
 * buttons after the 500 ms click guard, and build fake WebView requests so that the payment page's
 * URL handling can be called directly. Most tests first log in a fresh non-VIP user, because
 * UserManager and the backend keep state across tests. The later tests pin the price arithmetic,
 * the countdown view, the single-selection adapter and the refusal for permanent members.
 */
package com.lanlavo.autograph

import base.support.lib.ad.AdConfig
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.ApiUrls
import app.account.UserManager
import app.core.net.widget.VipConfigHolder
import app.vip.adapter.VipConfigAdapter
import com.google.gson.Gson
import com.lanlavo.autograph.AccountTest.Companion.text
import com.lanlavo.autograph.AccountTest.Companion.until
import com.lanlavo.autograph.activity.MainActivity
import com.lanlavo.autograph.config.AppFlags
import com.lanlavo.autograph.loginAndVip.model.ApiModel
import com.lanlavo.autograph.loginAndVip.model.User
import com.lanlavo.autograph.loginAndVip.model.VipGoodsModel
import com.lanlavo.autograph.loginAndVip.ui.H5PayActivity
import com.lanlavo.autograph.loginAndVip.ui.VipCenterActivity
import com.lanlavo.autograph.loginAndVip.ui.VipPayActivity
import com.lanlavo.autograph.loginAndVip.ui.VipRetentionDialogActivity
import com.lanlavo.autograph.util.FuncSwitchUtils
import com.lanlavo.autograph.util.PriceUtils
import com.lanlavo.autograph.view.countdowntime.CountDownTimerView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** 会员中心、会员弹窗、H5 支付，以及它们依赖的价格、倒计时、单选和永久会员规则 */
@RunWith(RobolectricTestRunner::class)
class PayTest {

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, so
     * postDelayed timers such as the coupon and retention countdowns fire without waiting in real
     * time.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Collects the text of every TextView under v, depth first, each followed by ";". A title "A"
     * above two buttons "B" and "C" yields "A;B;C;", which dialog() then searches with contains.
     */
    private fun texts(v: View): String =
        if (v is TextView) v.text.toString() + ";" else if (v is ViewGroup) (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) } else ""

    /** 正在显示、含有 text 的对话框（提示框也是对话框） */
    private fun dialog(text: String) = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).contains(text) }

    /** 在后端注册一个新账号并作为当前用户保存（非会员） */
    private fun login() {
        // Registration is a real request, so the backend is started first. The nanoTime suffix
        // makes every username new, so registration never collides with an account from an earlier
        // test.
        TestBackend.start()
        val name = "p" + System.nanoTime()
        val user = Http.post("api/doRegisterOnNew").addParam("username", name).addParam("pwd", "pw")
            .addParam("loginType", "1").execute(ApiModel::class.java).obj
        // The registration reply becomes the saved current user, with the password filled in so
        // the stored user holds it.
        user.password = "pw"
        UserManager.getInstance().saveUser(user, false)
    }

    private fun centre(): VipCenterActivity {
        val a = Robolectric.buildActivity(VipCenterActivity::class.java).setup().get()
        // Waits for both the three plans and the coupon's active name, so assertions never read a
        // page that is only half loaded.
        until { a.mVipConfigAdapter.itemCount == 3 && a.vipInfo.activeName == "限时特惠" }
        return a
    }

    /** 购买、领券按钮有 500ms 防连点（真实时钟） */
    private fun tap(v: View) { Thread.sleep(500); v.performClick() }

    private fun click(rv: RecyclerView, position: Int) {
        // Forces a measure and layout pass at 1080x1920 so the RecyclerView has bound view
        // holders; without it findViewHolderForAdapterPosition gives null.
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * A minimal main-frame GET request, enough to call the WebViewClient's
     * shouldOverrideUrlLoading directly with a chosen URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun vipCentreLoadsSelectsAndPaysUnpaid() {
        login()
        FuncSwitchUtils.fetchSwitchConfig()
        val a = centre()
        // 非会员自动领取优惠券：默认选中年度会员，68 - 10
        assertEquals("年度会员", a.selectedVipGoods!!.accName)
        assertEquals("¥58.00", text(a, R.id.tvTotalPrice))
        assertEquals("优惠券：年度会员限时立减10元", text(a, R.id.tvOriginPrice))
        assertEquals("年度会员优惠券立减10", text(a, R.id.tvCouponDesc))
        click(a.findViewById(R.id.rvVipConfig), 0)
        // The coupon price comes from a two-decimal subtraction, 68 - 10 = "58.00". The monthly
        // plan has no coupon, so it shows its price exactly as received, "19.9".
        assertEquals("¥19.9", text(a, R.id.tvTotalPrice))
        assertEquals("原价¥39.9", text(a, R.id.tvOriginPrice))
        assertEquals("月度会员暂无优惠券", text(a, R.id.tvCouponDesc))

        // 未勾选协议 → BuyTipDialog，同意后走 H5 微信支付
        val polls = intArrayOf(0)
        // Wraps the shared Http client with an interceptor that counts order-status queries, so
        // the test can check how many times the unpaid order is polled.
        Http.client = Http.client.newBuilder().addInterceptor { c ->
            if (c.request().url.encodedPath.endsWith("orderApi/getOrderStatus")) polls[0]++
            c.proceed(c.request())
        }.build()
        tap(a.findViewById(R.id.openVip))
        dialog("请先阅读并同意《购买协议》")!!.findViewById<View>(R.id.tvTipsRight).performClick()
        val toH5 = shadowOf(a).nextStartedActivityForResult
        val url = toH5.intent.getStringExtra("OrderUrl")!!
        assertEquals(H5PayActivity::class.java.name, toH5.intent.component!!.className)
        // The URL carries vipPriceId=1, which belongs to the monthly plan chosen above, and it
        // ends with the payment type.
        assertTrue(url, url.startsWith(ApiUrls.BASE_URL + "wxPayOnConfig/viewNewOnLoading?") && url.contains("vipPriceId=1&") && url.endsWith("type=wxpay"))

        // 支付页跳到微信，回来后点“已完成支付”
        val h5 = Robolectric.buildActivity(H5PayActivity::class.java, toH5.intent).setup()
        val web = h5.get().findViewById<WebView>(R.id.webView)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("weixin://wap/pay?prepayid=wx1"))
        h5.pause(); Thread.sleep(650); h5.resume()
        dialog("请确认支付是否已完成")!!.findViewById<View>(R.id.tv_order_pay_user).performClick()
        assertTrue(h5.get().isFinishing)
        // Robolectric does not pass results between separately built activities, so the H5 page's
        // result code is handed to the centre by hand. The order queries counted below follow from
        // this.
        shadowOf(a).receiveResult(toH5.intent, shadowOf(h5.get()).resultCode, null)

        // 订单未支付：查单三次后给出结果提示
        until(20) { dialog("刷新结果") != null }
        assertEquals(3, polls[0])
        assertFalse(UserManager.getInstance().isVip)

        // 发起过购买后离开 → 挽留弹窗（带所选商品）
        a.findViewById<View>(R.id.top_bar_right_icon).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(VipRetentionDialogActivity::class.java.name, next.component!!.className)
        // The retention screen receives the monthly plan, the last one selected, as a serialized
        // VipGoodsModel extra.
        assertEquals("月度会员", (next.getSerializableExtra("param_vip_model") as VipGoodsModel).accName)
    }

    @Test
    fun mainOpensVipDialogAndItsClosePaths() {
        login()
        // showVipDialog makes MainActivity open the pay dialog at start. Clearing
        // VipConfigHolder.vipConfig makes it load the prices itself, instead of reusing a config
        // left over from an earlier test.
        AppFlags.showVipDialog = true
        VipConfigHolder.vipConfig = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val toPay = StartUpTest.waitForStart(main)
        assertEquals(VipPayActivity::class.java.name, toPay.component!!.className)

        // 用主页缓存的价格，不再请求
        val pay = Robolectric.buildActivity(VipPayActivity::class.java, toPay).setup().get()
        StartUpTest.idle()
        assertEquals(3, pay.findViewById<RecyclerView>(R.id.rvVipConfig).adapter!!.itemCount)
        assertEquals("年度会员", pay.selectedVipGoods!!.accName)

        // 未发起支付时关闭 → BuyDialog，点关闭才真正关闭
        pay.findViewById<View>(R.id.ivClose).performClick()
        assertFalse(pay.isFinishing)
        dialog("关闭")!!.findViewById<View>(R.id.tvClose).performClick()
        assertTrue(pay.isFinishing)

        // 发起过支付后关闭 → 挽留弹窗：商品、按钮文字，倒计时结束且没选支付方式时关闭
        val again = Robolectric.buildActivity(VipPayActivity::class.java, toPay).setup().get()
        tap(again.findViewById(R.id.openVip))
        // The left button declines the agreement. Even so, the tap on openVip already counts as a
        // started purchase, so closing now leads to the retention screen rather than the
        // BuyDialog.
        dialog("请先阅读并同意《购买协议》")!!.findViewById<View>(R.id.tvTipsLeft).performClick()
        again.findViewById<View>(R.id.ivClose).performClick()
        val toRetention = shadowOf(again).nextStartedActivity
        assertEquals(VipRetentionDialogActivity::class.java.name, toRetention.component!!.className)
        val retention = Robolectric.buildActivity(VipRetentionDialogActivity::class.java, toRetention).setup().get()
        // The button shows the yearly plan's price after the coupon, 68 - 10 = 58.
        assertEquals("立即58元购买年度会员", text(retention, R.id.openVip))
        // The retention countdown lasts 60 seconds. At 59 000 ms the screen is still open, and the
        // next 1 000 ms ends the countdown and closes it, since no payment method was chosen.
        idleFor(59_000)
        assertFalse(retention.isFinishing)
        idleFor(1_000)
        assertTrue(retention.isFinishing)
    }

    @Test
    fun h5PayLoadsPageWithRefererAndTipsWithoutWeixin() {
        TestBackend.start()
        val url = ApiUrls.BASE_URL + "wxPayOnConfig/viewNewOnLoading?code=1_1234_x&vipPriceId=2&type=wxpay"
        val h5 = Robolectric.buildActivity(H5PayActivity::class.java, H5PayActivity.createIntent(RuntimeEnvironment.getApplication(), url, "wxpay")).setup()
        val web = h5.get().findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // 页面内的跳转带上开关配置里的 Referer 重新加载
        until { FuncSwitchUtils.payReferer.isNotEmpty() }
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(url + "&step=2"))
        assertEquals("$url&step=2", shadowOf(web).lastLoadedUrl)
        assertEquals("https://pay.referer.example/", shadowOf(web).lastAdditionalHttpHeaders["Referer"])
        // 没有处理 weixin:// 的应用 → 提示，回到页面也不弹结果框
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("weixin://wap/pay?prepayid=wx1"))
        assertTrue(dialog("请先安装微信，再发起支付") != null)
        h5.pause(); Thread.sleep(650); h5.resume()
        // The payment app never opened, so coming back does not ask whether payment finished.
        assertNull(dialog("请确认支付是否已完成"))
    }

    @Test
    fun priceSubtractionAndItsFallbacks() {
        assertEquals("0.20", PriceUtils.subtract(0.3, 0.1, 2))
        // The binary value of 1.005 lies just below 1.005, so the expected "1.01" means the
        // decimal value is rounded half up, not the raw double.
        assertEquals("1.01", PriceUtils.subtract(1.005, 0.0, 2))
        assertEquals("0.00", PriceUtils.subtract(10.0, 10.0, 2))
        // A result below zero, or a NaN input, gives null instead of a string.
        assertNull(PriceUtils.subtract(30.0, 50.0, 2))
        assertNull(PriceUtils.subtract(Double.NaN, 1.0, 2))
        // 会员中心：券后为负或价格无法解析时显示原价
        login()
        val a = centre()
        assertEquals("58.00", a.calculatePrice("68"))
        // For "5", 5 - 10 = -5, so the subtraction yields null and the original text is kept. "免费"
        // cannot be parsed at all and comes back unchanged.
        assertEquals("5", a.calculatePrice("5"))
        assertEquals("免费", a.calculatePrice("免费"))
    }

    @Test
    fun countdownReachesZeroAndCouponResets() {
        val view = CountDownTimerView(RuntimeEnvironment.getApplication())
        var finished = 0
        view.setDownTime(3_000)
        view.setDownTimerListener { finished++ }
        view.startDownTimer()
        // The 3 000 ms countdown has not finished after 2 000 ms of looper time, and it calls the
        // listener exactly once when the third second passes.
        idleFor(2_000)
        assertEquals(0, finished)
        idleFor(1_000)
        assertEquals(1, finished)

        // 优惠券倒计时走完 → 优惠重置为可领取、恢复原价；再领取又开始计时（广告开着，优惠券才可领取）
        AdConfig.adClosed = false
        login()
        val a = centre()
        assertEquals("¥58.00", text(a, R.id.tvTotalPrice))
        // 900 000 ms is fifteen minutes of looper time, enough for the claimed coupon's countdown
        // to run out. The price then returns to "¥68", as received and without decimals.
        idleFor(900_000)
        assertEquals("看广告领优惠劵，最高享0元购", text(a, R.id.tvCouponDesc))
        assertEquals("¥68", text(a, R.id.tvTotalPrice))
        tap(a.findViewById(R.id.viewCoupon))
        assertEquals("¥58.00", text(a, R.id.tvTotalPrice))
        // A set couponStartTime shows that the new claim restarted the timer.
        assertTrue(a.getCouponModel()!!.couponStartTime > 0)
    }

    @Test
    fun singleSelectionSwitchesAndClears() {
        val goods = Gson().fromJson("""[{"accName":"a"},{"accName":"b"},{"accName":"c"}]""", Array<VipGoodsModel>::class.java)
        val adapter = VipConfigAdapter()
        val rv = RecyclerView(RuntimeEnvironment.getApplication())
        rv.layoutManager = LinearLayoutManager(rv.context)
        // Without an item animator, a change of selection rebinds rows at once, so colours() reads
        // the new text colours on the very next layout.
        rv.itemAnimator = null
        rv.adapter = adapter
        adapter.setList(goods.toList())
        val colours = {
            rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
            (0..2).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.vg_name).currentTextColor }
        }
        val on = Color.parseColor("#FFB77C2F"); val off = Color.parseColor("#505050")
        // Position 0 is selected right after setList, so the first name is drawn in the "on"
        // colour and the others in the "off" colour.
        assertEquals(listOf(on, off, off), colours())
        adapter.selectedPosition = 2
        assertEquals(listOf(off, off, on), colours())
        assertEquals("c", adapter.selectedItem!!.accName)
        // selectPosition reports whether the selection changed. Selecting 2 again gives false,
        // while -1 clears the selection, leaves selectedItem null and turns every row off.
        assertFalse(adapter.selectPosition(2))
        assertTrue(adapter.selectPosition(-1))
        assertNull(adapter.selectedItem)
        assertEquals(listOf(off, off, off), colours())
    }

    @Test
    fun permanentMemberIsRefused() {
        TestBackend.start()
        // A user with isVip 1 and vipType "0" counts as a permanent member. Here that user is
        // built from JSON and saved without going through the backend.
        UserManager.getInstance().saveUser(Gson().fromJson("""{"id":"9","username":"v","isVip":1,"vipType":"0"}""", User::class.java), false)
        val a = centre()
        tap(a.findViewById(R.id.openVip))
        assertTrue(dialog("您已经是永久会员了") != null)
        assertNull(dialog("请先阅读并同意《购买协议》"))
        // The refusal stops the flow before the agreement dialog, so no payment page is started.
        assertNull(shadowOf(a).nextStartedActivityForResult)
    }
}
