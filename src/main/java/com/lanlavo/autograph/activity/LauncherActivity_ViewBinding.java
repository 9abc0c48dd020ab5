package com.lanlavo.autograph.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.lanlavo.autograph.R;

import nv5itAu108nv5itAu642u108.s6Jl9u103s6Jl9uaadu103.cOQLY9u101cOQLY9u633u101;

public class LauncherActivity_ViewBinding implements Unbinder {
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        // Fills mSplashContainer from the splash_container view inside source.
        target.mSplashContainer = cOQLY9u101cOQLY9u633u101.Rz2MPYĄRz2MPYӘĄ(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    /**
     * Does nothing, so the target keeps its container reference after unbind.
     */
    @Override
    public void unbind() {
    }
}
