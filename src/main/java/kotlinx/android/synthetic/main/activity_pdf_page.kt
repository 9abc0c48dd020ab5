// View properties of layout activity_pdf_page (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_pdf_page

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.lanlavo.autograph.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
/**
 * Each read repeats the lookup, and a null result throws instead of being returned, because the
 * property type is non-null.
 */
val Activity.recycler_pdf_page: RecyclerView get() = findViewById(R.id.recycler_pdf_page)
