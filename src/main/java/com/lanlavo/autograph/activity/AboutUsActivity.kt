/*
 * Builds the about screen: it sets the title and a back button, shows a fixed version string, and
 * fills and shows the customer service QQ line and working-hours text only when
 * SupportConfig.loaded is true.
 */
package com.lanlavo.autograph.activity

import android.annotation.SuppressLint
import android.view.View
import app.account.SupportConfig
import com.lanlavo.autograph.R
import com.lanlavo.autograph.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about_us

    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        tv_app_version.text="V2.4.3"
        // Each branch sets the visibility of both views, so the result never depends on the layout
        // default.
        if (SupportConfig.loaded) {
            tv_customer_service.visibility = View.VISIBLE
            tv_service_des.visibility = View.VISIBLE
            tv_customer_service.text="客服QQ: ${SupportConfig.supportQq}"
            tv_service_des.text="客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            tv_customer_service.visibility = View.GONE
            tv_service_des.visibility = View.GONE
        }

    }
}
