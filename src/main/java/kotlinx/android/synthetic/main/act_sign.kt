// View properties of layout act_sign (stands in for the retired Kotlin Android Extensions synthetics).
package kotlinx.android.synthetic.main.act_sign

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.lanlavo.autograph.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each access runs a fresh findViewById on the Activity's window, so using it in a loop repeats
 * the search; keep the result in a local when needed.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
/**
 * The non-null type turns a missing view, including a lookup before setContentView, into a
 * NullPointerException instead of null.
 */
val Activity.cl_sign: LinearLayout get() = findViewById(R.id.cl_sign)
val Activity.fl_sign: FrameLayout get() = findViewById(R.id.fl_sign)
val Activity.qib_delete: QMUIAlphaImageButton get() = findViewById(R.id.qib_delete)
val Activity.qib_sign: QMUIAlphaImageButton get() = findViewById(R.id.qib_sign)
val Activity.qib_sign_lib: QMUIAlphaImageButton get() = findViewById(R.id.qib_sign_lib)
val Activity.qib_sign_seal: QMUIAlphaImageButton get() = findViewById(R.id.qib_sign_seal)
/**
 * The cast to RecyclerView is checked where the value is used; a different view class under this
 * id fails there with ClassCastException.
 */
val Activity.recycler_color: RecyclerView get() = findViewById(R.id.recycler_color)
val Activity.sb_sign_size: SeekBar get() = findViewById(R.id.sb_sign_size)
