/*
 * Shows a non-cancelable privacy prompt until the user agrees once. Agreement is stored in
 * SharedPreferences and makes later calls return false without showing anything.
 */
package com.lanlavo.autograph.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

/** 首次启动的隐私政策弹窗，同意后记住，不再弹出 */
object PrivacyDialog {
    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegtiveClick()
    }

    /** 弹出时返回 true；已同意过返回 false */
    @JvmStatic
    fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
        // The file is "privacy" and the key is "agreed". Clearing app data brings the prompt back.
        val sp = activity.getSharedPreferences("privacy", Context.MODE_PRIVATE)
        if (sp.getBoolean("agreed", false)) return false
        AlertDialog.Builder(activity)
            .setTitle("隐私政策")
            .setMessage("请您仔细阅读《隐私政策》和《用户协议》。点击“同意”即表示您已阅读并同意上述条款。")
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ ->
                sp.edit().putBoolean("agreed", true).apply()
                listener.onPositiveClick()
            }
            .setNegativeButton("不同意") { _, _ -> listener.onNegtiveClick() }
            .show()
        // Returns true as soon as the dialog is shown, before any choice is made; the choice
        // arrives only through the listener.
        return true
    }
}
