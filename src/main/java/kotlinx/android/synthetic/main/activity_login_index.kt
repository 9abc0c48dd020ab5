// View properties of layout activity_login_index (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_login_index

import android.app.Activity
import com.lanlavo.autograph.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Finds R.id.topBar on each read and throws if the current content has no such view.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
