/*
 * Both methods show a short toast on App.getInstance(); apart from their names they are identical.
 */
package com.lanlavo.autograph.util

import android.widget.Toast
import com.lanlavo.autograph.App

/** 对话框页面上的错误 / 普通提示 */
object ToastHelper {
    @JvmStatic
    fun showError(msg: String) = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun showNotice(msg: String) = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show()
}
