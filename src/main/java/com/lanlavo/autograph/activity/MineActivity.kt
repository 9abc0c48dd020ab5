/*
 * Builds the personal-centre screen. init wires each entry to its destination, and onResume
 * refreshes the parts that can change while the screen is away. The account and customer-service
 * entries send a guest to the login screen, so chat never starts without a logged-in user.
 */
package com.lanlavo.autograph.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.account.UserManager
import app.core.net.widget.AppUpdateChecker
import app.kefu.KefuChatHelper
import com.lanlavo.autograph.R
import com.lanlavo.autograph.base.BaseActivity
import com.lanlavo.autograph.loginAndVip.ui.LoginIndexActivity
import com.lanlavo.autograph.loginAndVip.ui.UserActivity
import com.lanlavo.autograph.loginAndVip.ui.VipCenterActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 我的：登录 / 个人中心、会员中心、关于我们、隐私政策、用户协议、客服、检查更新
 */
class MineActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_mine

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("我的")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Login state is read at click time, so a login done since init is honoured.
        findViewById<View>(R.id.mine_user).setOnClickListener {
            if (UserManager.getInstance().isLoggedIn) {
                startActivity(Intent(this, UserActivity::class.java))
            } else {
                LoginIndexActivity.start(this, false)
            }
        }
        findViewById<View>(R.id.mine_vip).setOnClickListener { VipCenterActivity.start(this) }
        findViewById<View>(R.id.mine_about).setOnClickListener { startActivity(Intent(this, AboutUsActivity::class.java)) }
        // Types 0 and 1 index PrivacyActivity's title and text arrays, selecting the privacy
        // policy and the user agreement.
        findViewById<View>(R.id.mine_privacy).setOnClickListener { PrivacyActivity.start(this, 0) }
        findViewById<View>(R.id.mine_agreement).setOnClickListener { PrivacyActivity.start(this, 1) }
        findViewById<View>(R.id.mine_kefu).setOnClickListener {
            if (UserManager.getInstance().isLoggedIn) {
                KefuChatHelper.getInstance().initChat()
            } else {
                LoginIndexActivity.start(this, false)
            }
        }
        findViewById<View>(R.id.mine_update).setOnClickListener {
            // Every code other than 200 shows the up-to-date tip; with 200 nothing is shown here.
            AppUpdateChecker.checkUpdate { code ->
                if (code != 200) showNoticeTip(topBar, "当前已是最新版本")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val loggedIn = UserManager.getInstance().isLoggedIn
        // Read again on every resume, so the label follows a login or logout done on another
        // screen.
        findViewById<TextView>(R.id.mine_user).text = if (loggedIn) "个人中心" else "登录 / 注册"
        val unread = findViewById<TextView>(R.id.mine_kefu_unread)
        // Cleared first so a stale count isn't shown; the label stays empty until getUnreadCount
        // calls back.
        unread.text = ""
        KefuChatHelper.getInstance().getUnreadCount { count -> unread.text = "未读消息：$count" }
    }
}
