/*
 * Shows a live back-camera preview with tap-to-focus, takes one JPEG still, and lets the user
 * retake or confirm it; a confirmed photo is written to a file on a worker thread, decoded and
 * saved again through BitmapUtils2.saveJpeg, and the saved path is returned to the caller as the
 * "Path" result extra. The camera is opened from onPostInit and onResume when CAMERA permission is
 * held and is released in onPause. The screen switches between two states: live preview with the
 * shutter shown, and a frozen capture with cancel and confirm shown. takePhoto's callback enters
 * the frozen state and restorePreview leaves it. imageData is only filled by that callback, so
 * saving depends on a photo having been taken first.
 */
package com.lanlavo.autograph.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import app.core.net.widget.BitmapUtils2
import app.core.net.widget.getClickTime
import app.core.net.widget.setClickTime
import app.permission.request.PermissionRequester
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.lanlavo.autograph.App
import com.lanlavo.autograph.R
import com.lanlavo.autograph.ad.AdActivity
import com.lanlavo.autograph.entity.RefreshMainEvent
import com.lanlavo.autograph.view.camera.BitmapUtils
import com.lanlavo.autograph.view.camera.CameraPreview
import com.lanlavo.autograph.view.camera.OverCameraView
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

/**
 * Screen that takes one document photo and returns its saved path to the activity that started it.
 */
class DocScanActivity : AdActivity() {
    /**
     * Main-thread handler used only for the 3-second focus timeout posted from the overlay's touch
     * listener.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True from a shutter press until restorePreview or onPause; while set, focus taps are
     * ignored.
     */
    private var isCapturing = false
    private var camera: Camera? = null
    /**
     * Read by sureTakePhoto; reading it before any capture callback would throw
     * UninitializedPropertyAccessException, which is why the confirm button only appears inside
     * that callback.
     */
    private lateinit var imageData: ByteArray
    /**
     * Replaced on every accepted focus tap; the timeout and the autofocus callback race, and
     * whichever runs first clears the focus state.
     */
    private lateinit var focusResetTask: Runnable
    private lateinit var overCameraView: OverCameraView
    /**
     * The success flag is ignored: focus state is cleared either way, so the next tap is accepted,
     * and the pending timeout is cancelled.
     */
    private val autoFocusCallback = Camera.AutoFocusCallback { _, _ ->
        run {
            overCameraView.isFoucuing = false
            overCameraView.disDrawTouchFocusRect()
            handler.removeCallbacks(focusResetTask)
        }
    }

    override fun getLayoutId(): Int = R.layout.act_doc_scan

    override fun isImmersiveEnabled(): Boolean = false

    /**
     * Returns to the live state; used by the cancel button and by both failure paths of
     * sureTakePhoto.
     */
    private fun restorePreview() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_take_photo).visibility = View.VISIBLE
        findViewById<QMUIAlphaImageButton>(R.id.qib_cancel).visibility = View.INVISIBLE
        findViewById<QMUIAlphaImageButton>(R.id.qib_sure).visibility = View.INVISIBLE
        // After onPause the camera is null and the preview is not restarted, though the buttons
        // and isCapturing are still reset.
        camera?.startPreview()
        isCapturing = false
        findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isEnabled = true
    }

    /**
     * Flips the button's selected state first, then derives both the icon and the flash mode from
     * it; for example, unselected becomes selected, and the camera gets FLASH_MODE_TORCH.
     */
    private fun toggleFlash() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected =
            !findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected
        if (findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.drawable.right_ic_flash_open)
        } else {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.drawable.right_ic_flash_default)
        }
        try {
            // With no open camera, parameters is null, so nothing reaches the camera but the
            // button still changes state.
            val parameters = camera?.parameters
            parameters?.flashMode =
                if (findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            camera?.parameters = parameters
        } catch (e: Exception) {
            Toast.makeText(this, "该设备不支持闪光灯！", Toast.LENGTH_SHORT).show()
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected = false
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.drawable.right_ic_flash_default)
        }
    }

    private fun openCamera() {
        // A camera still held from an earlier open is released first; a second open would fail.
        camera?.release()
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)
        // A new overlay is made on each open, so focus state from an earlier overlay does not
        // carry over.
        overCameraView = OverCameraView(mContext)
        overCameraView.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                // 判断是否在预览
                if (!overCameraView.isFoucuing && !isCapturing) {
                    overCameraView.setTouchFoucusRect(
                        camera,
                        autoFocusCallback,
                        event.x,
                        event.y
                    ) // 聚焦
                    focusResetTask = Runnable {
                        overCameraView.isFoucuing = false;
                        overCameraView.disDrawTouchFocusRect()
                    }
                    // If the autofocus callback never arrives, this clears the focus state after
                    // 3000 ms.
                    handler.postDelayed(focusResetTask, 3000) // 设置3秒后重置对焦状态
                }
            }
            // Returning false leaves the touch unconsumed.
            false
        }
        // Clearing first keeps repeated opens from stacking previews; the overlay is added after
        // the preview so it sits on top and receives touches.
        findViewById<FrameLayout>(R.id.fl_doc_scan).removeAllViews()
        val preview = CameraPreview(mContext, camera)
        findViewById<FrameLayout>(R.id.fl_doc_scan).addView(preview)
        findViewById<FrameLayout>(R.id.fl_doc_scan).addView(overCameraView)
        // A successful open hides the permission prompt that onResume shows when permission is
        // missing.
        findViewById<TextView>(R.id.tvPermissionTips).visibility = View.GONE
    }

    /**
     * Shows a loading dialog, then does all file work off the main thread and reports back through
     * runOnUiThread.
     */
    private fun sureTakePhoto() {
        showDefaultLoadingDialog()
        thread {
            var fos: FileOutputStream? = null
            // The file goes into App's image directory under a generated name.
            val file = File(App.getInstance().imgPath, BitmapUtils2.generateImageFileName())
            try {
                fos = FileOutputStream(file)
                fos.write(imageData)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // A failed write goes to the failure branch below instead of saving a partial file.
                runCatching { fos?.close() }
                fos = null
            } finally {
                // fos is non-null only when the write succeeded, so this branch is the success
                // path.
                if (null != fos) {
                    try {
                        fos.close()
                        // The written file is decoded back into a bitmap, passed through
                        // setTakePicktrueOrientation with 0, and handed to saveJpeg with the same
                        // directory and name; the path saveJpeg returns is what the caller
                        // receives.
                        val fixBmp = BitmapUtils.setTakePicktrueOrientation(
                            0, BitmapFactory.decodeFile(
                                file.absolutePath
                            )
                        )
                        val pathName = BitmapUtils2.saveJpeg(
                            mContext,
                            fixBmp, App.getInstance().imgPath,
                            file.name
                        )
                        // The result is set and the activity finished on the UI thread, since this
                        // code runs on the worker thread.
                        runOnUiThread {
                            dismissLoadingDialog()
                            val intent = Intent()
                            intent.putExtra("Path", pathName)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        runOnUiThread {
                            dismissLoadingDialog()
                            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                            restorePreview()
                        }
                    }
                } else {
                    runOnUiThread {
                        dismissLoadingDialog()
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                        restorePreview()
                    }
                }
            }
        }
    }


    private fun takePhoto() {
        // A tap while a picture is being taken is ignored; takePicture would throw.
        if (isCapturing) return
        isCapturing = true
        // Flash is locked while capturing and unlocked only by restorePreview.
        findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isEnabled = false
        // The JPEG callback is the third argument, so data holds JPEG bytes. Preview stops here
        // and stays frozen until cancel or a failed save calls restorePreview.
        camera?.takePicture(null, null, jpegCallback@{ data, _ ->
            findViewById<QMUIAlphaImageButton>(R.id.qib_take_photo).visibility = View.INVISIBLE
            findViewById<QMUIAlphaImageButton>(R.id.qib_cancel).visibility = View.VISIBLE
            findViewById<QMUIAlphaImageButton>(R.id.qib_sure).visibility = View.VISIBLE
            imageData = data
            camera?.stopPreview()
        })
    }

    /**
     * Each listener below drops a click that comes within 200 ms of the last accepted one on that
     * view, unless the view is Checkable; for example, accepted at 1000 ms, a click at 1150 gives
     * 150, not over 200, so it is ignored, while one at 1250 is accepted.
     */
    override fun init() {
        val backButton = findViewById<QMUIAlphaImageButton>(R.id.qib_back)
        backButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - backButton.getClickTime() > 200L || backButton is Checkable) {
                backButton.setClickTime(currentTimeMillis)
                finish()
            }
        }
        //闪光灯按钮
        val flashButton = findViewById<QMUIAlphaImageButton>(R.id.qib_flash)
        flashButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - flashButton.getClickTime() > 200L || flashButton is Checkable) {
                flashButton.setClickTime(currentTimeMillis)
                // Without camera permission no camera is open, so the flash tap does nothing.
                if (XXPermissions.isGranted(mContext, Permission.CAMERA)) {
                    toggleFlash()
                }
            }
        }
        // 拍照按钮
        val takePhotoButton = findViewById<QMUIAlphaImageButton>(R.id.qib_take_photo)
        takePhotoButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - takePhotoButton.getClickTime() > 200L || takePhotoButton is Checkable) {
                takePhotoButton.setClickTime(currentTimeMillis)
                if (XXPermissions.isGranted(mContext, Permission.CAMERA)) {
                    takePhoto()
                }
            }
        }
        // 取消按钮
        val cancelButton = findViewById<QMUIAlphaImageButton>(R.id.qib_cancel)
        cancelButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - cancelButton.getClickTime() > 200L || cancelButton is Checkable) {
                cancelButton.setClickTime(currentTimeMillis)
                if (XXPermissions.isGranted(mContext, Permission.CAMERA)) {
                    restorePreview()
                }
            }
        }
        // 确认按钮
        val sureButton = findViewById<QMUIAlphaImageButton>(R.id.qib_sure)
        sureButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - sureButton.getClickTime() > 200L || sureButton is Checkable) {
                sureButton.setClickTime(currentTimeMillis)
                // Saving requires MANAGE_EXTERNAL_STORAGE; the request goes through
                // PermissionRequester with the explanation shown to the user.
                PermissionRequester.requestPermissions(
                    mActivity,
                    "需要文件管理权限，用于保存拍摄的照片",
                    object : PermissionRequester.PermissionCallback {
                        override fun onGranted() {
                            // The refresh event is posted before the save thread starts, so it
                            // goes out before the file exists.
                            EventBus.getDefault().post(RefreshMainEvent())
                            sureTakePhoto()
                        }

                        // On denial the screen stays frozen on the capture, and the user can
                        // cancel or try again.
                        override fun onDenied() {
                            super.onDenied()
                        }
                    },
                    Permission.MANAGE_EXTERNAL_STORAGE
                )
            }
        }
        val permissionTips = findViewById<TextView>(R.id.tvPermissionTips)
        // The prompt is tappable so the user can grant camera permission without leaving; a grant
        // opens the camera straight away.
        permissionTips.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - permissionTips.getClickTime() > 200L || permissionTips is Checkable) {
                permissionTips.setClickTime(currentTimeMillis)
                PermissionRequester.requestPermissions(
                    this,
                    "用于拍摄照片，实现文档扫描。",
                    object : PermissionRequester.PermissionCallback {
                        override fun onGranted() {
                            openCamera()
                        }

                        override fun onDenied() {
                            super.onDenied()
                        }
                    },
                    Permission.CAMERA
                )
            }
        }
    }

    /**
     * Opens the camera once setup is done; onResume may open it again, and openCamera releases the
     * earlier instance first.
     */
    override fun onPostInit() {
        super.onPostInit()
        if (XXPermissions.isGranted(mContext, Permission.CAMERA)) {
            openCamera()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onResume() {
        super.onResume()
        if (XXPermissions.isGranted(mContext, Permission.CAMERA)) {
            openCamera()
        } else {
            // Without permission the prompt stays visible and no preview is built.
            findViewById<TextView>(R.id.tvPermissionTips).visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        // Released so other apps can use the camera; onResume opens it again. A picture still
        // being taken is lost with it, so the shutter works again after resuming.
        camera?.release()
        // Clearing the field makes later null-checked camera calls skip the released camera.
        camera = null
        isCapturing = false
    }
}
