/*
 * Abstract QMUI activity base that fixes the creation sequence and owns two dialog slots. onCreate
 * sets the status bar mode and the fade transition, calls initBeforeContent, inflates getLayoutId,
 * binds views with ButterKnife, then calls init and onPostInit. Subclasses fill in these hooks.
 * loadingDialog and tipDialog each reference one dialog. Each show method closes the previous
 * dialog before replacing it, and tip dialogs close themselves after one second. System back and
 * top-bar back both go through onBack. Activity results are split by request code, and onDestroy
 * unregisters from EventBus and cancels both dialogs.
 */
package com.lanlavo.autograph.base;

import com.lanlavo.autograph.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends QMUIActivity {
    /**
     * Replaced on every show call and set to null only in onDestroy.
     */
    public QMUITipDialog loadingDialog;
    public QMUITipDialog tipDialog;

    public abstract int getLayoutId();

    public void initBeforeContent() {
    }

    public abstract void init();

    /**
     * 状态栏模式：默认 true 使用浅色模式，返回 false 使用深色模式。
     */
    public boolean isImmersiveEnabled() {
        return true;
    }

    public BaseActivity mActivity;
    public Context mContext;

    public void showLoadingDialog(String loadingTip) {
        // Closing the previous spinner first keeps only one on screen, because its reference is
        // overwritten just after.
        dismissLoadingDialog();
        loadingDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(loadingTip);
        loadingDialog = builder.create();//用户可以取消
        loadingDialog.show();
    }

    public void showUncancelableLoadingDialog(String loadingTip) {
        dismissLoadingDialog();
        loadingDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(loadingTip);
        loadingDialog = builder.create(false);//false：用户不能取消
        loadingDialog.show();
    }

    public void showDefaultLoadingDialog() {
        showLoadingDialog("");
    }

    public void showDefaultUncancelableLoadingDialog() {
        showUncancelableLoadingDialog("");
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public final void dismissTipDialog() {
        // tipDialog stays referenced after dismissal, so isShowing keeps a repeat dismiss from
        // acting on a closed dialog.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    public void showNoticeTip(View v, String tipStr) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(tipStr);
        dismissTipDialog();
        tipDialog = builder.create();
        tipDialog.show();
        // Dismisses after 1000 ms; the runnable reads tipDialog when it fires, so a newer tip
        // shown within that second (which first closed this one) is the one closed.
        v.postDelayed(() -> dismissTipDialog(), 1000);
    }

    public void showErrorTip(View v, String tipStr) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(tipStr);
        dismissTipDialog();
        tipDialog = builder.create();
        tipDialog.show();
        // Same one-second auto-close as showNoticeTip.
        v.postDelayed(() -> dismissTipDialog(), 1000);
    }

    public void showWarnTip(View v, String tipStr) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(tipStr);
        dismissTipDialog();
        tipDialog = builder.create();
        tipDialog.show();
        v.postDelayed(() -> dismissTipDialog(), 1000);
    }

    /*
     * onCreate
     * */

    public void registerEventBusIfNeeded() {
        // EventBus rejects registering the same subscriber twice, so this check lets subclasses
        // call it without tracking state.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // The isRegistered check lets activities that never registered pass through.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Cancels any dialog still attached to this activity's window as it is destroyed and drops
        // the references.
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default true selects light mode. A subclass overrides isImmersiveEnabled to return
        // false for dark mode.
        if (isImmersiveEnabled()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        mContext = this;
        mActivity = this;
        // Fade is applied on entry. finish applies a different pair on exit.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initBeforeContent();

        // ButterKnife.bind must follow setContentView, because it looks up views in the inflated
        // layout.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        // Runs after binding, so bound fields are usable in init. onPostInit follows it.
        init();
        onPostInit();
    }

    /**
     * init 之后调用
     */
    public void onPostInit() {
    }

    /**
     * 页面数据需要刷新时调用（用户状态变化）
     */
    public void onPageRefresh() {
    }

    /**
     * 返回键也走 onBack
     */
    @Override
    protected void doOnBackPressed() {
        // Routing through onBack lets one subclass override catch both the hardware and the
        // top-bar back.
        onBack();
    }

    /**
     * 返回：默认走系统返回
     */
    public void onBack() {
        // Calls QMUIActivity's handling directly. Calling this class's doOnBackPressed would loop
        // back into onBack.
        super.doOnBackPressed();
    }

    /**
     * 标题栏返回按钮
     */
    public void onTopBarActionClicked() {
        onBack();
    }

    /*
     * 启动和权限
     * */

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1025 goes to turnSystemPermissionBack with resultCode and data discarded.
        // Every other code goes to handleActivityResult.
        if (requestCode == 1025) {
            turnSystemPermissionBack();
        } else {
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void turnSystemPermissionBack() {
        // The default only logs. Subclasses override it to react.
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so this exit animation replaces the default one.
        overridePendingTransition(R.anim.cannot_back_left_in_right_out, R.anim.cannot_back_left_out_right_in);
    }
}
