/*
 * Password login screen. It checks that both fields are filled, then sends the username with the
 * MD5 of the password. On code 200 it stores the returned user and returns RESULT_OK. When opened
 * with isBuy and the returned user is not a member, it also opens the membership centre before
 * finishing. Other codes show the server message, or a network-error tip when the message is
 * empty.
 */
package com.lanlavo.autograph.loginAndVip.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.account.HashUtils
import app.account.UserManager
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import com.lanlavo.autograph.App
import com.lanlavo.autograph.R
import com.lanlavo.autograph.base.BaseActivity
import com.lanlavo.autograph.loginAndVip.model.ApiModel
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import dispatch.net.request.Http

/**
 * 账号密码登录（由验证码登录页打开），登录成功返回 RESULT_OK
 */
class LoginPasswordActivity : BaseActivity() {
    private var isBuy = false

    override fun getLayoutId() = R.layout.activity_login_password

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        // Comes from the caller's intent; a missing extra means false.
        isBuy = intent.getBooleanExtra("isBuy", false)
        findViewById<View>(R.id.login).setOnClickListener { submitLogin() }
    }

    private fun submitLogin() {
        val username = findViewById<EditText>(R.id.login_username).text.toString()
        val password = findViewById<EditText>(R.id.login_password).text.toString()
        if (username.isEmpty()) {
            showNoticeTip(findViewById(R.id.topBar), "请输入账号")
            return
        }
        if (password.isEmpty()) {
            showNoticeTip(findViewById(R.id.topBar), "请输入密码")
            return
        }
        showLoadingDialog("正在登录")
        // Computed once and used both as the request's pwd and as the password saved locally, so
        // the plain text never reaches storage here.
        val hash = HashUtils.md5(password)
        // autoDispose binds the request to this activity's lifecycle, so the callbacks stop once
        // the matching end event passes.
        Http.post("api/doLoginOnNew")
                .addParam("appid", "YOUR_APP_ID")
                .addParam("username", username)
                .addParam("pwd", hash)
                .addParam("loginType", "1")
                .addParam("appname", getString(R.string.app_name))
                .addParam("packageName", App.getInstance().packageName)
                .asClass(ApiModel::class.java)
                .autoDispose(AndroidLifecycleScopeProvider.from(this))
                .subscribe({ model ->
                    dismissLoadingDialog()
                    if (model.code == 200) {
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                        // The returned user gets the hash as its password before saving, so the
                        // stored user holds the same value that was sent.
                        model.obj.password = hash
                        UserManager.getInstance().saveUser(model.obj)
                        // isVip 0 means not a member; a buyer who is already a member skips the
                        // membership centre.
                        if (isBuy && model.obj.isVip == 0) {
                            startActivity(Intent(this, VipCenterActivity::class.java))
                        }
                        setResult(RESULT_OK)
                        finish()
                    } else if (TextUtils.isEmpty(model.msg)) {
                        showNoticeTip(findViewById(R.id.topBar), "网络异常，请重试！")
                    } else {
                        showNoticeTip(findViewById(R.id.topBar), model.msg)
                    }
                }, {
                    // Transport or parsing errors end here; both paths dismiss the dialog before
                    // showing a tip.
                    dismissLoadingDialog()
                    showNoticeTip(findViewById(R.id.topBar), "登录失败")
                })
    }
}
