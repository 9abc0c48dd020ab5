/*
 * Wraps a QMUI loading tip dialog built once in the constructor; show and dismiss simply forward
 * to it.
 */
package com.lanlavo.autograph.view

import android.content.Context
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * 对话框页面用的加载框；showPay 为 true（支付中）时不能取消。
 */
class ProgressLoadingDialog(context: Context, msg: String?, showPay: Boolean) {
    private val dialog = QMUITipDialog.Builder(context)
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
        .setTipWord(msg)
        .create(!showPay)

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
