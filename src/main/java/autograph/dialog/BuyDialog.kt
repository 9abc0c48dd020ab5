/*
 * Shows a purchase prompt that cannot be cancelled and is sized to 80% of the display width. Its
 * buy and close controls each notify the optional listener and then dismiss it. show builds and
 * displays an instance, and onCreate inflates the layout, sizes the window and wires the buttons.
 */
package autograph.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.WindowManager
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.lanlavo.autograph.R

class BuyDialog(context: Context, private val listener: Listener?) : Dialog(context, R.style.LargeDialog) {

    companion object {
        fun show(context: Context, listener:Listener?) {
            BuyDialog(context, listener).show()
        }
    }

    /**
     * Sets the window width from the display width, so a 1080 px wide display gives an 864 px wide
     * dialog.
     */
    private fun adjustWidth() {
        val wm: WindowManager? = window?.windowManager
        val d: Display? = wm?.defaultDisplay  // 获取屏幕宽、高用
        val p: WindowManager.LayoutParams? = window?.attributes  // 获取对话框当前的参数值
        val point = Point()
        d?.getSize(point)
        p?.width = (point.x * 0.8).toInt()
        window?.attributes = p
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_buy)
        adjustWidth()
        // The back key and outside taps are ignored, so the two buttons below are the only exits.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindViews()
        initContent()
    }

    private fun initContent() {
    }

    private fun bindViews() {
        findViewById<QMUIAlphaImageButton>(R.id.ivBuy).setOnClickListener {
            listener?.doBuy()
            dismiss()
        }
        findViewById<TextView>(R.id.tvClose).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
    }

    /**
     * Both callbacks have empty default bodies, so implementers override only what they need.
     */
    interface Listener {
        fun doBuy() {}
        fun onClose() {}
    }

}
