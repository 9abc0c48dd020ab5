// View properties of layout aper_activity_vip_retention_dialog (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.aper_activity_vip_retention_dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlavo.autograph.R
import com.lanlavo.autograph.view.countdowntime.CountDownTimerView

/**
 * Each property runs findViewById against the activity's current content view on every read and
 * caches nothing, so code that touches one view several times should keep it in a local.
 */
val Activity.topBar: LinearLayout get() = findViewById(R.id.topBar)
val Activity.rgPayWay: RadioGroup get() = findViewById(R.id.rgPayWay)
val Activity.rvVipConfig: RecyclerView get() = findViewById(R.id.rvVipConfig)
val Activity.openVip: TextView get() = findViewById(R.id.openVip)
/**
 * The id lookup is cast to the declared type without a check, so the view behind downTimeView must
 * really be a CountDownTimerView or reading the property throws ClassCastException.
 */
val Activity.downTimeView: CountDownTimerView get() = findViewById(R.id.downTimeView)
val Activity.buyNow: TextView get() = findViewById(R.id.buyNow)
val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
val Activity.rbAlipay: RadioButton get() = findViewById(R.id.rbAlipay)
val Activity.rbWechat: RadioButton get() = findViewById(R.id.rbWechat)
