/*
 * A centered column of a progress bar, a tip text and a fixed "去授权" button, all built in code. The
 * view starts hidden. Each public show method calls the private show, which sets the visibility of
 * the view and of all three children together, so a new state replaces the previous one and never
 * combines with it.
 */
package com.lanlavo.autograph.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中 / 提示 / 无权限 视图：进度条、文字和一个按钮
 */
public class LoadingView extends FrameLayout {
    private ProgressBar mProgressBar;
    private TextView mTvTip;
    private Button mBtn;

    public LoadingView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor passes a null AttributeSet here. The column is wrap-content and
     * centered inside the frame.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        mProgressBar = new ProgressBar(context);
        mTvTip = new TextView(context);
        mTvTip.setGravity(Gravity.CENTER);
        mBtn = new Button(context);
        mBtn.setText("去授权");
        content.addView(mProgressBar);
        content.addView(mTvTip);
        content.addView(mBtn);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The view starts GONE, so callers see nothing until a show method runs.
        hide();
    }

    public void showLoading() {
        show(true, null, false);
    }

    public void showTip(String tip) {
        show(false, tip, false);
    }

    public void showNoPermission(String tip) {
        show(false, tip, true);
    }

    /**
     * The listener can only fire in the no-permission state, because every other state hides the
     * button.
     */
    public void setBtnClickListener(View.OnClickListener listener) {
        mBtn.setOnClickListener(listener);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void show(boolean loading, String tip, boolean showBtn) {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        // A null tip hides the text. An empty string still shows an empty TextView.
        mTvTip.setVisibility(tip == null ? GONE : VISIBLE);
        mTvTip.setText(tip);
        mBtn.setVisibility(showBtn ? VISIBLE : GONE);
    }
}
