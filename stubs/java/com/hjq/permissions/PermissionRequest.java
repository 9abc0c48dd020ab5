// Stand-in for XXPermissions' request machinery (not served): asks for the permissions through the activity-result
// API (all-files access through its Settings page on Android 11+, the rest through the runtime request) and reports
// the outcome to the callback.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class PermissionRequest {

    private static final AtomicInteger sNextKey = new AtomicInteger();

    private PermissionRequest() {
    }

    static void start(Activity activity, List<String> permissions, OnPermissionCallback callback) {
        ActivityResultRegistry registry = ((ComponentActivity) activity).getActivityResultRegistry();
        boolean manageStorage = false;
        List<String> runtime = new ArrayList<>();
        for (String permission : permissions) {
            if (!Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                runtime.add(permission);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                manageStorage = !XXPermissions.isGranted(activity, permission);
            } else {
                runtime.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        Runnable requestRuntime = () -> {
            List<String> missing = new ArrayList<>();
            for (String permission : runtime) {
                if (!XXPermissions.isGranted(activity, permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                finish(activity, permissions, callback);
            } else {
                launch(registry, new ActivityResultContracts.RequestMultiplePermissions(),
                        missing.toArray(new String[0]), result -> finish(activity, permissions, callback));
            }
        };
        if (manageStorage) {
            // 所有文件访问权限只能在设置页中打开，返回后再检查
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            launch(registry, new ActivityResultContracts.StartActivityForResult(), intent,
                    result -> requestRuntime.run());
        } else {
            requestRuntime.run();
        }
    }

    private static void finish(Activity activity, List<String> permissions, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (XXPermissions.isGranted(activity, permission)) {
                granted.add(permission);
            }
        }
        callback.onResult(granted, granted.size() == permissions.size());
    }

    /**
     * 注册一次性的结果回调并发起，收到结果后注销
     */
    @SuppressWarnings("unchecked")
    private static <I, O> void launch(ActivityResultRegistry registry, ActivityResultContract<I, O> contract,
                                      I input, ActivityResultCallback<O> then) {
        ActivityResultLauncher<I>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = registry.register("XXPermissions#" + sNextKey.getAndIncrement(), contract, result -> {
            launcher[0].unregister();
            then.onActivityResult(result);
        });
        launcher[0].launch(input);
    }
}
