/*
 * Shows a full-screen VIP retention offer for the one product passed in through the intent, with a
 * payment-way choice, a purchase-agreement line and a 60-second countdown. When the countdown
 * ends, the screen closes unless a payment way has been picked or a purchase has passed its
 * checks; in that case the countdown starts over. Closing stops the timer, posts an EventBus event
 * with code 10000 and finishes with a slide-out animation. A purchase runs a fixed chain of checks
 * before handing off to the inherited pay.
 */
package com.lanlavo.autograph.loginAndVip.ui

import app.vip.adapter.VipGoodsAdapter
import app.account.UserManager
import app.core.net.widget.ClickUtils
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanlavo.autograph.R
import com.lanlavo.autograph.activity.PrivacyActivity
import com.lanlavo.autograph.entity.event.EventBusBean
import com.lanlavo.autograph.loginAndVip.model.VipGoodsModel
import com.lanlavo.autograph.util.SpanUtils
import com.lanlavo.autograph.view.BuyTipDialog
import kotlinx.android.synthetic.main.aper_activity_vip_retention_dialog.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class VipRetentionDialogActivity : BasePayActivity() {
    /**
     * Set by the radio group or by purchase and read only by the countdown listener; nothing
     * resets it to false, so once set the countdown keeps restarting.
     */
    private var payChosen = false
    private val countDownMillis = 60_000L

    override fun getLayoutId() = R.layout.aper_activity_vip_retention_dialog

    override fun getPageType() = PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type

    override fun getContentView(): View = topBar

    override fun showVipPage(type: Int) {}

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // Stretches the window to fill the screen in both directions, overriding whatever size the
        // window attributes had.
        window.attributes = window.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
        }

        // 接收上一个页面传递过来的VIP商品信息
        val vipModel: VipGoodsModel? = intent.getSerializableExtra("param_vip_model") as? VipGoodsModel
        // If the extra is missing or of another type, no list is shown and this class never sets
        // selectedVipGoods. purchase then gets an empty price key and shows the load-failure
        // message.
        if (vipModel != null) showVipGoods(listOf(vipModel))

        setupAgreementText()

        startCountDown()

        // 选过支付方式后，倒计时结束时重新计时而不关闭
        rgPayWay.setOnCheckedChangeListener { _, _ -> payChosen = true }
    }

    @SuppressLint("SetTextI18n")
    private fun showVipGoods(vipData: List<VipGoodsModel>?) {
        rvVipConfig.layoutManager = LinearLayoutManager(mContext)
        val adapter = VipGoodsAdapter()
        rvVipConfig.adapter = adapter
        adapter.setList(vipData)
        adapter.setOnItemClickListener { _, _, position: Int ->
            adapter.selectPosition(position)
            selectedVipGoods = adapter.getItem(position)
            openVip.text = ( "立即${selectedVipGoods?.zPrice}元购买${selectedVipGoods?.accName}")
        }
        // Preselects the first item so the button text is correct before any tap; for example,
        // zPrice "68" and accName "年卡" give "立即68元购买年卡".
        selectedVipGoods = adapter.getItem(0)
        openVip.text = ( "立即${selectedVipGoods?.zPrice}元购买${selectedVipGoods?.accName}")
    }

    private fun startCountDown() {
        downTimeView.setDownTime(countDownMillis)
        downTimeView.setDownTimerListener {
            // Each restart installs a fresh listener and a full 60,000 ms, so a chosen payment way
            // keeps the screen open indefinitely.
            if (payChosen) startCountDown() else closeDialog()
        }
        downTimeView.startDownTimer()
    }

    private fun closeDialog() {
        // Stops the timer first so both exit routes, timeout and the back or close button, leave
        // no countdown running.
        downTimeView.cancelDownTimer()
        EventBus.getDefault().post(EventBusBean(10000))
        finish()
    }

    override fun finish() {
        super.finish()
        // Pairs with the bottom-in animation in onCreate so the screen slides in and out from the
        // bottom.
        overridePendingTransition(R.anim.anim_stay, R.anim.wwanim_dialog_bottom_out)
    }

    override fun onBackClick() {
        closeDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.wwanim_dialog_bottom_in, R.anim.anim_stay)
    }

    private fun setupAgreementText() {
        // protocol
        SpanUtils().apply {
            append("我已阅读并同意")
            // The buyNow selected state is the agreement-accepted flag that purchase reads, so
            // tapping the lead-in text toggles acceptance.
            setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    buyNow.isSelected = !buyNow.isSelected
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.colorWxgzh)
                }
            })
            append("《购买协议》")
            setForegroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrivacyActivity.start(mContext, 2)
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.colorPrimary)
                    ds.isUnderlineText = false
                }
            })
        }.create().also {
            buyNow.text = it
            // LinkMovementMethod is what lets the ClickableSpans receive taps, and the transparent
            // highlight hides the press colour.
            buyNow.movementMethod = LinkMovementMethod.getInstance()
            buyNow.highlightColor = Color.TRANSPARENT
        }
    }

    fun vipBtnClick(view: View) {
        // Matches the tapped view by identity; any other view does nothing.
        when (view) {
            openVip -> {
                // A missing price becomes "", which purchase reports as a data-load failure.
                purchase(selectedVipGoods?.zPrice ?: "")
            }
            ivClose -> {
                onBackClick()
            }
        }
    }

    fun purchase(priceKey: String?, vipGoods: VipGoodsModel? = selectedVipGoods) {
        // 防止快速点击
        if (ClickUtils.isFastClick()) {
            return
        }
        if (UserManager.getInstance().isVip) {
            showToast("您已经是会员了")
            return
        }
        // Checks run in order: fast click, already VIP, no payment way, empty price, then
        // agreement. Only the first failing check reports anything.
        if (!rbAlipay.isChecked && !rbWechat.isChecked) {
            showToast("请选择支付方式")
        } else if (priceKey.isNullOrEmpty()) {
            showMessage("会员数据加载失败")
        } else {
            // Marks the payment as chosen so the countdown restarts instead of closing the screen
            // while the payment is in progress.
            payChosen = true
            // Without prior acceptance, BuyTipDialog asks for it first. Its doBuy ticks the
            // agreement, so later purchases skip the dialog. Only two ways exist, so false here
            // means Alipay.
            if (buyNow.isSelected) {
                pay(rbWechat.isChecked, vipGoods)
            } else {
                BuyTipDialog.showDialog(mContext, object : BuyTipDialog.TipListener {
                    override fun doBuy() {
                        buyNow.isSelected = true
                        pay(rbWechat.isChecked, vipGoods)
                    }
                })
            }
        }
    }

    companion object {
        /**
         * Stores vipGoods under the same key that initViews reads. A null product is passed
         * through and leaves the list empty.
         */
        fun start(context: Context, vipGoods: VipGoodsModel?) {
            AnkoInternals.internalStartActivity(context, VipRetentionDialogActivity::class.java, arrayOf(
                "param_vip_model" to vipGoods
            ))
        }
    }

}
