// View properties of layout activity_about_us (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_about_us

import android.app.Activity
import android.widget.TextView
import com.lanlavo.autograph.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Looked up on every read. This and the same-named topBar extensions in the other layout packages
 * all find R.id.topBar; the import decides which one is in scope.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.tv_app_version: TextView get() = findViewById(R.id.tv_app_version)
val Activity.tv_customer_service: TextView get() = findViewById(R.id.tv_customer_service)
val Activity.tv_service_des: TextView get() = findViewById(R.id.tv_service_des)
