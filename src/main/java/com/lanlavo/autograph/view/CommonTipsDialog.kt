/*
 * Builds a modal two-button prompt from the constructor values; the companion showDialog fills in
 * defaults and shows it at once. onCreate inflates the layout and binds the texts. Each button
 * dismisses the dialog before calling its TipListener method with the dialog itself. An optional
 * close icon only dismisses and calls no listener method.
 */
package com.lanlavo.autograph.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanlavo.autograph.R

/**
 * 通用提示框：标题、内容、左右两个按钮，可选右上角关闭图标。点按钮先关闭再回调。
 */
class CommonTipsDialog(
    context: Context,
    private val title: String,
    private val content: String,
    private val leftText: String,
    private val rightText: String,
    private val rightColor: Int,
    private val listener: TipListener,
    private val closeIcon: Int
) : Dialog(context, R.style.DialogTheme) {

    interface TipListener {
        fun doLeftEvent(dialog: CommonTipsDialog)
        fun doRightEvent(dialog: CommonTipsDialog)
    }

    companion object {
        /**
         * Only content, rightText and listener are required; rightColor and closeIcon default to
         * 0, which means they are left unchanged. The dialog returned is already showing.
         */
        fun showDialog(
            context: Context,
            title: String = "温馨提示",
            content: String,
            leftText: String = "取消",
            rightText: String,
            rightColor: Int = 0,
            listener: TipListener,
            closeIcon: Int = 0
        ): CommonTipsDialog {
            val dialog = CommonTipsDialog(context, title, content, leftText, rightText, rightColor, listener, closeIcon)
            dialog.show()
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_tips)
        // The back key and outside taps do nothing, so the dialog closes only through a button or
        // the close icon.
        setCancelable(false)
        findViewById<TextView>(R.id.tvTipsTitle).text = title
        findViewById<TextView>(R.id.tvTipsContent).text = content
        val left = findViewById<TextView>(R.id.tvTipsLeft)
        left.text = leftText
        left.setOnClickListener {
            // The dialog is already dismissed when doLeftEvent runs, so the listener receives a
            // closed dialog.
            dismiss()
            listener.doLeftEvent(this)
        }
        val right = findViewById<TextView>(R.id.tvTipsRight)
        right.text = rightText
        // rightColor is a color resource id resolved through ContextCompat, not a color value.
        // When it is 0, the layout's color stays.
        if (rightColor != 0) right.setTextColor(ContextCompat.getColor(context, rightColor))
        right.setOnClickListener {
            dismiss()
            listener.doRightEvent(this)
        }
        val close = findViewById<ImageView>(R.id.ivTipsClose)
        // When closeIcon is 0 the icon view is not touched at all. When it is set, the icon is
        // shown and its click only dismisses, with neither listener method called.
        if (closeIcon != 0) {
            close.setImageResource(closeIcon)
            close.visibility = View.VISIBLE
            close.setOnClickListener { dismiss() }
        }
    }
}
