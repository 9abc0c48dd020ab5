/*
 * Shows one of three agreement texts. The "type" extra indexes both the title array and the
 * string-resource array, so the two arrays must stay in the same order.
 */
package com.lanlavo.autograph.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.lanlavo.autograph.R
import com.lanlavo.autograph.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 协议页：0 隐私政策，1 用户协议，2 购买协议
 */
class PrivacyActivity : BaseActivity() {

    companion object {
        fun start(context: Context, type: Int) {
            context.startActivity(Intent(context, PrivacyActivity::class.java).putExtra("type", type))
        }
    }

    override fun getLayoutId() = R.layout.activity_privacy

    override fun init() {
        // A missing extra defaults to 0, the privacy policy; a value outside 0..2 throws
        // ArrayIndexOutOfBoundsException when the arrays are indexed.
        val type = intent.getIntExtra("type", 0)
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(arrayOf("隐私政策", "用户协议", "购买协议")[type])
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_privacy_content).setText(
            arrayOf(R.string.privacy_policy_text, R.string.user_agreement_text, R.string.purchase_agreement_text)[type]
        )
    }
}
