/*
 * Shows a drawable as the whole content of a themed dialog. The image view is built in onCreate.
 * Tapping it dismisses the dialog first and then runs onConfirm; any other way of closing never
 * calls onConfirm.
 */
package com.common.base.user.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import com.lanlavo.autograph.R

/**
 * 会员卡片弹窗：显示卡片图，点图片关闭并回调 onConfirm，点外面关闭。
 */
class VipCardDialog(context: Context, private val image: Drawable, private val listener: Listener) :
    Dialog(context, R.style.DialogTheme) {

    interface Listener {
        fun onConfirm()
    }

    companion object {
        @JvmStatic
        fun show(context: Context, image: Drawable, listener: Listener) = VipCardDialog(context, image, listener).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ImageView(context).apply {
            setImageDrawable(image)
            // Keeps the drawable's aspect ratio when the view is sized to fit.
            adjustViewBounds = true
            setOnClickListener {
                dismiss()
                listener.onConfirm()
            }
        })
    }
}
