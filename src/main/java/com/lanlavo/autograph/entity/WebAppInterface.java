/*
 * Lets the payment web page show and hide a single loading dialog. Both JS methods only post to
 * the main thread, so the dialog is touched on one thread in the order the page called.
 */
package com.lanlavo.autograph.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * H5 支付页的 JS 接口（注册名 "AndroidJs"）：页面发起支付跳转时显示加载框，回到页面或离开时关闭。
 * JS 调用在 WebView 的线程上，这里切回主线程操作对话框。
 */
public class WebAppInterface {
    private final Context mContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private QMUITipDialog loadingDialog;

    public WebAppInterface(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void showLoadingDialog() {
        mainHandler.post(() -> {
            // Created on the first show and reused afterwards, so repeated show calls never stack
            // dialogs.
            if (loadingDialog == null) {
                loadingDialog = new QMUITipDialog.Builder(mContext)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord("正在跳转支付")
                        .create();
            }
            loadingDialog.show();
        });
    }

    @JavascriptInterface
    public void hideLoadingDialog() {
        mainHandler.post(() -> {
            // A hide that comes before any show, or a repeated hide, does nothing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }
}
