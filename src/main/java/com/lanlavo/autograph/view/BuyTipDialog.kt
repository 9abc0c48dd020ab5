/*
 * Shows CommonTipsDialog with its default title and left button. Only the right button forwards to
 * doBuy; the left one just closes the dialog.
 */
package com.lanlavo.autograph.view

import android.content.Context

/**
 * 未勾选购买协议时的提示，同意后回调 doBuy。
 */
object BuyTipDialog {
    interface TipListener {
        fun doBuy()
    }

    @JvmStatic
    fun showDialog(context: Context, listener: TipListener) {
        CommonTipsDialog.showDialog(
            context,
            content = "请先阅读并同意《购买协议》",
            rightText = "同意并购买",
            listener = object : CommonTipsDialog.TipListener {
                override fun doLeftEvent(dialog: CommonTipsDialog) {}

                override fun doRightEvent(dialog: CommonTipsDialog) = listener.doBuy()
            }
        )
    }
}
