/*
 * View binding for LauncherActivity. The constructor finds splash_container in the given view and
 * stores it in mSplashContainer. unbind does nothing, so the field stays set.
 */
package com.lanlavo.autograph.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.lanlavo.autograph.R;

import butterknife.internal.Utils;

public class LauncherActivity_ViewBinding implements Unbinder {
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
