/*
 * Presents a membership purchase screen as a full-window sheet that slides up from the bottom,
 * with a horizontal plan list and a choice of WeChat or Alipay. showVipPage fills the list from
 * the inherited vipConfigList, and tapping a plan stores it in selectedVipGoods, which doPay and
 * closePage read later. The selected state of the buyNow text doubles as the agreement checkbox.
 * Once a payment attempt has begun, closing as a non-member opens the retention screen instead of
 * BuyDialog.
 */
package com.lanlavo.autograph.loginAndVip.ui

import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.vip.adapter.VipConfigAdapter
import app.account.UserManager
import autograph.dialog.BuyDialog
import app.core.net.widget.ClickUtils
import com.lanlavo.autograph.R
import com.lanlavo.autograph.activity.PrivacyActivity
import com.lanlavo.autograph.loginAndVip.model.VipGoodsModel
import com.lanlavo.autograph.util.SpanUtils
import com.lanlavo.autograph.view.BuyTipDialog

class VipPayActivity : BasePayActivity() {

    private lateinit var vipConfigAdapter: VipConfigAdapter
    /**
     * Set only in doPay after all its checks pass, and never cleared, so it stays true even if the
     * user backs out of the tip dialog.
     */
    private var payRequested = false

    override fun getLayoutId() = R.layout.activity_vip_pay

    override fun initViews() {
        // 设置Activity占满整个屏幕
        val window = window
        // Both dimensions are forced to MATCH_PARENT so the window covers the whole screen.
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams

        // 设置关闭按钮
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            closePage()
        }

        // 设置会员说明文字
        val vipDesc = "开通${resources.getString(R.string.app_name)}会员享如下4大权益"
        findViewById<TextView>(R.id.tvVipDesc).text = vipDesc

        // 默认选择微信支付
        findViewById<ImageView>(R.id.ivWechat).isSelected = true

        // 设置协议文字
        setupAgreementText()

        // 设置会员配置列表
        setupVipConfigList()
    }

    override fun getContentView(): View {
        return findViewById<ConstraintLayout>(R.id.topBar)
    }


    private fun setupVipConfigList() {
        vipConfigAdapter = VipConfigAdapter()
        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.rvVipConfig).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvVipConfig).adapter = vipConfigAdapter

        // 设置点击事件
        vipConfigAdapter.setOnItemClickListener { _, _, position ->
            vipConfigAdapter.selectedPosition = position
            // Moving the highlight and storing the goods in the same handler keeps
            // selectedPosition and selectedVipGoods in step after each tap.
            selectedVipGoods = vipConfigAdapter.getItem(position) as VipGoodsModel
            // 刷新协议文字
            setupAgreementText()
        }
    }


    /**
     * Each call rebuilds the whole agreement text but assigns only its text, movement method and
     * highlight, so buyNow's selected state, which records acceptance, survives a plan change.
     */
    private fun setupAgreementText() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        // 点击后不跳转
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Tapping this span flips buyNow's selected flag, which doPay reads as the
                // agreement having been accepted.
                findViewById<TextView>(R.id.buyNow).isSelected = !findViewById<TextView>(R.id.buyNow).isSelected
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.color_246DFF)
            }
        })

        spanUtils.append("《购买协议》")
        spanUtils.setForegroundColor(ContextCompat.getColor(mContext, R.color.color_4D7AFF))
        // 点击后跳转协议页
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.start(mContext, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.color_4D7AFF)
                ds.isUnderlineText = false
            }
        })

        findViewById<TextView>(R.id.buyNow).text = spanUtils.create()
        // LinkMovementMethod routes touches to the ClickableSpans; without it neither span reacts.
        // The transparent highlight hides the pressed background.
        findViewById<TextView>(R.id.buyNow).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.buyNow).highlightColor = Color.TRANSPARENT
    }

    override fun showVipPage(code: Int) {
        // Only this code fills the list; every item flagged isSelect == 1 becomes the
        // selectedPosition in order.
        if (code == 10002) {
            // Other codes leave the list and selection untouched. With items at indexes 0 and 2
            // both flagged 1, the loop leaves selectedPosition at 2.
            vipConfigAdapter.setNewData(vipConfigList)
            vipConfigList.forEachIndexed { index, model ->
                if (model.isSelect == 1) {
                    vipConfigAdapter.selectedPosition = index
                }
            }
        }
    }

    override fun getPageType(): Int {
        return PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type
    }

    /**
     * Paired with onCreate, the page slides up on open and down on finish, while the page
     * underneath does not animate.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.none, R.anim.bottom_out)
    }

    override fun closePage() {
        if (!UserManager.getInstance().isVip()) {
            // 如果点击支付后关闭，且当前选中的商品价格不为空，跳转到留存弹窗
            val currentGoods = selectedVipGoods
            // Example: a non-member taps open, declines the tip dialog, then closes. payRequested
            // is true, so with a non-empty zPrice the retention screen opens and this page stays
            // open.
            if (payRequested && currentGoods != null && !TextUtils.isEmpty(currentGoods.zPrice)) {
                VipRetentionDialogActivity.start(mContext, currentGoods)
                return
            }
            BuyDialog.show(mContext, object : BuyDialog.Listener {
                override fun onClose() {
                    // Closing BuyDialog calls the base close directly, bypassing this override so
                    // the dialog is not shown again.
                    super@VipPayActivity.closePage()
                }

                override fun doBuy() {
                    super.doBuy()
                }

            })
        } else {
            super.closePage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.bottom_in, R.anim.none)
    }

    fun vipBtnClick(view: View) {
        // The clicked view is matched against views looked up by id. The two payment branches keep
        // exactly one of ivWechat and ivAlipay selected, and any other view does nothing.
        when (view) {
            findViewById<LinearLayout>(R.id.viewWechat) -> {
                findViewById<ImageView>(R.id.ivWechat).isSelected = true
                findViewById<ImageView>(R.id.ivAlipay).isSelected = false
            }

            findViewById<LinearLayout>(R.id.viewAlipay) -> {
                findViewById<ImageView>(R.id.ivWechat).isSelected = false
                findViewById<ImageView>(R.id.ivAlipay).isSelected = true
            }

            findViewById<TextView>(R.id.openVip) -> {
                doPay(selectedVipKey)
            }

            findViewById<TextView>(R.id.tvGoVip) -> {
                VipCenterActivity.start(mContext)
                finish()
            }
        }
    }

    /**
     * The checks run in order: fast click, existing membership, payment method, then key. The
     * first failure returns without setting payRequested.
     */
    fun doPay(key: String?, vipGoods: VipGoodsModel? = selectedVipGoods) {
        if (ClickUtils.isFastClick()) {
            return
        }
        if (UserManager.getInstance().isVip()) {
            showToast("您已经是会员了")
            return
        }
        if (!findViewById<ImageView>(R.id.ivAlipay).isSelected && !findViewById<ImageView>(R.id.ivWechat).isSelected) {
            showToast("请选择支付方式")
            return
        }
        if (TextUtils.isEmpty(key)) {
            showMessage("会员数据加载失败")
            return
        }
        payRequested = true
        // When buyNow is selected, payment starts at once. Otherwise BuyTipDialog asks first and,
        // on doBuy, marks the agreement accepted before paying.
        if (findViewById<TextView>(R.id.buyNow).isSelected) {
            // The first argument is true for WeChat. Since a method must be selected to reach this
            // line, false means Alipay.
            pay(findViewById<ImageView>(R.id.ivWechat).isSelected, vipGoods)
        } else {
            BuyTipDialog.showDialog(mContext, object : BuyTipDialog.TipListener {
                override fun doBuy() {
                    findViewById<TextView>(R.id.buyNow).isSelected = true
                    pay(findViewById<ImageView>(R.id.ivWechat).isSelected, vipGoods)
                }

            })
        }
    }

}
