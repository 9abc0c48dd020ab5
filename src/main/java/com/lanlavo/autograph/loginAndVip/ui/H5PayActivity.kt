/*
 * Shows an order page in a WebView and hands payment-app links off to whatever app handles them.
 * createIntent resets the shared pay-back flag and passes the order URL and pay type as extras.
 * init checks those extras, sets up the WebView and loads the order URL. The WebViewClient
 * intercepts every navigation: payment-scheme URLs leave through an ACTION_VIEW intent, which sets
 * waitingForPayReturn, and other URLs are reloaded by the WebView itself. When the activity later
 * resumes after a real trip to the background, that flag brings up the pay-result dialog, which
 * sets RESULT_OK and finishes the activity.
 */
package com.lanlavo.autograph.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable

import androidx.core.content.ContextCompat

import app.core.net.widget.getClickTime
import app.core.net.widget.setClickTime
import app.core.net.widget.singleClick

import com.lanlavo.autograph.R
import com.lanlavo.autograph.base.BaseActivity
import com.lanlavo.autograph.entity.WebAppInterface
import com.lanlavo.autograph.util.FuncSwitchUtils

import kotlinx.android.synthetic.main.h5_pay_activity.*

@SuppressLint("all")
class H5PayActivity: BaseActivity() {

    companion object{

        /**
         * Static, so it is shared by every instance; it is false from createIntent until onResume
         * sees a return from a payment app.
         */
        private var sPayBackFlag: Boolean = false;
        /**
         * init reads the extras back under the same "OrderUrl" and "PayType" keys.
         */
        fun createIntent(context: Context?, orderUrl: String, payType: String): Intent {
            setPayBackFlag(false);
            val intent = Intent(context, H5PayActivity::class.java)
            intent.putExtra("PayType", payType)
            intent.putExtra("OrderUrl", orderUrl)
            return intent
        }

        fun getPayBackFlag(): Boolean {
            return sPayBackFlag
        }

        fun setPayBackFlag(value: Boolean) {
            sPayBackFlag = value
        }
    }

    // Used when the PayType extra is missing; any value other than "wxpay" takes the alipay branch
    // in shouldOverrideUrlLoading.
    private var payType: String = "wxpay";
    private var payReferer: String = ""
    // Created in init; onPause and showPayResultDialog use it to hide its loading dialog.
    private lateinit var mWebAppInterface: WebAppInterface

    //后台切换时间点（用于防抖）
    private var lastPauseTime: Long = 0L

    //是否正在等待支付结果页回来
    private var waitingForPayReturn = false

    override fun getLayoutId(): Int {
        return R.layout.h5_pay_activity;
    }

    override fun init() {
        val orderUrl = intent.getStringExtra("OrderUrl")
        // A null or empty order URL closes the activity before any WebView setup happens.
        if (orderUrl.isNullOrEmpty()) {
            finish()
            return
        }
        payType = intent.getStringExtra("PayType") ?: payType

        topBar.setTitle("确认订单").setTextColor(ContextCompat.getColor(mContext, R.color.app_color_blue_2));

        val btnBack = topBar.addLeftImageButton(R.drawable.ic_source_menu_back, R.id.topbar_right_fav_button);
        // 200ms 内的重复点击忽略
        btnBack.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - btnBack.getClickTime() > 200L || btnBack is Checkable) {
                btnBack.setClickTime(currentTimeMillis)
                finish()
            }
        }
        //获取referer，为空时重新拉取配置
        payReferer = FuncSwitchUtils.payReferer
        // An empty referer only triggers a config refresh here; shouldOverrideUrlLoading reads the
        // value again for each URL and falls back to a fixed Referer if it is still empty.
        if(TextUtils.isEmpty(payReferer)){
            FuncSwitchUtils.fetchSwitchConfig(
            )
        }

        webView.getSettings().javaScriptEnabled = true

        // 注册JS接口
        mWebAppInterface = WebAppInterface(mContext)
        // Pages loaded in this WebView reach mWebAppInterface under the name AndroidJs.
        webView.addJavascriptInterface(mWebAppInterface, "AndroidJs");

        webView.getSettings().defaultTextEncodingName = "UTF-8" //设置编码格式
        webView.getSettings().javaScriptCanOpenWindowsAutomatically = true; // 告诉H5页面支持javascript 去打开新的网页窗口
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The loading dialog shown just before the first loadUrl is dismissed as soon as
                // any page reports 100 percent.
                if (newProgress == 100) {
                    dismissLoadingDialog()
                }
            }
        })
        webView.setWebViewClient(object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Any SSL error cancels the load instead of letting it continue.
                handler?.cancel()
            }

            // Every path returns true, so the WebView never follows a link by itself; URLs that
            // are allowed are loaded again with an explicit loadUrl.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                //微信支付
                if (payType == "wxpay") {
                    //微信支付
                    if (url.contains("weixin://")) {
                        openWeixin(url)
                    } else {
                        //加载时带上Referer
                        payReferer =
                            FuncSwitchUtils.payReferer
                        if (payReferer.isEmpty())  {
                            payReferer = "https://www.referer.example/"
                        }
                        val headerRequest: MutableMap<String, String> = HashMap()
                        headerRequest["Referer"] = payReferer
                        // The header map applies the Referer to this one request only.
                        webView.loadUrl(url, headerRequest)
                    }
                } else {
                    //支付宝方式
                    if (url.contains("alipays:") || url.contains("alipay")) {
                        // The check is a plain substring match, so an https page whose address
                        // contains "alipay" is also opened externally rather than in the WebView.
                        openAlipay(url)
                        return true
                    }
                    // URLs in other non-web schemes are dropped without being loaded.
                    if (!url.contains("http") && !url.contains("https")) {
                        return true
                    }
                    webView.loadUrl(url)
                }
                return true
            }
        })
        showDefaultLoadingDialog()
        println("orderUrl=" + orderUrl)
        webView.loadUrl(orderUrl)
    }

    override fun onDestroy() {
        FuncSwitchUtils.fetchSwitchConfig()
        super.onDestroy()
    }

    @SuppressLint("NewApi")
    override fun onPause() {
        super.onPause()
        println("onPause");
        // onResume compares against this timestamp for its debounce.
        lastPauseTime = System.currentTimeMillis()
        mWebAppInterface.hideLoadingDialog()
    }

    override fun onResume() {
        super.onResume()
        println("onResume");
        //防抖
        if (System.currentTimeMillis() - lastPauseTime < 600) {
            // Example: paused at 10,000 ms and resumed at 10,400 ms gives 400 < 600, so it returns
            // and waitingForPayReturn stays true for the next resume. The first resume always gets
            // past this check because lastPauseTime starts at 0.
            return
        }
        //如果刚调起三方支付、而且页面刚刚 onResume，就弹出支付结果弹框
        if (waitingForPayReturn) {
            // The flag is cleared first, so the dialog appears only once for each launch of a
            // payment app.
            waitingForPayReturn = false
            setPayBackFlag(true)
            showPayResultDialog()
        }

    }

    private fun openAlipay(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            mContext.startActivity(intent)
            // This is set only after startActivity succeeds; if the launch throws, the catch shows
            // a tip and the flag stays unchanged.
            waitingForPayReturn = true
            // On the alipay path RESULT_OK is set when the app is launched; on the weixin path it
            // is set only from the dialog.
            setResult(Activity.RESULT_OK)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            showErrorTip(topBar, "请先安装支付宝，再发起支付")
        }
    }

    private fun openWeixin(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            mContext.startActivity(intent)
            waitingForPayReturn = true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            showErrorTip(topBar, "请先安装微信，再发起支付")
        }
    }

    //弹出支付结果的弹框
    private fun showPayResultDialog() {
        mWebAppInterface.hideLoadingDialog()
        val dialog = Dialog(mContext, R.style.DialogTheme)
        // The dialog cannot be closed with back or an outside touch, only with its two buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.pop_order_pay)
        val closeListener = View.OnClickListener {
            dialog.dismiss()
            setResult(Activity.RESULT_OK)
            //退出H5的支付界面
            finish()
        }
        // Both buttons share one listener, so either of them dismisses the dialog, sets RESULT_OK
        // and finishes the activity.
        dialog.findViewById<View>(R.id.tv_order_pay_base).singleClick(
            closeListener);
        dialog.findViewById<View>(R.id.tv_order_pay_user).singleClick(
            closeListener);
        dialog.show()
    }
}
