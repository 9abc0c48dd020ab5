// View properties of layout activity_doc_picker (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_doc_picker

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.lanlavo.autograph.R
import com.lanlavo.autograph.view.LoadingView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
/**
 * Looked up anew on each access.
 */
val Activity.recycler_doc: RecyclerView get() = findViewById(R.id.recycler_doc)
/**
 * LoadingView hides itself when constructed, so this view stays GONE until one of its show methods
 * is called.
 */
val Activity.loading_view: LoadingView get() = findViewById(R.id.loading_view)
