// View properties of layout activity_sign_write (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.activity_sign_write

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlavo.autograph.R
import com.lanlavo.autograph.view.PaintView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * The cast to PaintView is checked where the value is used, so a different view class under this
 * id fails there with ClassCastException.
 */
val Activity.paint_view: PaintView get() = findViewById(R.id.paint_view)
val Activity.qtv_cancel: QMUIAlphaTextView get() = findViewById(R.id.qtv_cancel)
val Activity.qtv_clear: QMUIAlphaTextView get() = findViewById(R.id.qtv_clear)
val Activity.qtv_color: QMUIAlphaTextView get() = findViewById(R.id.qtv_color)
val Activity.qtv_complete: QMUIAlphaTextView get() = findViewById(R.id.qtv_complete)
/**
 * Shares its name with the act_sign extension but is a separate function; importing both makes the
 * name ambiguous at use sites.
 */
val Activity.recycler_color: RecyclerView get() = findViewById(R.id.recycler_color)
val Activity.tv_sign_writ: TextView get() = findViewById(R.id.tv_sign_writ)
