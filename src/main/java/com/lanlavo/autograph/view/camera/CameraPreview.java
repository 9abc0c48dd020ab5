/*
 * Holds a Camera passed in from outside and starts its preview on this view's surface when the
 * surface is created. It restarts the preview when the surface changes size. Every callback does
 * nothing when the camera is null.
 */
package com.lanlavo.autograph.view.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览：Surface 创建后把相机画面显示在上面
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A null camera or surface leaves the callback with nothing to do.
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        // 尺寸变化后重新开始预览
        mCamera.stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 相机由 Activity 管理
    }

    /**
     * The display orientation is always set to 90 degrees, whatever the device rotation. If
     * setPreviewDisplay throws IOException, the error is only printed and the preview does not
     * start.
     */
    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            // 竖屏显示
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
