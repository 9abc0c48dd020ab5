// View properties of layout activity_vip_center (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_vip_center

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlavo.autograph.R
import com.lanlavo.autograph.view.countdowntime.CountDownTimerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Every property in this file repeats findViewById on each read; code touching many of them often
 * benefits from local copies.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
/**
 * rbWechat and rbAlipay are looked up independently; nothing here links their checked states.
 */
val Activity.rbWechat: RadioButton get() = findViewById(R.id.rbWechat)
val Activity.rbAlipay: RadioButton get() = findViewById(R.id.rbAlipay)
/**
 * downTimeView and downTimeViewTip share a view class but use distinct ids, so they are separate
 * views with separate countdown state.
 */
val Activity.downTimeView: CountDownTimerView get() = findViewById(R.id.downTimeView)
val Activity.downTimeViewTip: CountDownTimerView get() = findViewById(R.id.downTimeViewTip)
val Activity.tvActivityTitle: TextView get() = findViewById(R.id.tvActivityTitle)
val Activity.ivVipBanner: ImageView get() = findViewById(R.id.ivVipBanner)
val Activity.ivTopBackground: ImageView get() = findViewById(R.id.ivTopBackground)
val Activity.viewCountDown: LinearLayout get() = findViewById(R.id.viewCountDown)
/**
 * Only the lookup happens here; the adapter and layout manager are set elsewhere.
 */
val Activity.rvVipConfig: RecyclerView get() = findViewById(R.id.rvVipConfig)
val Activity.tvTotalPrice: TextView get() = findViewById(R.id.tvTotalPrice)
val Activity.buyNow: TextView get() = findViewById(R.id.buyNow)
/**
 * A TextView like the other price fields; any strike-through or styling comes from the layout or
 * from code that sets its text.
 */
val Activity.tvOriginPrice: TextView get() = findViewById(R.id.tvOriginPrice)
val Activity.openVip: TextView get() = findViewById(R.id.openVip)
val Activity.viewCoupon: LinearLayout get() = findViewById(R.id.viewCoupon)
val Activity.tvCouponDesc: TextView get() = findViewById(R.id.tvCouponDesc)
val Activity.viewTimeTip: LinearLayout get() = findViewById(R.id.viewTimeTip)
val Activity.tvCouponTimeTip: TextView get() = findViewById(R.id.tvCouponTimeTip)
