// View properties of layout activity_sign_perview (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_sign_perview

import android.app.Activity
import android.widget.ImageView
import com.lanlavo.autograph.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
/**
 * Typed as a plain ImageView, so only ImageView members are reachable without a cast; the lookup
 * repeats on each read.
 */
val Activity.photo_view: ImageView get() = findViewById(R.id.photo_view)
