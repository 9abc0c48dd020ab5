/*
 * Android application object for the app. It keeps a static reference to itself, starts the app's
 * libraries when the process starts, and gives out storage directory paths. Each directory getter
 * builds a path, asks FileUtils.createFolder to create the folder, logs the path together with
 * that call's result, and then returns the path.
 */
package com.lanlavo.autograph;

import app.account.SupportConfig;
import app.core.net.widget.FileUtils;
import base.support.lib.util.AppInitializer;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import com.doris.media.picker.app.MediaPickerApp;
import com.moor.imkf.utils.YKFUtils;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

import org.litepal.LitePal;

import update.UpdateAppUtils;

@SuppressLint("SdCardPath")
public class App extends MediaPickerApp {
    public static final String TAG = App.class.getSimpleName();
    /**
     * Null until onCreate runs, so getInstance returns null for any caller that runs before the
     * application object is created.
     */
    public static App instance;

    public static App getInstance() {
        return instance;
    }


    /**
     * Uses the external cache directory when it is present and exists, and otherwise falls back to
     * the internal cache directory.
     */
    public String getCachePath() {
        File externalCacheDir = getExternalCacheDir();
        if (null != externalCacheDir && externalCacheDir.exists()) {
            return externalCacheDir.getAbsolutePath();
        }
        return getCacheDir().getAbsolutePath();
    }

    /**
     * 获取documents地址
     */
    public String getDocumentsPath() {
        // Builds the path as the public Documents directory plus a folder named after the app_name
        // string resource.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + "/" + getText(R.string.app_name);
        log("getDocumentsPath(): ", path, FileUtils.createFolder(path));
        return path;
    }

    /**
     * 获取缓存临时目录地址
     */
    public String getCacheTempPath() {
        // The temp folder sits under whichever cache root getCachePath picked, so it can be
        // internal or external from one call to the next.
        String path = getCachePath() + "/temp";
        log("getCacheTempPath(): ", path, FileUtils.createFolder(path));
        return path;
    }


    /**
     * 获取图片目录地址
     */
    public String getImgPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        log("getImgPath(): ", path, FileUtils.createFolder(path));
        return path;
    }


    public final void log(String... params) {
        StringBuilder data = new StringBuilder();
        // With null or no arguments, an empty debug line is still logged.
        if (null != params && params.length > 0) {
            for (String p : params) {
                data.append(p);
            }
        }
        Log.d(TAG, data.toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the library initializers, so code they call can already reach the application
        // through getInstance.
        instance = this;
        AppInitializer.init(this);
        LitePal.initialize(this);
        // Only a pre-initialization happens here; LauncherActivity.initUmeng does the full init
        // later, with a configId that the server may have replaced.
        UMConfigure.preInit(this, SupportConfig.configId, getString(R.string.UMENG_CHANNEL));
        UpdateAppUtils.init(instance);
        YKFUtils.init(this);
    }


}
