/*
 * Manages the timed coupons on the VIP purchase page, building on the payment base class.
 * queryActivityConfig fetches the activity config and coupon list, then syncCoupons merges it with
 * coupon rows stored in LitePal. The fetched couponList and the stored savedCoupons are two lists
 * joined by vipType. The start, clear and reset methods change couponStartTime in both lists and
 * write it back by vipType. Each path ends in onVipConfigApplied or applyCoupon, so the subclass
 * redraws with the current coupon.
 */
package com.lanlavo.autograph.loginAndVip.ui

import android.text.TextUtils
import app.account.UserManager
import app.account.core.vip.VipStatus
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import com.lanlavo.autograph.loginAndVip.model.ActivityConfigModel
import com.lanlavo.autograph.loginAndVip.model.CouponModel
import com.lanlavo.autograph.loginAndVip.model.VipActivityModel
import dispatch.net.request.Http
import org.litepal.LitePal

/**
 * Vip开通基类
 */
abstract class BaseVipActivity : BasePayActivity() {
    var currentCoupon: CouponModel? = null
        private set
    private var couponList: ArrayList<CouponModel>? = null
    private var vipActivityModel: VipActivityModel? = null
    private var savedCoupons: MutableList<CouponModel>? = null

    var vipInfo = ActivityConfigModel()
        private set

    /**
     * 查询活动配置时使用的 key
     */
    private var activityKey: String = "YOUR_ACTIVITY_KEY"

    override fun initCouponState() {
        // The coupon flag is on when the stored preference is set or when VipStatus.markNotVip()
        // returns true.
        useCoupon = mSpUtils.getBoolean("key_is_has_coupon", false) || VipStatus.markNotVip();
        // The rows are read before any deletion, so savedCoupons keeps the old rows even when the
        // next line clears the table.
        savedCoupons = LitePal.findAll(CouponModel::class.java)
        if (!useCoupon)
            LitePal.deleteAll(CouponModel::class.java)
        queryActivityConfig()
    }

    /**
     * 刷新优惠券
     */
    fun refreshCoupons() {
        queryActivityConfig()
        getVipPriceConfig(false)
    }

    /**
     * 获取优惠券
     */
    override fun getCouponModel(): CouponModel? {
        // A null list returns null at once and never reaches the superclass fallback.
        for (coupon in couponList ?: return null) {
            //如果是当前商品
            selectedVipGoods?.productKey.let {
                // A coupon matches when its vipType equals the selected product's key and its
                // start time is not negative. The first match in list order wins.
                if (TextUtils.equals(it, coupon.vipType) && coupon.couponStartTime >= 0L) {
                    return coupon
                }
            }
        }
        return super.getCouponModel()
    }
    override fun getSelectedCoupon(): CouponModel? {
        return currentCoupon
    }

    override fun onVipConfigApplied() {
        super.onVipConfigApplied()
        // The coupon is worked out before applyCoupon so the layout uses the coupon for the newly
        // applied goods.
        currentCoupon = getCouponModel()
        applyCoupon(currentCoupon)
    }

    /**
     * 开启优惠券计时
     */
    fun startCouponTimers() {
        couponList?.forEach {
            it.couponStartTime = System.currentTimeMillis()
            // The row with the same vipType is updated, or a new row is saved if none exists.
            it.saveOrUpdate("viptype=?", it.vipType)
        }
        savedCoupons = LitePal.findAll(CouponModel::class.java)
    }

    /**
     * 清除优惠券计时
     */
    fun clearCoupons() {
        // Only savedCoupons is written back to storage. The fetched list is reset in memory only.
        couponList?.forEach { it.couponStartTime = 0L }
        savedCoupons?.forEach {
            it.couponStartTime = 0L
            it.saveOrUpdate("viptype=?", it.vipType)
        }
        useCoupon = false
        mSpUtils.putBoolean("key_is_has_coupon", false)
        applyCoupon(currentCoupon)
    }

    /**
     * 激活优惠券计时
     */
    fun activateCoupon() {
        mSpUtils.putBoolean("key_is_has_coupon", true)
        // This branch reads the flag before it is set below. On the first activation every timer
        // restarts; later calls only start the timers that are still unset.
        if (!useCoupon)
            startCouponTimers()
        else
            startUnsetCouponTimers()
        useCoupon = true
        //如果当前商品不为空，则继续排版
        if (selectedVipGoods != null) {
            onVipConfigApplied()
        }
    }

    /**
     * 启动 未设置的优惠券
     */
    fun startUnsetCouponTimers() {
        couponList?.forEach {
            // A start time below 1000 ms counts as unset, including the 0 written by clear or
            // reset. A real epoch time such as 1700000000000 is left unchanged.
            if (it.couponStartTime < 1000L) {
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
        savedCoupons?.forEach {
            if (it.couponStartTime < 1000L) {
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
    }

    /**
     * 重置开始时间
     */
    override fun onStartTimeReset() {
        super.onStartTimeReset()
        couponList?.forEach {
            if (TextUtils.equals(selectedVipGoods?.productKey, it.vipType)) {
                it.couponStartTime = 0L
            }
        }
        savedCoupons?.forEach {
            if (TextUtils.equals(selectedVipGoods?.productKey, it.vipType)) {
                it.couponStartTime = 0L
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
        applyCoupon(currentCoupon)
    }

    /**
     * 同步优惠券
     */
    fun syncCoupons() {
        if (!useCoupon)
            return
        //将优惠券列表开始时间 赋值给 计时器 保持同步
        couponList?.forEach { coupon ->
            savedCoupons?.forEach { timer ->
                if (TextUtils.equals(timer.vipType, coupon.vipType)) {
                    // The stored start time is copied onto the fetched coupon, so a countdown that
                    // is already running survives a refresh.
                    coupon.couponStartTime = timer.couponStartTime
                }
            }
            coupon.saveOrUpdate("viptype=?", coupon.vipType)
        }
        //将计时器列表与优惠券列表比较，如果优惠券里没有该商品的优惠券则删除
        savedCoupons?.forEach {
            var isExist = false
            couponList?.forEach { coupon ->
                if (TextUtils.equals(it.vipType, coupon.vipType)) {
                    isExist = true
                }
            }
            if (!isExist) {
                // Stored timers whose vipType is not in the fetched list are deleted.
                it.delete()
            }
        }
        // The list is reloaded so that savedCoupons matches the table after the saves and deletes
        // above.
        savedCoupons = LitePal.findAll(CouponModel::class.java)
    }

    /**
     * 查询活动配置信息，包括优惠券
     */
    fun queryActivityConfig() {
        val params = Http.post("api/vip/queryActivityConfig")
        params.addParam("key", activityKey)
        params.addParam("userId", UserManager.getInstance().userId)
        params.addParam("isNewOld", 1)
        params.asClass(VipActivityModel::class.java).autoDispose(AndroidLifecycleScopeProvider.from(this)).subscribe({
            if (it.code == 200) {
                vipActivityModel = it
                couponList = it.couponList as ArrayList<CouponModel>?
                vipInfo = if (it.obj == null) ActivityConfigModel() else it.obj
                // Elvis binds tighter than >, so a null or empty coupon list skips activation,
                // sync and layout.
                if (couponList?.size ?: 0 > 0) {
                    if (VipStatus.markNotVip())
                        activateCoupon()
                    syncCoupons()
                    onVipConfigApplied()
                }
                // The activity start time is saved only once: when none is recorded yet and the
                // config asks for it.
                if (activityStartTime <= 0L && vipInfo.isNeedSaveStartTime) {
                    saveTimestamp("key_activity_start_time")
                }
                showVipPage(10001)
            }
        }) {
            // Any request failure shows the error state for the same page code.
            showVipPageError(10001)
        }
    }

    /**
     * 排版
     */
    abstract fun applyCoupon(model: CouponModel?)

}
