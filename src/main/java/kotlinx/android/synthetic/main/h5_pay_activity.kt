// View properties of layout h5_pay_activity (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.h5_pay_activity

import android.app.Activity
import android.webkit.WebView
import com.lanlavo.autograph.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * This topBar is a QMUITopBarLayout, while the property of the same name for the other layout is a
 * LinearLayout, so the import decides which type a caller gets.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.webView: WebView get() = findViewById(R.id.webView)
