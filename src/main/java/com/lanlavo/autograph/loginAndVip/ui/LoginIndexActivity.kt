/*
 * Drives the sign-in screen, which offers Huawei account, WeChat, one-click phone-number login and
 * a separate code-login screen, with the first three gated by the policy checkbox. Huawei, WeChat
 * and phone-number results all end in registerAndLogin. It tries registration first and falls back
 * to loginWithPassword when the server answers code 1. A successful login saves the user, opens
 * the VIP center when isBuy is set and the user is not VIP, and finishes. One-click login relies
 * on loginStatus, which the QuickLoginManager observer fills from the number prefetch started in
 * init. Every request is auto-disposed with this activity's lifecycle.
 */
package com.lanlavo.autograph.loginAndVip.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.account.HashUtils
import app.account.QuickLoginManager
import app.account.SupportConfig
import app.account.UserManager
import app.account.WxAuthManager
import com.device.support.util.DeviceUtils
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.hwid.ui.HuaweiIdAuthButton
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import com.sdk.Unicorn.base.module.manager.SDKManager
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.lanlavo.autograph.App
import com.lanlavo.autograph.R
import com.lanlavo.autograph.activity.PrivacyActivity
import com.lanlavo.autograph.base.BaseActivity
import com.lanlavo.autograph.loginAndVip.model.ApiModel
import com.lanlavo.autograph.loginAndVip.model.MobileLoginCheckModel
import com.lanlavo.autograph.loginAndVip.wechatpay.WechatLoginModel
import com.lanlavo.autograph.loginAndVip.wechatpay.WechatUserInfo
import dispatch.net.request.Http
import java.util.UUID
import kotlinx.android.synthetic.main.activity_login_index.*
import org.jetbrains.anko.startActivity

class LoginIndexActivity : BaseActivity() {

    companion object {

        /**
         * Passes isBuy as an extra; a null context makes this a no-op, so nothing is launched.
         */
        fun start(context: Context?, isBuy: Boolean) {
            context?.startActivity<LoginIndexActivity>("isBuy" to isBuy)
        }

    }

    /**
     * Prefetch state for one-click login: 0 means waiting, 1 means the prefetch succeeded and 2
     * means it failed. The observer in init sets it, resetLoginState puts it back to 0, and only
     * startMobileLogin reads it.
     */
    private var loginStatus = 0
    /**
     * When true, a login whose user has isVip == 0 opens VipCenterActivity just before this screen
     * finishes.
     */
    private var isBuy = false

    /**
     * Both launchers are registered in init rather than on click, because
     * registerForActivityResult must be called before the activity is started.
     */
    private lateinit var huaweiLoginLauncher: ActivityResultLauncher<Intent>
    private lateinit var otherLoginLauncher: ActivityResultLauncher<Intent>



    override fun getLayoutId(): Int = R.layout.activity_login_index

    /**
     * The extension compiles to a method taking (View, String), the same signature as the
     * showNoticeTip it forwards to, so JvmName gives it a separate JVM name to avoid a clash.
     */
    @JvmName("showTopBarTip") private fun View.showNoticeTip(msg: String) = showNoticeTip(this, msg)

    override fun init() {

        topBar.addLeftImageButton(R.drawable.ic_black_back, R.id.topback)
            .setOnClickListener { finish() }
        topBar.setBackgroundAlpha(0)

        isBuy = intent.getBooleanExtra("isBuy", false)

        // The Huawei button appears only when the channel string is "huawei" and HMS is available
        // on the device; otherwise it takes no space.
        if (getString(R.string.qm_channel) == "huawei" && DeviceUtils.isHmsSupported()) {
            findViewById<HuaweiIdAuthButton>(R.id.login_huawei).visibility = View.VISIBLE
        } else {
            findViewById<HuaweiIdAuthButton>(R.id.login_huawei).visibility = View.GONE
        }

        // Receives the result of the interactive Huawei sign-in started by startHuaweiLogin. Data
        // can be null, for example when the page is closed without a result, and that case is
        // silently ignored.
        huaweiLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.data == null) {
                return@registerForActivityResult
            }
            //从Intent获取华为帐号登录结果AuthAccount
            val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(it.data)
            if (authAccountTask.isSuccessful) {
                //登录成功
                loginWithHuaweiAccount(authAccountTask.result)
            } else {
                //登录失败
                val statusCode = (authAccountTask.exception as ApiException).statusCode
                // The status code from the failed task is turned into readable text by
                // SupportConfig and shown on a second line of the tip.
                topBar.showNoticeTip("华为账号登录失败\n${SupportConfig.getErrorMessage(statusCode)}")
            }
        }

        // The WeChat row is hidden when the app id constant is empty. Otherwise the id is
        // registered with the WeChat API once, when the screen opens.
        if ("YOUR_WECHAT_APP_ID".isEmpty()) {
            findViewById<LinearLayout>(R.id.login_wechat).visibility = View.GONE
        } else {
            val wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            wxApi.registerApp("YOUR_WECHAT_APP_ID")
        }

        // The observer is tied to this activity, and a null result is skipped. Any non-null result
        // resolves the state to either 1 or 2.
        QuickLoginManager.getInstance().loginResult.observe(this, {

            if (it == null) {
                return@observe
            }
            loginStatus = if (it.isPrefetchResult) 1 else 2
        })

        // The prefetch starts as soon as the screen opens, so the number is usually ready by the
        // time the mobile button is tapped; its outcome reaches loginStatus through the observer
        // above.
        QuickLoginManager.getInstance().prefetchNumber()

        // A RESULT_OK from LoginCodeActivity closes this screen as well; any other result leaves
        // it open.
        otherLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                finish()
            }
        }

    }

    /**
     * Shared click handler that identifies the tapped view by comparing it with the views looked
     * up by id, trying each branch in order.
     */
    fun loginIndexBtnClick(v: View) {

        if (v == findViewById<HuaweiIdAuthButton>(R.id.login_huawei)) {
            startHuaweiLogin()
        } else if (v == findViewById<LinearLayout>(R.id.login_wechat)) {
            startWechatLogin()
        } else if (v == findViewById<QMUIAlphaTextView>(R.id.login_mobile)) {
            startMobileLogin()
        }else if (v == findViewById<QMUIAlphaTextView>(R.id.login_other)) {
            val intent = Intent(mContext, LoginCodeActivity::class.java)
            intent.putExtra("isBuy", isBuy)
            otherLoginLauncher.launch(intent)

        } else if (v == findViewById<TextView>(R.id.login_privacy_policy)) {
            PrivacyActivity.start(mContext, 0)
        } else if (v == findViewById<TextView>(R.id.login_user_agreement)) {
            PrivacyActivity.start(mContext, 1)
        } else if (v == findViewById<LinearLayout>(R.id.login_policy)) {
            // The checkbox image's isSelected flag is the only record of consent; it is flipped
            // here and the drawable is swapped to match.
            findViewById<ImageView>(R.id.login_policy_agree).isSelected = !findViewById<ImageView>(R.id.login_policy_agree).isSelected
            if (findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
                findViewById<ImageView>(R.id.login_policy_agree).setImageResource(R.drawable.checkbox_selected)
            } else {
                findViewById<ImageView>(R.id.login_policy_agree).setImageResource(R.drawable.checkbox_default)
            }
        }
    }

    /**
     * Tries silent sign-in first. Any ApiException failure falls back to the full-screen sign-in
     * intent, whose result returns through huaweiLoginLauncher. Other failures only show a tip.
     */
    private fun startHuaweiLogin() {
        if (!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
            topBar.showNoticeTip("请阅读并同意隐私政策和用户协议")
            return
        }
        val authParams = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams()
        val service = AccountAuthManager.getService(this, authParams)
        val authTask = service.silentSignIn()

        authTask.addOnSuccessListener {
            //登录成功, 处理获取到的（华为）授权账号信息AuthAccount
            loginWithHuaweiAccount(it)
        }

        authTask.addOnFailureListener {
            //登录失败静默登录失败，启动有界面的登录
            if (it is ApiException) {
                val intent = service.signInIntent
                intent.putExtra("intent.extra.isfullscreen", true)
                huaweiLoginLauncher.launch(intent)
            } else {
                topBar.showNoticeTip("华为账号登录失败")
            }
        }
    }

    fun loginWithHuaweiAccount(account: AuthAccount) {
        showLoadingDialog("正在登录")
        // openId serves as both username and password, with displayName as the nickname and login
        // type "4".
        registerAndLogin(account.displayName, account.openId, account.openId, "4")
    }

    private fun startWechatLogin() {
        if (!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
            topBar.showNoticeTip("请阅读并同意隐私政策和用户协议")
            return
        }
        // The manager is initialised on every tap, right before login. The authorisation code it
        // returns goes on to requestWechatAccessToken.
        WxAuthManager.init(this, "YOUR_WECHAT_APP_ID")
        WxAuthManager.getInstance().login(object : WxAuthManager.WxAuthCallback {
            override fun onSuccess(code: String) {
                //获取了用户的code
                requestWechatAccessToken(code)
            }
            override fun onFailure() {
                topBar.showNoticeTip("登录失败")
            }

            override fun onCancel() {
                topBar.showNoticeTip("用户取消")
            }
        })
    }

    private fun startMobileLogin() {
        if (!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
            topBar.showNoticeTip("请阅读并同意隐私政策和用户协议")
            return
        }
        when (loginStatus) {
            0 -> {
                topBar.showNoticeTip("正在获取本机号码, 请稍后")
            }
            // Only state 1 proceeds; the loading dialog opened here is dismissed later, by
            // whichever callback ends the flow.
            1 -> {
                //预取号成功
                showLoadingDialog("正在登录")
                startOneClickLogin()
            }
            // On failure the SDK message is shown, or a default when it is empty. The prefetch is
            // then restarted so that a later tap can succeed.
            2 -> {
                //预取号失败
                topBar.showNoticeTip(QuickLoginManager.getInstance().currentModel!!.msg
                        .ifEmpty { "获取本机号码失败\n请检查移动数据是否开启" })
                resetLoginState()
            }
        }
    }

    /**
     * 重置一键登录的预取号流程
     */
    private fun resetLoginState() {
        // Setting 0 first means a tap during the new prefetch shows the waiting tip instead of
        // reusing the stale result. The SDK connection and cache are cleared before prefetching
        // again.
        loginStatus = 0
        SDKManager.releaseConnect(App.getInstance())
        QuickLoginManager.getInstance().clearCache()
        QuickLoginManager.getInstance().prefetchNumber()
    }

    private fun startOneClickLogin() {
        // On success the auth page is closed and the SDK connection released before the token is
        // checked with the server. A cancel only dismisses the dialog and leaves loginStatus at 1,
        // so the next tap retries directly. An error resets the prefetch.
        QuickLoginManager.getInstance().onePassLogin(object : QuickLoginTokenListener {
            override fun onGetTokenSuccess(YDToken: String, accessCode: String) {
                println("MobileLogin: onGetTokenSuccess")
                //一键登录成功, 退出授权页
                QuickLoginManager.getInstance().quitAuthPage()
                SDKManager.releaseConnect(App.getInstance())
                verifyOneClickToken(YDToken, accessCode)
            }

            override fun onCancelGetToken() {
                //一键登录失败, 返回用户登录
                dismissLoadingDialog()
                topBar.showNoticeTip("取消本机号码一键登录")
            }

            override fun onGetTokenError(YDToken: String, msg: String) {
                println("MobileLogin: onGetTokenError: $msg")
                dismissLoadingDialog()
                QuickLoginManager.getInstance().quitAuthPage()
                topBar.showNoticeTip(msg.ifEmpty { "登陆失败" })
                resetLoginState()
            }
        })
    }

    private fun verifyOneClickToken(token: String, accessToken: String) {
        // The signature is computed over these seven entries only, because it is added after
        // setParams. The nonce is a UUID with its four hyphens removed: 36 characters become 32
        // hex characters. The timestamp is in milliseconds.
        val params = HashMap<String, String>()
        params["token"] = token
        params["accessToken"] = accessToken
        params["secretId"] = "YOUR_SECRET_ID"
        params["businessId"] = "YOUR_BUSINESS_ID"
        params["version"] = "v1"
        params["timestamp"] = System.currentTimeMillis().toString()
        params["nonce"] = UUID.randomUUID().toString().replace("-", "")

        val request = Http.post("https://ye.dun.163.com/v1/oneclick/check")
        request.setParams(params)
        request.addParam("signature", HashUtils.signParams("YOUR_SECRET_KEY", params))
        request.asClass(MobileLoginCheckModel::class.java)
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe({
                // On code 200 the phone number fills the nickname, username and password, with
                // login type "5". The loading dialog stays open because registerAndLogin dismisses
                // it.
                if (it.code == 200) {
                    //验证成功,获取到手机号码
                    it.data.phone.apply {
                        registerAndLogin(this, this, this, "5")
                    }
                } else {
                    dismissLoadingDialog()
                    resetLoginState()
                    println("${it.code}, ${it.msg}")
                    topBar.showNoticeTip("登录失败，请重试")
                }

            }, {
                dismissLoadingDialog()
                topBar.showNoticeTip("网络异常，请重试！")
            })
    }


    fun loginWithPassword(username: String, password: String, loginType: String) {

        // The MD5 of the password is what is sent, and on success it is also what is stored in the
        // saved user.
        val pwd = HashUtils.md5(password)
        val request = Http.post("api/doLoginOnNew")
        request.addParam("appid", "YOUR_APP_ID")
        request.addParam("username", username)
        request.addParam("pwd", pwd)
        request.addParam("loginType", loginType)
        request.addParam("appname", getString(R.string.app_name))
        request.addParam("packageName", App.getInstance().packageName)
        request.asClass(ApiModel::class.java)
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe({
                // The dialog is dismissed before the result is examined, so every outcome of this
                // request closes it.
                dismissLoadingDialog()
                if (it.code == 200) {
                    // Clearing the quick-login cache after a successful login means a later visit
                    // to this screen prefetches afresh.
                    QuickLoginManager.getInstance().clearCache()
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                    val user = it.obj
                    user.password = pwd
                    UserManager.getInstance().saveUser(user)
                    if (isBuy && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    finish()
                } else {
                    // An empty server message is replaced with a generic network tip.
                    if (TextUtils.isEmpty(it.msg)) {
                        topBar.showNoticeTip("网络异常，请重试！")
                    } else {
                        topBar.showNoticeTip(it.msg)
                    }
                }

            }, {
                dismissLoadingDialog()
                topBar.showNoticeTip("登录失败")
            })
    }

    /**
     * 第三方登录获取到用户信息调用注册接口
     * @param nickName 对应微信昵称和华为账号昵称
     * @param username 需要保存在用户名中的值
     * @param password 密码原文，提交前做MD5
     * @param loginType 登录类型
     */
    fun registerAndLogin(nickName: String, username: String, password: String, loginType: String) {
        // The loading dialog opened by the caller is dismissed on every branch except code 1,
        // where loginWithPassword takes over and dismisses it itself.
        val md5 = HashUtils.md5(password)
        val request = Http.post("api/doRegisterOnNew")
        request.addParam("appid", "YOUR_APP_ID")
        request.addParam("username", username)
        request.addParam("pwd", md5)
        request.addParam("loginType", loginType)
        request.addParam("nickName", nickName)
        request.addParam("appname", getString(R.string.app_name))
        request.addParam("packageName", App.getInstance().packageName)
        request.asClass(ApiModel::class.java)
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe({
                if (it.code == 200) {
                    dismissLoadingDialog()
                    QuickLoginManager.getInstance().clearCache()
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                    val user = it.obj
                    user.password = md5
                    UserManager.getInstance().saveUser(user)
                    if (isBuy && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    finish()
                } else if (it.code == 1) {
                    // Code 1 falls back to login, passing the raw password rather than md5,
                    // because loginWithPassword hashes it again. For example, the phone number is
                    // hashed once, exactly as registration would have done.
                    loginWithPassword(username, password, loginType)
                } else {
                    dismissLoadingDialog()
                    if (TextUtils.isEmpty(it.msg)) {
                        topBar.showNoticeTip("网络异常，请重试！")
                    } else {
                        topBar.showNoticeTip(it.msg)
                    }
                }
            }, {
                dismissLoadingDialog()
                topBar.showNoticeTip("网络异常，请重试！")
            })
    }

    /**
     * 微信登录接口
     * @param code 微信返回的登录状态码
     */
    private fun requestWechatAccessToken(code: String) {
        showLoadingDialog("正在登录")
        // The placeholders are filled with the app id, the app secret and the authorisation code,
        // in that order.
        val access_token_url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code)
        Http.get(access_token_url)
            .asClass(WechatLoginModel::class.java)
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe({
                // openid and access_token go straight to the user-info request, and the loading
                // dialog stays open through it.
                fetchWechatUserInfo(it.openid, it.access_token)
            }, {
                dismissLoadingDialog()
                topBar.showNoticeTip("登录失败，请重试")
            })
    }

    /**
     * 获取微信用户信息
     * @param openid 用户openid
     * @param accessToken 本次请求网络传回来的登录对应token
     */
    private fun fetchWechatUserInfo(openid: String, accessToken: String) {
        val userInfoUrl = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
            accessToken, openid)
        Http.get(userInfoUrl)
            .asClass(WechatUserInfo::class.java)
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe({
                // A null or empty errcode counts as success. openid then becomes both username and
                // password, the WeChat nickname becomes the nickname, and the login type is "2".
                if (it.errcode == null || it.errcode.isEmpty()) {
                    registerAndLogin(it.nickname, it.openid, it.openid, "2")
                } else {
                    // Both this branch and the transport error close the dialog opened in
                    // requestWechatAccessToken, so no path leaves it showing.
                    dismissLoadingDialog()
                    topBar.showNoticeTip("登录失败，请重试")
                }
            }, {
                dismissLoadingDialog()
                topBar.showNoticeTip("登录失败，请重试")
            })
    }

}
