/*
 * Runs the shared membership purchase flow for full VIP pages and dialog pages. init loads the
 * package list, or reuses the cached one for dialog pages, picks the default package and hands
 * display to the subclass through showVipPage. pay then either creates an in-app WeChat order that
 * is confirmed by queryWechatOrderStatus, or opens the H5 checkout page, whose OK result triggers
 * refreshUserInfo. onUserEvent compares orderNo with the user's order number and either finishes,
 * reports success to a save page, or polls orderApi through queryOrderStatus. orderNo, tradeState,
 * retryCount and payPending carry one order's state across these callbacks; each pay path writes a
 * new orderNo, and payByH5 also resets the two polling fields.
 */
package com.lanlavo.autograph.loginAndVip.ui

import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.lanlavo.autograph.R
import app.account.ApiUrls
import app.account.UserManager
import com.lanlavo.autograph.ad.AdActivity
import com.lanlavo.autograph.config.AppFlags
import com.lanlavo.autograph.entity.event.EventBusBean
import com.lanlavo.autograph.loginAndVip.model.CouponModel
import com.lanlavo.autograph.loginAndVip.model.OrderStatusModel
import com.lanlavo.autograph.loginAndVip.model.UserEvent
import com.lanlavo.autograph.loginAndVip.model.VipConfigModel
import com.lanlavo.autograph.loginAndVip.model.VipGoodsModel
import com.lanlavo.autograph.loginAndVip.wechatpay.OnRequestListener
import com.lanlavo.autograph.loginAndVip.wechatpay.WechatAppPayResp
import com.lanlavo.autograph.loginAndVip.wechatpay.WechatOrderStatusResp
import com.lanlavo.autograph.loginAndVip.wechatpay.WechatPayTools
import com.lanlavo.autograph.util.FuncSwitchUtils
import app.core.net.widget.PrefsStore
import com.lanlavo.autograph.util.PriceUtils
import com.lanlavo.autograph.util.SpanUtils
import com.lanlavo.autograph.util.ToastHelper
import app.core.net.widget.VipConfigHolder
import com.lanlavo.autograph.view.CommonTipsDialog
import com.lanlavo.autograph.view.ProgressLoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dispatch.net.request.Http
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.google.gson.Gson

/**
 * 支付流程的公共基类。
 */
abstract class BasePayActivity : AdActivity() {

    /**
     * Each value is compared with getPageType(). Type 2 requests prices in init, type 3 can reuse
     * the cached config, type 5 shows its page without a request, and type 4 changes how
     * onUserEvent treats a refreshed user.
     */
    enum class PageTypeEnum(val type: Int) {
        PAGE_TYPE_VIP(2),
        PAGE_TYPE_DIALOG_VIP(3),
        PAGE_TYPE_SAVE(4),
        PAGE_TYPE_DIALOG_RETENTION_VIP(5)
    }

    /**
     * Assigned in init after initViews has run, so initViews overrides must not touch it; reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mSpUtils: PrefsStore
    private var progressDialog: ProgressLoadingDialog? = null
    /**
     * Registered in init; payByH5 launches it, so payByH5 must not run before init.
     */
    private lateinit var mTurnH5Pay: ActivityResultLauncher<Intent>

    // VIP 套餐列表，以及用户在界面上的当前选择。
    val vipConfigList: ArrayList<VipGoodsModel> = ArrayList()
    /**
     * applyVipConfig sets this, and it is the default package for pay; selectedVipKey looks up its
     * price by accName.
     */
    var selectedVipGoods: VipGoodsModel? = null
    /**
     * pay only passes a coupon when this is true and the coupon passes the start-time check.
     */
    var useCoupon = false

    /**
     * Only payByH5 writes this; the WeChat app path leaves it unchanged.
     */
    private var payType: String? = "wxpay"
    /**
     * Stays empty until a pay path runs, and queryOrderStatus returns early on an empty value.
     * onUserEvent compares it with UserManager's order number to decide whether a refresh belongs
     * to this order.
     */
    private var orderNo: String = ""
    var tradeState: String = ""
    /**
     * Trace after payByH5: 3 sends a request; each failure drops it to 2 and then 1, and each
     * value sends another request; at 0 showVipResultTips appears. That makes three requests in
     * total.
     */
    private var retryCount = 3        // 查单最多重试 3 次
    /**
     * showVipResultTips clears this so later queries only close the loading dialog; payByH5 sets
     * it back.
     */
    private var payPending = true     // 是否仍需主动查单

    /**
     * Sent as key, appId or appid in the price, order-status and H5 requests.
     */
    private val vipKey = "YOUR_APP_ID"
    /**
     * Read from preferences once in init and used by getRemainderTime for orderType 1.
     */
    var activityStartTime: Long = 0L
        private set

    /**
     * init reads this, so it must already return a PageTypeEnum value when init runs.
     */
    abstract fun getPageType(): Int
    /**
     * Called with 10002 after a config is applied, and directly from init for the retention
     * dialog.
     */
    abstract fun showVipPage(type: Int)
    /**
     * Used as the anchor for tips on full pages only; dialog pages use ToastHelper.
     */
    abstract fun getContentView(): View
    override fun initBeforeContent() {}
    open fun getSelectedCoupon(): CouponModel? = null
    open fun getCouponModel(): CouponModel? = null

    /**
     * VIP 配置校验完并展示套餐之后被调用。
     */
    open fun onVipConfigApplied() {}

    /**
     * 保存页确认会员已开通时调用。
     */
    open fun onOrderPaid() {}

    /**
     * 优惠倒计时到期时调用。
     */
    open fun onStartTimeReset() {}

    /**
     * VIP 价格配置请求失败时调用。
     */
    open fun onVipPriceRequestError(type: Int) {}

    /**
     * VIP 价格配置返回非 200 时调用。
     */
    open fun onVipPriceDataError(type: Int) {}

    // 活动配置请求失败
    open fun showVipPageError(type: Int) = onPayCallback(type)

    // 支付页状态回调（type 同 showVipPage），由子类处理
    open fun onPayCallback(type: Int) {}

    // 活动倒计时结束
    open fun onDownTimeFinished() {}

    // init 开始时先初始化视图
    private fun initBaseConfig() {
        initViews()
    }

    /**
     * Runs first in init, before mSpUtils and coupon state exist.
     */
    open fun initViews() {}

    // mSpUtils 就绪后初始化优惠券状态
    open fun initCouponState() {}

    // 离开页面（会员中心标题栏按钮）
    open fun onBuy() = finish()

    open fun closePage() = finish()

    // 返回键
    open fun onBackClick() = closePage()

    /**
     * Back presses pass through onBackClick and then closePage, so a subclass can override either
     * level.
     */
    override fun doOnBackPressed() = onBackClick()

    fun showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    /**
     * 重新拉取一次用户信息。
     */
    fun refreshUserInfo(isShowLoading: Boolean = true) {
        // Nothing here closes the dialog. onUserEvent and doEvent call dismissAllLoadingDialogs
        // when their events arrive.
        if (isShowLoading) {
            showLoadingDialog()
        }
        UserManager.getInstance().refreshLogin()
    }

    /**
     * 订单号：毫秒时间戳 + 1000-9999 的随机数 + 包名。
     */
    fun generateOrderNo(): String {
        // Math.random() is in [0,1), so the result is in [1000,10000) before toInt. For example
        // 0.5 gives 5.5 * 1000 = 5500.
        val randomSuffix = ((Math.random() * 9 + 1) * 1000).toInt()
        return "${System.currentTimeMillis()}_${randomSuffix}_${getString(R.string.packageName)}"
    }

    override fun init() {
        initBaseConfig()
        // Created after initBaseConfig and before initCouponState, which relies on it.
        mSpUtils = PrefsStore(mContext, "sp_name_constant")
        activityStartTime = mSpUtils.getLong("key_activity_start_time", 0L)
        initCouponState()

        initBeforeContent()

        // Only RESULT_OK refreshes the user. Any other result code from the H5 page does nothing,
        // so no order query follows.
        mTurnH5Pay = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                refreshUserInfo()
            }
        }

        // applyVipConfig writes this cache, so a dialog opened after a full page has loaded reuses
        // that list.
        val model = VipConfigHolder.vipConfig

        // 对话框页有缓存的套餐配置时直接使用，不再请求。
        if (getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type && model != null) {
            val dataList = model.obj
            if (dataList != null && dataList.isNotEmpty()) {
                vipConfigList.clear()
                vipConfigList.addAll(model.obj)
                applyVipConfig(model)
                // Returning here skips the page-type branches, so a type 3 page with cached
                // packages makes no request.
                return
            }
        }

        // A type 3 page without cached packages and a type 4 page fall through both branches and
        // get no request and no showVipPage call from init.
        if (getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type) {
            showVipPage(10002)
        } else if (getPageType() == PageTypeEnum.PAGE_TYPE_VIP.type) {
            getVipPriceConfig()
        }
    }

    /**
     * On dialog pages each call replaces progressDialog, and dismissAllLoadingDialogs closes only
     * the latest one. For that reason callers such as getVipPriceConfig dismiss first. showPay on
     * a full page picks the uncancelable variant.
     */
    fun showLoadingDialog(msg: String? = "请稍后...", showPay: Boolean = false) {
        if (isDialogPage()) {
            progressDialog = ProgressLoadingDialog(mContext, msg, showPay)
            progressDialog?.show()
        } else if (showPay) {
            showUncancelableLoadingDialog(msg)
        } else {
            super.showLoadingDialog(msg)
        }
    }

    /**
     * 关闭进度条。
     */
    fun dismissAllLoadingDialogs() {
        // Closes both the dialog-page and the base-class loading dialogs, so callers need not know
        // which kind was opened.
        progressDialog?.dismiss()
        dismissLoadingDialog()
    }

    /**
     * 是否运行在对话框形态里。
     */
    fun isDialogPage(): Boolean {
        // Only types 3 and 5 count as dialog pages.
        return getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type ||
            getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type
    }

    /**
     * 按对话框 / 页面类型分别给出错误提示。
     */
    fun showMessage(msg: String) {
        if (isDialogPage()) {
            ToastHelper.showError(msg)
        } else {
            showErrorTip(getContentView(), msg)
        }
    }

    /**
     * 按对话框 / 页面类型分别给出普通提示。
     */
    fun showErrorTipMessage(msg: String) {
        if (isDialogPage()) {
            ToastHelper.showNotice(msg)
        } else {
            showNoticeTip(getContentView(), msg)
        }
    }

    /**
     * 按支付开关显示微信 / 支付宝选项：2 只有微信，3 只有支付宝，其它两者都有。
     */
    fun initPayMethodView(viewPayWechat: RadioButton, viewPayAlipay: RadioButton) {
        when (FuncSwitchUtils.getPayChannel()) {
            2 -> {
                viewPayWechat.visibility = View.VISIBLE
                viewPayAlipay.visibility = View.GONE
                viewPayWechat.isChecked = true
            }
            3 -> {
                viewPayWechat.visibility = View.GONE
                viewPayAlipay.visibility = View.VISIBLE
                viewPayAlipay.isChecked = true
            }
            else -> {
                viewPayWechat.visibility = View.VISIBLE
                viewPayAlipay.visibility = View.VISIBLE
                viewPayWechat.isChecked = true
            }
        }
    }

    /**
     * orderType 1 measures from activityStartTime; any other type measures from localTime, which
     * defaults to the coupon start or 0. Example: serverTime 600000 with 200000 ms elapsed returns
     * 400000. Once elapsed reaches serverTime, the countdown restarts and the full serverTime is
     * returned. For type 1 the new start goes only to preferences, so the field keeps its old
     * value until init reads it again.
     */
    fun getRemainderTime(
        serverTime: Long,
        orderType: Int,
        localTime: Long = getCouponModel()?.couponStartTime ?: 0L
    ): Long {
        var timePoint = localTime
        if (orderType == 1) {
            timePoint = activityStartTime
        }
        val useTime = System.currentTimeMillis() - timePoint
        if (useTime < serverTime) {
            return serverTime - useTime
        } else {
            if (orderType == 1) {
                saveTimestamp("key_activity_start_time")
            } else {
                onStartTimeReset()
            }
        }
        return serverTime
    }

    fun saveTimestamp(spKey: String) {
        mSpUtils.putLong(spKey, System.currentTimeMillis())
    }

    /**
     * 当前选中套餐的价格，找不到时为 "0"。
     */
    val selectedVipKey: String get() {
        // Matches by accName and takes the first hit. With selectedVipGoods null, only a package
        // whose accName is also null matches; with no match the result is "0".
        for (i in 0 until vipConfigList.size) {
            val model = vipConfigList[i]
            if (TextUtils.equals(selectedVipGoods?.accName, model.accName)) {
                return model.productPrice
            }
        }
        return "0"
    }

    /**
     * 按优惠券金额计算优惠后的价格，算不出或为负时返回原价。
     */
    fun calculatePrice(originPrice: String): String {
        // An empty input returns an empty string, not the original. A missing coupon means a
        // discount of "0". Non-numeric text throws and is caught, which returns originPrice.
        // Example: origin 30 with coupon 40 gives a negative result, so "30" comes back.
        if (TextUtils.isEmpty(originPrice)) return ""
        val discount = getCouponModel()?.price ?: "0"
        val result: String? = try {
            PriceUtils.subtract(originPrice.toDouble(), discount.toDouble(), 2)
        } catch (e: Exception) {
            null
        }
        if (result.isNullOrEmpty() || result.toDouble() < 0.0) {
            return originPrice
        }
        return result
    }

    /**
     * 查单次数用完后提示用户稍后查看或手动刷新。
     */
    fun showVipResultTips() {
        // Cleared before the dialog opens so that any queryOrderStatus still pending stops. The
        // left button refreshes silently and closes the page; the right button refreshes with a
        // loading dialog.
        payPending = false
        CommonTipsDialog.showDialog(
            mContext,
            "温馨提示",
            getString(R.string.text_vip_result_tips),
            "稍后查看",
            rightText = "刷新结果",
            rightColor = R.color.theme_g_bg,
            listener = object : CommonTipsDialog.TipListener {
                override fun doLeftEvent(dialog: CommonTipsDialog) {
                    refreshUserInfo(false)
                    finish()
                }

                override fun doRightEvent(dialog: CommonTipsDialog) {
                    refreshUserInfo()
                }
            },
            closeIcon = R.mipmap.icon_close
        )
    }

    /**
     * Retry re-runs getVipPriceConfig with its loading dialog; the left button closes the page.
     */
    fun showDataLoadFailedDialog() {
        CommonTipsDialog.showDialog(
            mContext,
            content = "会员数据加载失败",
            rightText = "重试",
            listener = object : CommonTipsDialog.TipListener {
                override fun doLeftEvent(dialog: CommonTipsDialog) {
                    finish()
                }

                override fun doRightEvent(dialog: CommonTipsDialog) {
                    getVipPriceConfig()
                }
            }
        )
    }

    /**
     * 价格前加一个 14 号字的人民币符号。
     */
    fun buildPriceSpan(price: String): SpannableStringBuilder {
        val span = SpanUtils()
        span.append("¥")
        span.setFontSize(14, true)
        span.append(price)
        return span.create()
    }

    /**
     * The old dialog is dismissed before a new one is shown so they do not stack. autoDispose ties
     * the subscription to this activity's lifecycle, so the callbacks are not delivered after it
     * is disposed.
     */
    fun getVipPriceConfig(showLoading: Boolean = true) {
        if (showLoading) {
            dismissAllLoadingDialogs()
            showLoadingDialog()
        }
        val request = Http.post("api/queryVipPriceByKey")
        request.addParam("key", vipKey)
        request.addParam("userId", UserManager.getInstance().getUserId())
        request.addParam("isNewOld", 1)
        request.addParam("bullet", "welcome_page")
        request.asClass(VipConfigModel::class.java)
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe(
                { model -> onVipConfigLoaded(model) },
                { e -> onVipConfigError(e) }
            )
    }

    /**
     * A non-200 code shows the retry dialog and notifies the subclass. The loading dialog is
     * closed on both paths.
     */
    private fun onVipConfigLoaded(model: VipConfigModel) {
        if (model.code == 200) {
            applyVipConfig(model)
        } else {
            showDataLoadFailedDialog()
            onVipPriceDataError(10002)
        }
        dismissAllLoadingDialogs()
    }

    /**
     * Transport failures show the same retry dialog, but call onVipPriceRequestError instead of
     * the data-error hook.
     */
    private fun onVipConfigError(throwable: Throwable) {
        dismissAllLoadingDialogs()
        showDataLoadFailedDialog()
        onVipPriceRequestError(10002)
    }

    /**
     * The model is cached before the list is checked, so an empty list is cached too.
     * selectedVipGoods is not cleared first, so with no flagged package a previous selection
     * survives. Otherwise the last package with isSelect 1 wins: flags [0,1,1] select index 2, and
     * if nothing has been set the first package is used.
     */
    fun applyVipConfig(model: VipConfigModel) {
        VipConfigHolder.vipConfig = model
        model.isWechatAppPay
        model.isAliAppPay
        vipConfigList.clear()
        vipConfigList.addAll(model.obj)
        if (vipConfigList.isEmpty()) {
            showDataLoadFailedDialog()
        } else {
            vipConfigList.forEachIndexed { index, goods ->
                if (goods.isSelect == 1) {
                    selectedVipGoods = vipConfigList[index]
                }
            }
            if (selectedVipGoods == null) {
                selectedVipGoods = vipConfigList[0]
            }
            onVipConfigApplied()
            showVipPage(10002)
        }
    }

    /**
     * 根据支付方式和开关发起 H5 支付或微信 App 支付。
     */
    fun pay(isWxPay: Boolean, vipGoods: VipGoodsModel? = selectedVipGoods, priceType: Int = 0) {
        // The coupon counts only when useCoupon is set and its couponStartTime is at least 1000. A
        // start of 0 sends no coupon, and the order then carries -1 as bsVipRetentionId.
        val selectedCoupon = if (useCoupon && (getSelectedCoupon()?.couponStartTime ?: 0L) >= 1000L) {
            getSelectedCoupon()
        } else {
            null
        }
        // Only switch value 2 uses the WeChat app SDK. WeChat with any other switch value, and
        // Alipay, go through H5.
        if (isWxPay && FuncSwitchUtils.getWxPayMethod() == 2) {
            createWechatAppOrder(vipGoods, selectedCoupon, priceType)
        } else {
            val paySource = if (isWxPay) "wxpay" else "alipay"
            payByH5(priceType, paySource, vipGoods, selectedCoupon)
        }
    }

    // 微信 App 支付：先下单，再拉起微信 SDK。
    fun createWechatAppOrder(vipGoods: VipGoodsModel?, selectedCoupon: CouponModel?, priceType: Int) {
        val user = UserManager.getInstance().getUser()
        val name = "${vipGoods?.accName}-${getString(R.string.app_name)}"
        val remark = "$name-v243"
        showLoadingDialog("支付请求中...")
        // The new order number is stored before the request, so later status checks and
        // onUserEvent refer to this order even if creation fails.
        orderNo = generateOrderNo()
        val request = Http.post("wxPayOnConfig/createOrderOnPackageName")
        request.addParam("code", orderNo)
        request.addParam("name", name)
        request.addParam("remark", remark)
        request.addParam("username", user.username)
        request.addParam("userid", user.id)
        request.addParam("priceType", priceType)
        request.addParam("vipPriceId", vipGoods?.id)
        request.addParam("bsVipRetentionId", selectedCoupon?.couponId ?: -1L)
        request.addParam("type", "wxpay")
        request.asClass(WechatAppPayResp::class.java)
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe(
                { wxAppResp -> onCreateOrderResponse(wxAppResp) },
                { e -> onCreateOrderError(e) }
            )
    }

    /**
     * The response data is serialized back to JSON with Gson and passed to the SDK. Callback code
     * 0 reopens the loading dialog and asks the server to confirm; codes 1 to 4 and any other code
     * close it and show a message.
     */
    private fun onCreateOrderResponse(wxAppResp: WechatAppPayResp) {
        if (wxAppResp.code == 200 && wxAppResp.data != null) {
            dismissAllLoadingDialogs()
            WechatPayTools.doWXPay(
                mContext,
                wxAppResp.data.appId,
                Gson().toJson(wxAppResp.data),
                object : OnRequestListener {
                    override fun onCallback(code: Int, message: String?) {
                        when (code) {
                            0 -> {
                                dismissAllLoadingDialogs()
                                showLoadingDialog()
                                queryWechatOrderStatus()
                            }
                            1 -> {
                                dismissAllLoadingDialogs()
                                showMessage("未安装微信或微信版本过低")
                            }
                            2 -> {
                                dismissAllLoadingDialogs()
                                showMessage("参数错误")
                            }
                            3 -> {
                                dismissAllLoadingDialogs()
                                showMessage("支付失败")
                            }
                            4 -> {
                                dismissAllLoadingDialogs()
                                showMessage("支付取消")
                            }
                            else -> {
                                dismissAllLoadingDialogs()
                                showMessage("支付其他原因失败")
                            }
                        }
                    }
                }
            )
        } else {
            dismissAllLoadingDialogs()
            // A 200 with null data reports empty data. Any other code shows the server msg when
            // present, e.g. "请求失败：" followed by msg, or "请求失败！" when msg is empty.
            if (wxAppResp.code == 200) {
                showMessage("数据为空")
            } else {
                val msg = wxAppResp.msg
                showMessage("请求失败" + if (!msg.isNullOrEmpty()) "：" + wxAppResp.msg else "！")
            }
        }
    }

    // 微信 SDK 回调支付成功后，向服务端确认订单状态。
    private fun queryWechatOrderStatus() {
        // A single query with no retry. tradeState is stored for any 200 response with data, even
        // when the state is not SUCCESS.
        val request = Http.post("wxPayOnConfig/queryOrderStatusOnPackageName")
        request.addParam("orderCode", orderNo)
        request.asClass(WechatOrderStatusResp::class.java)
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe(
                { resp ->
                    if (resp.code == 200 && resp.data != null) {
                        dismissAllLoadingDialogs()
                        // Stored so onUserEvent can tell a confirmed payment whose membership is
                        // not yet visible from one that still needs polling.
                        tradeState = resp.data.trade_state
                        if (resp.data.trade_state == "SUCCESS") {
                            showLoadingDialog()
                            UserManager.getInstance().refreshLogin()
                        } else {
                            showMessage("验证失败，请联系客服")
                        }
                    } else {
                        dismissAllLoadingDialogs()
                        showMessage("验证失败，请联系客服")
                    }
                },
                { _ ->
                    dismissAllLoadingDialogs()
                    showMessage("验证失败，请联系客服")
                }
            )
    }

    /**
     * The error is not shown; only a generic message appears.
     */
    private fun onCreateOrderError(throwable: Throwable) {
        dismissAllLoadingDialogs()
        showMessage("请求失败！！！")
    }

    // 走 H5 支付链路，支付页通过 URL 参数下单。
    fun payByH5(priceType: Int, payType: String?, vipGoods: VipGoodsModel?, couponModel: CouponModel?) {
        // Builds the checkout URL from plain string appends. The H5 page creates the order from
        // these query parameters.
        this.payType = payType
        orderNo = generateOrderNo()
        val user = UserManager.getInstance().getUser()

        val name = "${vipGoods?.accName}-${getString(R.string.app_name)}"
        val remark = "$name-v243"
        val sb = StringBuilder()
        sb.append(ApiUrls.BASE_URL)
            .append("wxPayOnConfig/viewNewOnLoading?")
            .append("code=").append(orderNo)
            .append("&name=").append(name)
            .append("&remark=").append(remark)
            .append("&appid=").append(vipKey)
            .append("&username=").append(user.username)
            .append("&userid=").append(user.id)
            .append("&priceType=").append(priceType)
            .append("&vipPriceId=").append(vipGoods?.id)
            .append("&bsVipRetentionId=").append(couponModel?.couponId ?: -1L)
            .append("&type=").append(this.payType)

        // The result comes back in the launcher callback registered in init.
        mTurnH5Pay.launch(H5PayActivity.createIntent(mContext, sb.toString(), this.payType ?: "wxpay"))

        // Reset after the launch so that polling for this order starts with three requests.
        payPending = true
        retryCount = 3
    }

    /**
     * Guards run in order: no order, polling stopped, retries spent. Each one closes the loading
     * dialog.
     */
    fun queryOrderStatus() {
        if (TextUtils.isEmpty(orderNo)) {
            dismissAllLoadingDialogs()
            return
        }
        if (!payPending) {
            dismissAllLoadingDialogs()
            return
        }

        // 重试次数用完，交给用户自己刷新
        if (retryCount <= 0) {
            dismissAllLoadingDialogs()
            showVipResultTips()
            return
        }

        val request = Http.post("orderApi/getOrderStatus")
        request.addParam("orderNo", orderNo)
        request.addParam("appId", vipKey)
        request.addParam("userId", UserManager.getInstance().getUserId())
        request.asClass(OrderStatusModel::class.java)
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe(
                { model -> onOrderStatusLoaded(model) },
                { e -> onOrderStatusError(e) }
            )
    }

    /**
     * Paid (2) sets retryCount to 0, so a later query shows the tips dialog instead of polling.
     * When the order is unpaid and the pay-back flag is false, or when the code is not 200,
     * nothing closes the loading dialog.
     */
    private fun onOrderStatusLoaded(model: OrderStatusModel) {
        if (model.code == 200) {
            // 2 表示订单已支付
            if (model.data == 2) {
                retryCount = 0
                H5PayActivity.setPayBackFlag(false)
                refreshUserInfo(false)
            } else if (H5PayActivity.getPayBackFlag()) {
                retryOrderStatus()
            }
        }
    }

    /**
     * Request errors retry whatever the pay-back flag says.
     */
    private fun onOrderStatusError(throwable: Throwable) {
        retryOrderStatus()
    }

    /**
     * 2 秒后在主线程减少一次重试次数并重新查单。
     */
    fun retryOrderStatus() {
        // The delay runs in lifecycleScope, so it is cancelled with the activity. The counter
        // update and the query run on Main because they touch shared state and dialogs.
        lifecycleScope.launch(Dispatchers.IO) {
            delay(2000L)
            withContext(Dispatchers.Main) {
                retryCount -= 1
                queryOrderStatus()
            }
        }
    }

    /**
     * Tag 99998 closes the page only when the user is already VIP; tag 99997 only closes the
     * loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        if (event.tag == 99998 && UserManager.getInstance().isVip()) {
            dismissAllLoadingDialogs()
            finish()
        } else if (event.tag == 99997) {
            dismissAllLoadingDialogs()
        }
    }

    /**
     * Save pages (type 4) also accept vip times above 0 and call onOrderPaid without finishing.
     * Other pages set RESULT_OK and finish. In both cases a confirmed WeChat SUCCESS for this
     * order without VIP gives a toast, and everything else polls the order status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserEvent) {
        dismissAllLoadingDialogs()
        if (getPageType() == PageTypeEnum.PAGE_TYPE_SAVE.type) {
            val isVip = UserManager.getInstance().isVip() || UserManager.getInstance().getVipTimes() > 0
            val sameOrder = TextUtils.equals(orderNo, UserManager.getInstance().getOrderNo())

            if (isVip && sameOrder) {
                onOrderPaid()
            } else if (!UserManager.getInstance().isVip() &&
                TextUtils.equals(orderNo, UserManager.getInstance().getOrderNo()) &&
                tradeState == "SUCCESS"
            ) {
                // 已支付成功但会员信息还没更新
                Toast.makeText(this, "请稍后重新登录或联系客服", Toast.LENGTH_SHORT).show()
            } else {
                showLoadingDialog("正在查询开通结果")
                queryOrderStatus()
            }
        } else if (UserManager.getInstance().isVip() &&
            TextUtils.equals(orderNo, UserManager.getInstance().getOrderNo())
        ) {
            Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show()
            AppFlags.showVipDialog = false
            setResult(RESULT_OK)
            finish()
        } else if (!UserManager.getInstance().isVip() &&
            TextUtils.equals(orderNo, UserManager.getInstance().getOrderNo()) &&
            tradeState == "SUCCESS"
        ) {
            Toast.makeText(this, "请稍后重新登录或联系客服", Toast.LENGTH_SHORT).show()
        } else {
            showLoadingDialog("正在查询开通结果")
            queryOrderStatus()
        }
    }
}
