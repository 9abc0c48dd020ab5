/*
 * Displays a drawable in a dialog that cannot be cancelled, with its width set to 90% of the
 * display width. Callers pass either a drawable with an optional listener or a file path, which is
 * decoded and shown with no listener. Tapping the image or the close button reports to the
 * listener and dismisses the dialog. Repeat taps are filtered through a click time stored on each
 * view.
 */
package autograph.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import app.core.net.widget.getClickTime
import app.core.net.widget.setClickTime
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.lanlavo.autograph.R

class ImagePreviewDialog(
    context: Context,
    private val image: Drawable,
    private val listener: Listener?
) : Dialog(context, R.style.LargeDialog) {

    companion object {
        fun show(context: Context, image: Drawable, listener: Listener?) {
            ImagePreviewDialog(context, image, listener).show()
        }

        /** 以 drawable 显示图片文件 */
        fun show(context: Context, path: String) {
            // createFromPath returns null when the file cannot be decoded, and in that case no
            // dialog is shown.
            Drawable.createFromPath(path)?.let { show(context, it, null) }
        }
    }

    private fun adjustWidth() {
        val wm: WindowManager? = window?.windowManager
        val d: Display? = wm?.defaultDisplay  // 获取屏幕宽、高用
        val p: WindowManager.LayoutParams? = window?.attributes  // 获取对话框当前的参数值
        val point = Point()
        d?.getSize(point)
        // For example, a 1080 px wide display gives a 972 px wide dialog.
        p?.width = (point.x * 0.9).toInt()
        window?.attributes = p
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_image_preview)
        adjustWidth()
        // The back key and outside taps are ignored, so only the image and the close button close
        // the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindViews()
    }

    private fun bindViews() {
        val ivImg = findViewById<ImageView>(R.id.ivImg)
        ivImg.setImageDrawable(image)
        // Ignore repeated clicks within 200 ms
        ivImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The stored time is updated only when a tap is accepted, so rejected taps do not
                // extend the window. Taps at 1000, 1150 and 1250 ms fire at 1000, skip 1150, then
                // fire at 1250 since 250 > 200. A Checkable view skips the time check.
                val now = System.currentTimeMillis()
                val lastTime = ivImg.getClickTime()
                if (now - lastTime > 200 || ivImg is Checkable) {
                    ivImg.setClickTime(now)
                    listener?.onImageClick()
                    dismiss()
                }
            }
        })
        val ivClose = findViewById<QMUIAlphaImageButton>(R.id.ivClose)
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Same filter as the image, but it uses the close button's own stored time.
                val now = System.currentTimeMillis()
                val lastTime = ivClose.getClickTime()
                if (now - lastTime > 200 || ivClose is Checkable) {
                    ivClose.setClickTime(now)
                    listener?.onCloseClick()
                    dismiss()
                }
            }
        })
    }

    interface Listener {
        /**
         * onImageClick has no default body and must be implemented, while onCloseClick defaults to
         * doing nothing.
         */
        fun onImageClick()
        fun onCloseClick() {}
    }

}
