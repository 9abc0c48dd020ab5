// View properties of layout activity_user (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_user

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.lanlavo.autograph.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each property here calls findViewById when read, so it always reflects the current content view
 * but costs a lookup each time.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.changePassword: TextView get() = findViewById(R.id.changePassword)
val Activity.continueVip: TextView get() = findViewById(R.id.continueVip)
val Activity.loginOut: TextView get() = findViewById(R.id.loginOut)
val Activity.delAccount: TextView get() = findViewById(R.id.delAccount)
val Activity.vipState: TextView get() = findViewById(R.id.vipState)
val Activity.vipType: TextView get() = findViewById(R.id.vipType)
val Activity.vipAvailableDays: TextView get() = findViewById(R.id.vipAvailableDays)
/**
 * Typed as LinearLayout, unlike the TextView properties around it; if the layout changes that
 * view's class, this type must change with it.
 */
val Activity.limitDayLayout: LinearLayout get() = findViewById(R.id.limitDayLayout)
val Activity.username: TextView get() = findViewById(R.id.username)
/**
 * A null result from the lookup throws here, because the declared type is non-null.
 */
val Activity.nick: TextView get() = findViewById(R.id.nick)
