// View properties of layout activity_preview_doc (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_preview_doc

import android.app.Activity
import android.webkit.WebView
import com.lanlavo.autograph.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
/**
 * Returns the WebView from the current layout on each access; nothing is created or cached here.
 */
val Activity.webView: WebView get() = findViewById(R.id.webView)
