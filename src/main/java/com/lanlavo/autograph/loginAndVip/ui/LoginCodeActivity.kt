/*
 * Drives a phone-number sign-in screen that requests a six-digit SMS code, then registers or logs
 * in with that number. A successful send keeps the returned code, the number and the send time
 * both in fields and in the "LoginCodeW" prefs store. Because of that, init can restore a running
 * 60-second resend countdown after the screen is recreated. The timer handler recomputes the
 * countdown from lastSendTime on every tick and reschedules itself until 60 seconds have passed.
 * Submitting compares the typed code and number with the stored pair, then calls registerAndLogin,
 * which falls back to loginWithPassword when the server answers code 1.
 */
package com.lanlavo.autograph.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import app.account.HashUtils
import app.account.UserManager
import app.core.net.widget.PrefsStore
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.lanlavo.autograph.App
import com.lanlavo.autograph.R
import com.lanlavo.autograph.activity.PrivacyActivity
import com.lanlavo.autograph.base.BaseActivity
import com.lanlavo.autograph.loginAndVip.model.ApiModel
import com.lanlavo.autograph.loginAndVip.model.CodeLoginModel
import dispatch.net.request.Http
import kotlin.random.Random

@SuppressLint("SetTextI18n")
class LoginCodeActivity : BaseActivity() {
    /**
     * Epoch millis of the last successful code send; 0 means no countdown is recorded. It is read
     * by init and the timer and written by requestVerifyCode.
     */
    private var lastSendTime: Long = 0
    /**
     * Code returned by the server for the last send, compared with the typed code in submitLogin;
     * empty until a send succeeds or a saved one is restored.
     */
    var verifyCode = ""
    /**
     * Number the stored code was sent to; submitLogin requires the typed number to equal it, so
     * editing the number after sending is rejected.
     */
    var mobile = ""
    private lateinit var spUtils: PrefsStore
    /**
     * From the isBuy extra; when true and the signed-in user has isVip 0, the VIP center is opened
     * before this screen finishes.
     */
    private var isBuy = false
    // Ticks once per second to update the resend countdown
    private val timerHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Whole seconds since the send, truncated. For example, 59.9 s gives 59 and the label
            // shows 1s; at 60 s the button is re-enabled and no further tick is scheduled.
            val timeS = (System.currentTimeMillis() - lastSendTime) / 1000
            println("time=$timeS")
            if (timeS >= 60) {
                lastSendTime = 0
                findViewById<QMUIAlphaTextView>(R.id.login_code_get).isEnabled = true
                findViewById<QMUIAlphaTextView>(R.id.login_code_get).text = "获取验证码"
            } else {
                findViewById<QMUIAlphaTextView>(R.id.login_code_get).text = "${60 - timeS}s后重新获取"
                // Rescheduling only in this branch makes the tick chain stop by itself once 60
                // seconds have passed.
                scheduleTick()
            }
        }

        // Posts message 257 after one second; handleMessage ignores the message content and
        // recomputes from lastSendTime, so a late tick still shows the right count.
        fun scheduleTick() {
            sendEmptyMessageDelayed(257, 1000)
        }

        // Removes any pending tick so the handler no longer updates views after onDestroy calls
        // this.
        fun cancelTick() {
            removeMessages(257)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.qm_activity_login_code
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.drawable.qmui_icon_topbar_back, R.id.topbar_left_change_button).setOnClickListener { onBackClick(it) }
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)
        isBuy = intent.getBooleanExtra("isBuy", false)
        // Prefs outlive the activity, so a countdown, code and number from an earlier visit carry
        // over to this one.
        spUtils = PrefsStore(this, "LoginCodeW")
        mobile = spUtils.getString("mobile", "")
        lastSendTime = spUtils.getLong("time", 0)
        verifyCode = spUtils.getString("code", "")
        findViewById<EditText>(R.id.login_mobile).setText(mobile)

        val timeS = (System.currentTimeMillis() - lastSendTime) / 1000
        // The countdown is restored only when a send is recorded and is under 60 s old. For
        // example, a send saved 25 s ago gives a label of 35s and a disabled button.
        if (lastSendTime != 0L && timeS < 60) {
            findViewById<QMUIAlphaTextView>(R.id.login_code_get).text = "${60 - timeS}s后重新获取"
            findViewById<QMUIAlphaTextView>(R.id.login_code_get).isEnabled = false;
            timerHandler.scheduleTick()
        }
    }
    /**
     * Registered as a field so it exists before the activity starts; when password login returns
     * RESULT_OK, this screen passes the result on and closes too.
     */
    private val passwordLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
        if (activityResult.resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    fun onBackClick(view: View) {
        finish()
    }
    /**
     * Dispatches on which view was clicked by comparing it against views looked up by id; a view
     * matching none of them is ignored.
     */
    fun loginCodeBtnClick(v: View) {
         if(v==findViewById<QMUIAlphaTextView>(R.id.login_code_get)){
            // Sending a code requires the agreement toggle, a non-empty number and exactly 11
            // characters; the characters themselves are not checked.
            if(!findViewById<ImageView>(R.id.login_policy_agree).isSelected){
                showNoticeTip(findViewById(R.id.topBar), "请阅读并同意隐私政策和用户协议")
                return
            }
            val mobile = findViewById<EditText>(R.id.login_mobile).text.toString()
            if(mobile.isEmpty()){
                showNoticeTip(findViewById(R.id.topBar), "请输入手机号码")
                return
            }
            if(mobile.length!=11){
                showNoticeTip(findViewById(R.id.topBar), "手机号码有误")
                return
            }

            requestVerifyCode(mobile)
        }else if(v==findViewById<QMUIAlphaTextView>(R.id.login_turn_password)){
            val intent = Intent(mContext, LoginPasswordActivity::class.java)
            intent.putExtra("isBuy", isBuy)
            passwordLoginLauncher.launch(intent)

        }else if(v==findViewById<QMUIAlphaTextView>(R.id.login)){
            submitLogin()
        }else if(v==findViewById<TextView>(R.id.login_privacy_policy)){
            PrivacyActivity.start(mContext, 0)
        }else if(v==findViewById<TextView>(R.id.login_user_agreement)){
            PrivacyActivity.start(mContext, 1)
        }  else if(v==findViewById<LinearLayout>(R.id.login_policy)){
            // The image's selected state is the agreement flag read by both send and submit, and
            // the icon is swapped to match it.
            findViewById<ImageView>(R.id.login_policy_agree).isSelected = !findViewById<ImageView>(R.id.login_policy_agree).isSelected
            if(findViewById<ImageView>(R.id.login_policy_agree).isSelected){
                findViewById<ImageView>(R.id.login_policy_agree).setImageResource(R.drawable.select_ic)
            }else{
                findViewById<ImageView>(R.id.login_policy_agree).setImageResource(R.drawable.unselect_ic)
            }
        }
    }
    /**
     * Ticks are cancelled before the base teardown so no queued message touches the views of a
     * destroyed activity.
     */
    override fun onDestroy() {
        timerHandler.cancelTick()
        super.onDestroy()
    }
    private fun requestVerifyCode(mobile: String) {
        showLoadingDialog("正在获取验证码")
        // Random.nextDouble is in [0,1), so this yields 100000 to 999999, always six digits; for
        // example, 0.5 gives 550000.
        val nonce = ((900000 * Random.nextDouble()) + 100000).toInt().toString()
        // Seconds rather than millis, sent as the CurTime header and hashed into the checksum
        // alongside the nonce.
        val curTime = (System.currentTimeMillis() / 1000).toString()
        val appSecret = getString(R.string.app_secret)
        // Request signature built from the app secret, nonce and timestamp
        val checkSum = HashUtils.sha1Concat(appSecret, nonce, curTime)
        // Posts form parameters for the template, the mobile and codeLen 6; autoDispose ties the
        // subscription to this activity's lifecycle.
        Http.post("https://api.netease.im/sms/sendcode.action")
                .addHeader("AppKey", getString(R.string.app_key))
                .addHeader("Nonce", nonce)
                .addHeader("CurTime", curTime)
                .addHeader("CheckSum", checkSum)
                .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .addParam("templateid", getString(R.string.sms_template_id))
                .addParam("mobile", mobile)
                .addParam("codeLen", 6)
                .asClass(CodeLoginModel::class.java)
                .autoDispose(AndroidLifecycleScopeProvider.from(this))
                .subscribe({ model ->
                    dismissLoadingDialog()
                    // On success, the code from model.obj, the number and the send time are kept
                    // in memory and persisted, and the countdown starts at 60s.
                    if (model.code == 200) {
                        showWarnTip(findViewById(R.id.topBar),"验证码已发送")
                        verifyCode = model.obj
                        this.mobile = mobile
                        lastSendTime = System.currentTimeMillis()
                        findViewById<QMUIAlphaTextView>(R.id.login_code_get).text = "60s后重新获取"
                        findViewById<QMUIAlphaTextView>(R.id.login_code_get).isEnabled = false;
                        timerHandler.scheduleTick()
                        spUtils.putLong("time", lastSendTime)
                        spUtils.putString("code", verifyCode)
                        spUtils.putString("mobile", mobile)
                    } else {
                        // The error text prefers desc and falls back to msg when desc is empty.
                        showNoticeTip(findViewById(R.id.topBar), model.desc.ifEmpty { model.msg })
                    }
                }, {
                    dismissLoadingDialog()
                    showNoticeTip(findViewById(R.id.topBar), "网络异常，请重试！")
                })
    }
    private fun loginWithPassword(username: String, password: String) {
        // The MD5 hash is sent as pwd and is also stored on the saved user object.
        val hash = HashUtils.md5(password)
        Http.post("api/doLoginOnNew")
                .addParam("appid", "YOUR_APP_ID")
                .addParam("username", username)
                .addParam("pwd", hash)
                .addParam("loginType", "6")
                .addParam("appname", getString(R.string.app_name))
                .addParam("packageName", App.getInstance().packageName)
                .asClass(ApiModel::class.java)
                .autoDispose(AndroidLifecycleScopeProvider.from(this))
                .subscribe({ model ->
                    dismissLoadingDialog()
                    if (model.code == 200) {
                        // Clears the saved time and code so a later visit starts with no
                        // countdown; the saved mobile stays for prefilling the field.
                        spUtils.putLong("time", 0)
                        spUtils.putString("code", "")
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                        model.obj.password = hash
                        UserManager.getInstance().saveUser(model.obj)
                        // A buyer without VIP is sent to the VIP center, and this screen still
                        // returns RESULT_OK.
                        if(isBuy && model.obj.isVip==0){
                            startActivity(Intent(this, VipCenterActivity::class.java))
                        }
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        if (TextUtils.isEmpty(model.getMsg())) {
                            showNoticeTip(findViewById(R.id.topBar),"网络异常，请重试！")
                        } else {
                            showNoticeTip(findViewById(R.id.topBar), model.msg)
                        }
                    }
                }, {
                    dismissLoadingDialog()
                    showNoticeTip(findViewById(R.id.topBar), "登录失败")
                })
    }
    private fun submitLogin() {
        // The same agreement and 11-character checks as for sending run again, because the number
        // field may have changed since the code was sent.
        if(!findViewById<ImageView>(R.id.login_policy_agree).isSelected){
            showNoticeTip(findViewById(R.id.topBar), "请阅读并同意隐私政策和用户协议")
            return
        }
        val mobile = findViewById<EditText>(R.id.login_mobile).text.toString()
        if(mobile.isEmpty()){
            showNoticeTip(findViewById(R.id.topBar), "请输入手机号码")
            return
        }
        if(mobile.length!=11){
            showNoticeTip(findViewById(R.id.topBar), "手机号码有误")
            return
        }

        val verifyCode = findViewById<EditText>(R.id.login_code).text.toString()
        if(verifyCode.isEmpty()){
            showNoticeTip(findViewById(R.id.topBar), "请输入短信验证码")
            return
        }

        // Both the code and the number must equal what the last send stored, so a correct code
        // typed for a different number fails.
        if(this.verifyCode!=verifyCode || this.mobile!=mobile){
            showWarnTip(findViewById(R.id.topBar), "验证码错误")
            return
        }

        showLoadingDialog("正在登录")
        // The mobile number serves as the nickname, the username and the password.
        registerAndLogin(mobile, mobile, mobile)
    }

    private fun registerAndLogin(nickname: String, username: String, password: String) {
        val hash = HashUtils.md5(password)
        Http.post("api/doRegisterOnNew")
                .addParam("appid", "YOUR_APP_ID")
                .addParam("username", username)
                .addParam("pwd", hash)
                .addParam("loginType", "6")
                .addParam("nickName", nickname)
                .addParam("appname", getString(R.string.app_name))
                .addParam("packageName", App.getInstance().packageName)
                .asClass(ApiModel::class.java)
                .autoDispose(AndroidLifecycleScopeProvider.from(this))
                .subscribe({ model ->
                    if (model.code == 200) {
                        // The loading dialog is dismissed per branch rather than first, because
                        // code 1 keeps it open for loginWithPassword, which dismisses it itself.
                        dismissLoadingDialog()
                        spUtils.putLong("time", 0)
                        spUtils.putString("code", "")
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                        // The stored password is the MD5 hash, matching the pwd value just sent.
                        model.obj.password = hash
                        UserManager.getInstance().saveUser(model.obj)
                        if(isBuy && model.obj.isVip==0){
                            startActivity(Intent(this, VipCenterActivity::class.java))
                        }
                        setResult(RESULT_OK)
                        finish()
                    } else if (model.code == 1) {
                        // Account already exists: log in with the same credentials instead
                        loginWithPassword(username, password)
                    } else {
                        dismissLoadingDialog()
                        if (TextUtils.isEmpty(model.getMsg())) {
                            showNoticeTip(findViewById(R.id.topBar),"网络异常，请重试！")
                        } else {
                            showNoticeTip(findViewById(R.id.topBar),model.msg)
                        }
                    }
                }, {
                    dismissLoadingDialog()
                    showNoticeTip(findViewById(R.id.topBar),"网络异常，请重试！")
                })
    }
}
