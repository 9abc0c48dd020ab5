/*
 * Runs the VIP purchase page: a horizontal list of membership goods, an optional sale banner with
 * two countdowns, a coupon row, a payment-method choice and an agreement toggle. The base activity
 * pushes data in through showVipPage (10001 for sale and banner data, 10002 for the goods list),
 * applyCoupon and onPayCallback, and this class turns each into view state. Tapping a goods item
 * updates selectedVipGoods, the total price and the original-price label, then calls
 * onVipConfigApplied. Purchases go through startPurchase, which sets hasPendingPurchase; onBuy
 * later reads that flag to choose between a retention screen and BuyDialog before handing off to
 * the base onBuy.
 */
package com.lanlavo.autograph.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lanlavo.autograph.R
import com.lanlavo.autograph.activity.PrivacyActivity
import com.lanlavo.autograph.loginAndVip.model.CouponModel
import com.lanlavo.autograph.loginAndVip.model.VipGoodsModel
import com.lanlavo.autograph.util.SpanUtils
import com.lanlavo.autograph.view.BuyTipDialog
import com.lanlavo.autograph.view.countdowntime.CountDownTimerView
import kotlinx.android.synthetic.main.activity_vip_center.*
import base.support.lib.ad.AdConfig
import app.account.UserManager
import autograph.dialog.BuyDialog
import app.vip.adapter.VipConfigAdapter
import app.core.net.widget.ClickUtils
import org.jetbrains.anko.startActivity

class VipCenterActivity : BaseVipActivity() {

    lateinit var mVipConfigAdapter: VipConfigAdapter
    /**
     * Set to true by startPurchase once all its checks pass, and never reset here; onBuy uses it
     * to pick the retention path.
     */
    var hasPendingPurchase: Boolean = false

    companion object {
        /**
         * Logged-in users open this page; everyone else is sent to LoginIndexActivity with true
         * instead.
         */
        fun start(context: Context) {
            if (UserManager.getInstance().isLoggedIn()) {
                context.startActivity<VipCenterActivity>()
            } else {
                LoginIndexActivity.start(context, true)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_vip_center

    override fun initViews() {
        super.initViews()
        topBar.setTitle("会员中心")
        // The sale icon added to the top bar is wired to onBuy, the same entry point the base
        // class uses.
        topBar.addLeftImageButton(R.drawable.ic_sale, R.id.top_bar_right_icon).setOnClickListener { v ->
            onBuy()
        }
        topBar.setBackgroundAlpha(0)
        initVipConfigList()
        initAgreementText()
        // startPurchase later requires one of these two buttons to be checked and passes
        // rbWechat.isChecked to pay.
        initPayMethodView(rbWechat, rbAlipay)
    }

    override fun getContentView(): View = topBar

    @SuppressLint("SetTextI18n")
    override fun showVipPage(type:Int) {
        if(type == 10001){
            if(vipInfo.downTimeMills<=0){
                setBannerVisible(false);
                return
            }
            setBannerVisible(true)
            val downTime = getRemainderTime(vipInfo.downTimeMills, 1)
            val couponDownTime=getCouponModel()?.downTimeMills?:0
            // Only the sale countdown always restarts; the coupon timer below starts only if
            // setupCouponCountDown's conditions hold.
            setupDownTimer(downTime, downTimeView)
            setupCouponCountDown(couponDownTime,downTimeViewTip)

            tvActivityTitle.text = vipInfo.activeName +"："
            Glide.with(this).load(vipInfo.saleBanner).error(R.drawable.ic_bannner).placeholder(R.drawable.ic_bannner).into(ivVipBanner)
            Glide.with(this).load(vipInfo.backgroundUrl).error(R.drawable.bg_top_sale).placeholder(R.drawable.bg_top_sale).into(ivTopBackground)
            // The bitmap is wrapped in a BitmapDrawable and set as the background of
            // viewCountDown, which the image view form used for the other two images cannot do.
            Glide.with(mContext).asBitmap().placeholder(R.drawable.bg_count_down).load(vipInfo.imageUrl).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    //为LinearLayout加载背景
                    viewCountDown.background = BitmapDrawable(resources, resource)
                }
            })
            showOriginalPrice(selectedVipGoods?.productOriginalPrice ?: "")
        }else if(type == 10002){
            mVipConfigAdapter.setList(vipConfigList)
            // Every item with isSelect == 1 is assigned in turn, so the last such item wins; with
            // none, the adapter keeps its previous selection.
            vipConfigList.forEachIndexed { index, item ->
                if (item.isSelect == 1) {
                    mVipConfigAdapter.selectedPosition = index
                }
            }
            showOriginalPrice(selectedVipGoods?.productOriginalPrice ?: "")
        }
    }

    override fun getPageType(): Int {
        return PageTypeEnum.PAGE_TYPE_VIP.type
    }

    fun initVipConfigList() {
        mVipConfigAdapter = VipConfigAdapter()
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvVipConfig.layoutManager = linearLayoutManager
        rvVipConfig.adapter = mVipConfigAdapter

        // The order matters: selection and selectedVipGoods are updated before the price labels
        // are redrawn, and onVipConfigApplied runs last so the base class sees the new goods.
        mVipConfigAdapter.setOnItemClickListener { v, holder, position ->
            mVipConfigAdapter.selectedPosition = position
            selectedVipGoods=mVipConfigAdapter.getItem(position)
            tvTotalPrice.text=buildPriceSpan(selectedVipGoods?.productPrice?:"")
            showOriginalPrice(selectedVipGoods?.productOriginalPrice ?: "")
            onVipConfigApplied()
        }
    }

    fun initAgreementText() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        // Tapping the leading text toggles buyNow.isSelected, which startPurchase treats as
        // acceptance of the agreement.
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                buyNow.isSelected = !buyNow.isSelected
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.app_color_subtitle)
            }
        })
        spanUtils.append("《购买协议》")
        spanUtils.setForegroundColor(ContextCompat.getColor(mContext, R.color.app_color_9))
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                PrivacyActivity.start(mContext, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.app_color_9)
                ds.isUnderlineText = false
            }
        })
        buyNow.text = spanUtils.create()
        // Without LinkMovementMethod the ClickableSpans would not receive taps; the transparent
        // highlight stops a colored flash on the pressed span.
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        buyNow.highlightColor = android.graphics.Color.TRANSPARENT
    }

    /**
     * VIP users go straight to the base onBuy. For others, a pending purchase with a selected
     * goods item that has a non-empty zPrice opens VipRetentionDialogActivity; every other case
     * shows BuyDialog.
     */
    override fun onBuy() {
        if (!UserManager.getInstance().isVip()) {
            if(hasPendingPurchase){
                if(selectedVipGoods!=null && !TextUtils.isEmpty(selectedVipGoods?.zPrice)){
                    VipRetentionDialogActivity.start(mContext, selectedVipGoods)
                }else{
                    BuyDialog.show(mContext, object : BuyDialog.Listener {
                        override fun onClose() {
                            // Calls the base implementation, not this override, so closing the
                            // dialog does not loop back into this decision.
                            super@VipCenterActivity.onBuy()
                        }
                    })
                }
            }else{
                BuyDialog.show(mContext, object : BuyDialog.Listener {
                    override fun onClose() {
                        super@VipCenterActivity.onBuy()
                    }
                })
            }
        } else {
            super.onBuy()
        }
    }

    fun setupDownTimer(downTime: Long, downTimeView: CountDownTimerView) {
        // Cancels the activity's own downTimeView, which the parameter shadows; in the shown call
        // both are the same view, so a repeated showVipPage(10001) does not leave an old timer
        // running.
        this.downTimeView.cancelDownTimer()
        downTimeView.setDownTime(downTime)
        // When the sale ends, onDownTimeFinished runs first and refreshCoupons after it.
        downTimeView.setDownTimerListener {
            onDownTimeFinished()
            //倒计时活动结束刷新会员数据
            refreshCoupons()
        }
        downTimeView.startDownTimer()
    }

    @SuppressLint("SetTextI18n")
    fun showOriginalPrice(price: String?) {
        //优惠券金额
        if (getCouponModel() != null  && useCoupon) {
            tvOriginPrice.text = "优惠券：" + getCouponModel()?.retContent
            tvOriginPrice.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_99))
            // Clears only the strike-through bit, which the other branch may have set on this same
            // TextView.
            tvOriginPrice.paintFlags = tvOriginPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            tvOriginPrice.isVisible = true
        } else if (!TextUtils.isEmpty(price)) {
            tvOriginPrice.text = "原价¥$price"
            tvOriginPrice.paintFlags = tvOriginPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            tvOriginPrice.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_subtitle))
            tvOriginPrice.isVisible = true
        } else {
            tvOriginPrice.isVisible = false
        }
    }

    @SuppressLint("SetTextI18n")
    fun vipBtnClick(view:View){
        if(view==openVip){
            startPurchase(selectedVipKey)
        }else if(view==ivVipBanner){
            if(vipInfo.activeType!=3){
                return
            }
            if (vipConfigList.isEmpty()||vipConfigList.size<=0){
                showNoticeTip(topBar,"会员数据加载失败")
                return
            }
            // The first item's productPrice serves as the price key and the item itself as the
            // model passed to pay.
            startPurchase( vipConfigList[0].productPrice,vipConfigList[0])
        }else if(view==buyNow){
            PrivacyActivity.start(this, 2)
        }else if(view==viewCoupon){
            if (ClickUtils.isFastClick()) return
            // Tag 1 means there is nothing to claim; tag 0, set in applyCoupon, means the coupon
            // can be claimed.
            if(tvCouponDesc.tag==1){
                return
            }
            //领取优惠券
            showWarnTip(topBar,"优惠券已领取")
            // The claimed tip appears before activateCoupon is called, whatever that call then
            // does.
            activateCoupon()
        }
    }

    /**
     * Only type 10001 has an effect here; any other type is ignored.
     */
    override fun onPayCallback(type: Int) {
        if(type==10001){
            setBannerVisible(false)
        }
    }

    /**
     * 开始支付
     */
    fun startPurchase(priceKey: String?,model: VipGoodsModel?= selectedVipGoods) {
        // Checks run in order: fast click, permanent VIP, no payment method chosen, empty price
        // key; each returns before the pending flag is set.
        if (ClickUtils.isFastClick()) {
            return
        }
        if (UserManager.getInstance().isVip() && UserManager.getInstance().getVipType() == "0") {
            showNoticeTip(topBar,"您已经是永久会员了")
            return
        }
        if(!rbAlipay.isChecked && ! rbWechat.isChecked){
            showNoticeTip(topBar,"请选择支付方式")
            return
        }
        // Only the key is checked; model may still be null when it reaches pay.
        if (priceKey.isNullOrEmpty()) {
            showMessage("会员数据加载失败")
            return
        }
        // Set before the agreement step, so it stays true even if the user closes BuyTipDialog
        // without buying.
        hasPendingPurchase = true
        // Once doBuy marks the agreement as selected, later purchases skip the tip dialog.
        if(buyNow.isSelected){
            pay(rbWechat.isChecked,model)
        }else{
            BuyTipDialog.showDialog(mContext,object : BuyTipDialog.TipListener{
                override fun doBuy() {
                    buyNow.isSelected=true
                    this@VipCenterActivity.pay(rbWechat.isChecked,model)
                }
            })
        }
    }

    fun setupCouponCountDown(downTime: Long, couponTimerView: CountDownTimerView) {
        // downTime only gates the start; the remaining time is recomputed from getCouponModel().
        // If any condition fails, nothing changes and any running coupon timer keeps going.
        if (downTime > 0 && useCoupon && (getCouponModel()?.couponStartTime?:0) > 0) {
            downTimeViewTip.cancelDownTimer()
            couponTimerView.setDownTime(getRemainderTime(getCouponModel()?.downTimeMills?:0, 2, getCouponModel()?.couponStartTime?:0))
            couponTimerView.setDownTimerListener {
                // When the coupon countdown finishes, onStartTimeReset is called.
                onStartTimeReset()
            }
            couponTimerView.startDownTimer()
        }
    }

    /**
     * Called with no argument, it hides both the countdown strip and the banner.
     */
    fun setBannerVisible(isVisible: Boolean = false) {
        viewCountDown.visibility = if (isVisible) View.VISIBLE else View.GONE
        ivVipBanner.visibility = if (isVisible) View.VISIBLE else View.GONE
        // 隐藏优惠倒计时提示
        if (!isVisible) {
            // Only ever hides the tip; showing it is left to applyCoupon.
            viewTimeTip.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * 重置价格显示和倒计时
     */
    fun resetPriceAndTimeTip() {
        // 重置总价为会员价格
        tvTotalPrice.text =buildPriceSpan( selectedVipKey)
        // 隐藏倒计时
        viewTimeTip.visibility = View.GONE
        // Restores the undiscounted total from selectedVipKey and stops the coupon countdown along
        // with hiding its tip.
        downTimeViewTip.cancelDownTimer()
    }

    override fun onDestroy() {
        // Both timers are cancelled before super.onDestroy so their listeners cannot fire against
        // a destroyed activity.
        downTimeView?.cancelDownTimer()
        downTimeViewTip?.cancelDownTimer()
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    override fun applyCoupon(couponModel: CouponModel?) {
        // Three states: no coupon hides the row; a coupon with couponStartTime <= 0 is shown but
        // not yet active; a started coupon shows the discounted total and its countdown.
        if (couponModel==null){
            viewCoupon.visibility = View.GONE
            tvCouponDesc.text=(selectedVipGoods?.accName ?: "")+"暂无优惠券"
            tvCouponDesc.tag = 1
            resetPriceAndTimeTip()
        } else {
            if(couponModel.couponStartTime<=0){
                // 未激活
                viewCoupon.visibility = View.VISIBLE
                // When ads are disabled there is no way to claim the coupon, so tag 1 makes
                // viewCoupon clicks return early.
                if(AdConfig.isAdDisabled()){
                    tvCouponDesc.text = (selectedVipGoods?.accName ?: "")+"暂无优惠券"
                    tvCouponDesc.tag = 1
                }else{
                    tvCouponDesc.text = "看广告领优惠劵，最高享0元购"
                    tvCouponDesc.tag=0//领取优惠券
                }
                resetPriceAndTimeTip()
            }else{
                // 已激活
                viewCoupon.visibility = View.VISIBLE
                tvCouponDesc.text = couponModel?.vipValueByValue+"优惠券立减"+couponModel.price
                tvCouponDesc.tag=1
                // 计算并显示优惠后价格
                // With no selected key, calculatePrice receives an empty string.
                val salesPrice = calculatePrice(selectedVipKey ?: "")
                // The discounted total replaces the price that resetPriceAndTimeTip would
                // otherwise show.
                tvTotalPrice.text = buildPriceSpan(salesPrice)
                // 显示倒计时
                viewTimeTip.visibility = View.VISIBLE
                // The countdown is read from getCouponModel(), not the parameter.
                val couponDownTime = getCouponModel()?.downTimeMills ?: 0
                setupCouponCountDown(couponDownTime, downTimeViewTip)

                // 显示优惠券文案
                if (selectedVipGoods != null && !TextUtils.isEmpty(couponModel?.retContent)) {
                    // The coupon's own retContent is used only when a goods item is selected;
                    // otherwise the fixed countdown caption is shown.
                    tvCouponTimeTip.text = couponModel?.retContent
                } else {
                    tvCouponTimeTip.text = "距离优惠结束仅剩"
                }
            }

        }
        // Runs after every branch so the original-price or coupon label matches the new coupon
        // state.
        showOriginalPrice(selectedVipGoods?.productOriginalPrice ?: "")
    }
}
