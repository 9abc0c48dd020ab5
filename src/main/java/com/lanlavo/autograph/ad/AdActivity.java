/*
 * Abstract activity base that tracks ad display state through static fields shared by every
 * subclass and reacts to EventBus events. prepareAd records the calling class as the one showing
 * the ad and fires onAdStateChanged. An AdCloseEvent clears that record, but only in the matching
 * activity. A UserEvent refreshes the page and, for a VIP user, calls onAdReady in the recorded
 * activity. onCreate registers for events and passes the flayOuter container, when present, to
 * showAdInGroup, which is throttled by a shared timestamp.
 */
package com.lanlavo.autograph.ad;

import com.sharedlib.base.ad.AdCloseEvent;
import com.sharedlib.base.ad.AdSwitchConfig;
import app.account.UserManager;

import com.lanlavo.autograph.R;
import com.lanlavo.autograph.base.BaseActivity;
import com.lanlavo.autograph.loginAndVip.model.UserEvent;
import com.lanlavo.autograph.util.FuncSwitchUtils;

import android.os.Bundle;
import android.view.ViewGroup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdActivity extends BaseActivity {

    public void prepareAd() {
        FuncSwitchUtils.checkUserVip();
        // Static, so the owner is identified by full class name across subclasses, and two live
        // instances of one class both count as the owner.
        shownActivityName = getClass().getName();
        onAdStateChanged();
    }

    /**
     * 2 × 60 × 1000 = 120000 ms. Being static, it is shared by every subclass.
     */
    public static long adIntervalMillis = 2 * 60 * 1000;
    public static long lastAdShowTime = 0;
    public static String shownActivityName = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        if (getClass().getName().equals(shownActivityName)) {
            shownActivityName = null;
            onAdStateChanged();
        }
    }

    public final void showAdInGroup(ViewGroup adGroup) {
        if (AdSwitchConfig.vipDialogShown) {
            if (AdSwitchConfig.switchConfigLoaded) {
                return;
            }
            if (AdSwitchConfig.instance == 5) {
                return;
            }
            // 距上次展示不足间隔时间则不再展示
            if (System.currentTimeMillis() - lastAdShowTime < adIntervalMillis) {
                return;
            }

            // Stamped before onAdStateChanged, so calls from any activity within the next interval
            // are skipped.
            lastAdShowTime = System.currentTimeMillis();

            onAdStateChanged();
        }
    }

    public void onAdReady() {}

    public void onAdStateChanged() {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doUserEvent(UserEvent event) {
        // Runs on every UserEvent, whether or not the user is VIP.
        onPageRefresh();
        if (UserManager.getInstance().isVip()) {
            if (getClass().getName().equals(shownActivityName)) {
                onAdReady();
            }
        }
    }

    public static long pendingAdTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run init and onPostInit, so events posted during those hooks
        // do not reach this activity.
        registerEventBusIfNeeded();
        // The lookup works because the base onCreate has already set the content view.
        ViewGroup adGroup = findViewById(R.id.flayOuter);
        if (adGroup != null) {
            showAdInGroup(adGroup);
        }

    }
}
