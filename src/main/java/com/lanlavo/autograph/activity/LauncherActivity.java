/*
 * Launch screen that decides the ad settings before it opens the main page. init loads the user
 * and resets the ad timestamps. It then either sends one ad-config request or goes straight on. A
 * successful response writes its values into the static fields of AdConfig and SupportConfig. A
 * failed request is tried again, up to three requests in all. Every path ends in scheduleSplash,
 * which waits 500 ms and then starts MainActivity, runs the full Umeng init, and finishes this
 * activity.
 */
package com.lanlavo.autograph.activity;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import base.support.lib.ad.AdConfig;
import app.account.SupportConfig;
import app.account.UserManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.lanlavo.autograph.App;
import com.lanlavo.autograph.R;
import com.lanlavo.autograph.ad.AdActivity;
import com.lanlavo.autograph.base.BaseActivity;
import com.lanlavo.autograph.loginAndVip.model.AdConfigModel;

import io.reactivex.rxjava3.observers.DisposableObserver;

import dispatch.net.request.Http;

/**
 * 启动页：按需请求广告配置，然后跳转 MainActivity。
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Assigned by LauncherActivity_ViewBinding, and emptied of child views in onDestroy.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    public FrameLayout mSplashContainer;

    // 跟踪广告配置重试次数
    public int retryCount = 1;

    /**
     * Tied to the main looper, so the delayed start runs on the UI thread. onDestroy removes its
     * pending callbacks.
     */
    private final Handler splashHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.common_content_fragment;
    }

    @Override
    public void init() {
        // When the launch only brings an existing task to the front, this screen closes at once
        // and does not run the startup flow again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        UserManager.getInstance().loadUser(false);
        // 重置广告相关时间
        AdActivity.pendingAdTime = 0;
        AdActivity.lastAdShowTime = 0;
        // The support config is loaded only once per process, since SupportConfig.loaded stays set
        // afterwards.
        if (!SupportConfig.loaded) {
            SupportConfig.loadSupportQq();
        }
        if (AdConfig.needAdConfig) {
            // 请求广告配置
            requestAdConfig();
        } else {
            // With no ad config needed, no network request is made and the delayed start begins
            // right away.
            scheduleSplash(false);
        }
    }

    /** 延迟后初始化并进入主页 */
    public final void scheduleSplash(boolean shouldOpenAD) {
        // 未配置广告模式时关闭广告
        if (TextUtils.isEmpty(AdConfig.getAdMode())) {
            // Runs after any config response has been applied, so a null or empty ad mode from the
            // server also closes ads.
            AdConfig.adClosed = true;
        }
        splashHandler.postDelayed(() -> initAfterDelay(), 500L);
    }

    /** 初始化并启动主页 */
    private void initAfterDelay() {
        Log.i("广告TAG", "开始初始化");
        // The handler already runs on the main thread, so runOnUiThread calls startMainActivity
        // right away rather than posting it again.
        runOnUiThread(this::startMainActivity);
    }

    /**
     * Called from startMainActivity, so it reads SupportConfig.configId after a successful config
     * response may have replaced it.
     */
    public final void initUmeng() {
        // App.onCreate 中已调用 UMConfigure.preInit()，此处正式初始化
        UMConfigure.init(this, SupportConfig.configId, getString(R.string.UMENG_CHANNEL), UMConfigure.DEVICE_TYPE_PHONE, "");
        // 开启页面统计收集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /** 用户离开LaunchActivity回调 */
    @Override
    public void finish() {
        // Covers every finish, including the early exit in init and the one after MainActivity
        // starts, so neither one animates.
        super.finish();
        // 关闭跳转动画
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        // A page closed within the delay opens no main page.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 请求广告配置，失败时重试，完成后跳转。
     */
    public final void requestAdConfig() {
        // The package name is the fixed prefix plus the channel; for example, channel "huawei"
        // gives "com.lanlavo.autograph.huawei".
        Http requestParams = Http.post("api/queryAdIdByPackage");
        requestParams.addParam("packageName", "com.lanlavo.autograph." + App.getInstance().getString(R.string.UMENG_CHANNEL));
        requestParams
                .asClass(AdConfigModel.class)
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel result) {
                        System.out.println(result);
                        // 广告信息
                        if (result.getCode() == 200 && 1 == result.getStatus()) {
                            AdConfig.setAdAppId(result.getAdAppId());
                            AdConfig.setSplashCodeId(result.getSplashCodeId());
                            AdConfig.setVideoCodeId(result.getVideoCodeId());
                            AdConfig.setDialogCodeId(result.getDialogCodeId());
                            AdConfig.setBannerCodeId(result.getBannerCodeId());

                            // 当前渠道返回的版本为 2.4.3 时关闭广告
                            switch (App.getInstance().getString(R.string.UMENG_CHANNEL)) {
                                case "huawei":
                                    AdConfig.adClosed = "2.4.3".equalsIgnoreCase(result.getHuawei());
                                    break;
                                case "tecent":
                                    AdConfig.adClosed = "2.4.3".equalsIgnoreCase(result.getTencent());
                                    break;
                                case "xiaomi":
                                    AdConfig.adClosed = "2.4.3".equalsIgnoreCase(result.getXiaomi());
                                    break;
                                case "oppo":
                                    AdConfig.adClosed = "2.4.3".equalsIgnoreCase(result.getOppo());
                                    break;
                                case "vivo":
                                    AdConfig.adClosed = "2.4.3".equalsIgnoreCase(result.getVivo());
                                    break;
                                case "baidu":
                                    AdConfig.adClosed = "2.4.3".equalsIgnoreCase(result.getBaidu());
                                    break;
                                case "honor":
                                    AdConfig.adClosed = "2.4.3".equalsIgnoreCase(result.getHonor());
                                    break;
                                case "three":
                                    AdConfig.adClosed = "2.4.3".equalsIgnoreCase(result.getThree());
                                    break;
                                default:
                                    break;
                            }

                            // 强制关闭广告
                            if (result.getCloseAd() == 1) {
                                AdConfig.adClosed = true;
                            }

                            // 其他业务配置
                            AdConfig.adMode = result.getVacationNormal();
                            AdConfig.adMode = result.getAdGeneralMode();

                            // 开屏广告是否显示
                            AdConfig.skipSplashAd = result.getIsShowSplashAd() != 1;

                            // 友盟配置
                            if (result.getUmengId() != null && result.getUmengId().length() > 5) {
                                SupportConfig.configId = result.getUmengId();
                            }
                        } else {
                            AdConfig.adClosed = 1 == result.getCloseAd();
                        }

                        // Reached on both the success and the failure branch, so a response of any
                        // kind moves startup forward.
                        proceedToNext();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // retryCount starts at 1. The first error raises it to 2 and retries, and
                        // the second raises it to 3 and retries. The third error sees 3 > 2 and
                        // moves on, so there are at most three requests.
                        if (getRetryCount() > 2) {
                            proceedToNext();
                        } else {
                            incrementRetryCount();
                            retryAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /** 广告配置请求完成后继续启动流程 */
    public final void proceedToNext() {
        scheduleSplash(true);
    }

    /** 重新请求广告配置 */
    private void retryAdConfig() {
        // Sends a new request with its own subscription. retryCount is an instance field, so the
        // count carries across the retries.
        requestAdConfig();
    }

    // ── 访问器（供内部类访问） ──────────────────────────────────
    private int getRetryCount() { return retryCount; }
    private void incrementRetryCount() { retryCount++; }

    /** 跳转到 MainActivity */
    public final void startMainActivity() {
        // The full analytics init runs only here, just before the main page opens.
        initUmeng();
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        // Finishing here keeps Back on MainActivity from returning to this screen.
        finish();
    }

}
