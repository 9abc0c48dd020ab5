/*
 * Shows an image loaded from the path passed when the screen is started, and lets the user crop
 * it, rotate it, run the grayscale, black-and-white, nostalgia or brightness operations of
 * AdjustDocView on it, and then send the resulting file path on to SignActivity. The mode field
 * records which editing panel is open; the back button and the top-bar confirm button both branch
 * on it, either closing that panel or leaving the screen. Panels are swapped by sliding the bottom
 * function bar out and the panel's own controls in, with visibility changes done inside the
 * animation callbacks. Each confirm writes a JPEG to the app's temp cache directory on a worker
 * thread, points mPath at it and reloads every image view from that file.
 */
package com.lanlavo.autograph.activity

import app.core.net.widget.BitmapUtils2
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.lanlavo.autograph.App
import com.lanlavo.autograph.R
import com.lanlavo.autograph.ad.AdActivity
import com.lanlavo.autograph.view.AdjustDocView
import kotlin.concurrent.thread
import me.pqpo.smartcropperlib.view.CropImageView
import org.jetbrains.anko.startActivity

class EditActivity : AdActivity() {

    companion object {
        /**
         * A null context silently skips the launch; the path travels under the "Path" extra, which
         * is the key init reads back.
         */
        fun start(context: Context?, path: String) {
            context?.startActivity<EditActivity>("Path" to path)
        }
    }

    //文件路径
    private lateinit var mPath: String

    //编辑模式
    var modeNone = 0//无模式
    val modeCrop = 1//裁剪模式
    val modeAdjust = 2//调整模式
    val modeAdjustLight = 3//亮度调整模式
    /**
     * Each show method sets mode before its slide animation starts, so a back or confirm press
     * during the 200 ms slide already goes to the new panel.
     */
    var mode = modeNone

    override fun getLayoutId(): Int {
        return R.layout.activity_edit
    }

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("编辑")
        topBar.addLeftBackImageButton().setOnClickListener { onBack() }
        val button = topBar.addRightImageButton(R.mipmap.ic_edit_complete, R.id.topbar_right_change_button)
        button.scaleType = ImageView.ScaleType.CENTER_INSIDE
        button.setOnClickListener { confirmEdit() }
        //加载图片
        mPath = intent.getStringExtra("Path") ?: ""
        if (mPath.isEmpty()) {
            finish()
            return
        }
        showDefaultLoadingDialog()
        // Decoding runs off the main thread; decodeFile yields null for an unreadable file, and
        // showBitmap then leaves the views empty.
        thread {
            val bitmap = BitmapFactory.decodeFile(mPath)
            runOnUiThread {
                dismissLoadingDialog()
                showBitmap(bitmap)
            }
        }
        //功能按钮单击
        findViewById<QMUIAlphaImageButton>(R.id.qib_crop).setOnClickListener { showCropView() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_rotate).setOnClickListener { rotateImage() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_adjust).setOnClickListener { showAdjustView() }
        findViewById<QMUIAlphaImageButton>(R.id.qib_gray).setOnClickListener {
            findViewById<AdjustDocView>(R.id.adjust_doc_view1).toGray()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_black_white).setOnClickListener {
            findViewById<AdjustDocView>(R.id.adjust_doc_view1).toBlackWhite()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_filter).setOnClickListener {
            findViewById<AdjustDocView>(R.id.adjust_doc_view1).toNostalgia()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_adjust_light).setOnClickListener { showAdjustLightView() }
        // The label follows every progress step, but the image is only re-rendered when the finger
        // lifts, so a drag triggers one brightness change rather than one per step.
        findViewById<SeekBar>(R.id.sb_brightness).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tv_brightness).text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                findViewById<AdjustDocView>(R.id.adjust_doc_view2).setBrightness(
                    findViewById<SeekBar>(R.id.sb_brightness).progress.toFloat()
                )
            }
        })
    }

    //显示图片
    private fun showBitmap(srcBitmap: Bitmap?) {
        // A null bitmap returns early, so a failed decode keeps whatever the views showed before.
        srcBitmap ?: return
        // All four views get the same bitmap, so every panel starts from the most recently saved
        // result.
        findViewById<ImageView>(R.id.iv_img).setImageBitmap(srcBitmap)
        findViewById<CropImageView>(R.id.crop_image_view).setImageToCrop(srcBitmap)
        findViewById<AdjustDocView>(R.id.adjust_doc_view1).setImageBitmap(srcBitmap)
        findViewById<AdjustDocView>(R.id.adjust_doc_view2).setImageBitmap(srcBitmap)
    }

    /**
     * Inside a panel, back closes only that panel and returns to the function bar; the screen
     * itself closes only when no panel is open.
     */
    override fun onBack() {
        when (mode) {
            modeCrop -> exitCropMode()
            modeAdjust -> exitAdjustMode()
            modeAdjustLight -> exitAdjustLightMode()
            else -> super.onBack()
        }
    }

    //旋转图片
    private fun rotateImage() {
        // The turn is applied only to the crop view's bitmap; mPath and the other views keep the
        // old image until confirmCrop saves the cropped output.
        showDefaultLoadingDialog()
        thread {
            val matrix = Matrix()
            matrix.setRotate(90f)
            val bitmap = findViewById<CropImageView>(R.id.crop_image_view).bitmap
            // A 90° turn swaps the sides, so an 800x600 bitmap becomes 600x800; the final true
            // turns on filtering while resampling.
            // Null when the image could not be decoded; there is then nothing to turn.
            val newBitmap =
                bitmap?.let { Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true) }
            runOnUiThread {
                dismissLoadingDialog()
                newBitmap?.let { findViewById<CropImageView>(R.id.crop_image_view).setImageToCrop(it) }
            }
        }
    }

    /**
     * Outside any panel the confirm button hands on mPath, which after any confirmed edit is the
     * latest cache JPEG rather than the original file.
     */
    private fun confirmEdit() {
        if (mode == modeCrop) {
            confirmCrop()
        } else if (mode == modeAdjust) {
            confirmAdjust()
        } else if (mode == modeAdjustLight) {
            confirmAdjustLight()
        } else {
            SignActivity.start(mContext, mPath)
            finish()
        }
    }

    //显示裁剪界面
    private fun showCropView() {
        // The rotate button and the crop view belong to this panel, so rotating is only reachable
        // while cropping.
        mode = modeCrop
        switchViews({
            findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("裁剪")
            findViewById<QMUIAlphaImageButton>(R.id.qib_rotate).visibility = View.INVISIBLE
            findViewById<CropImageView>(R.id.crop_image_view).visibility = View.VISIBLE
        }, {
            // Runs when the function bar has finished sliding out, so the rotate button rises in
            // only after the bar has gone.
            QMUIViewHelper.slideIn(
                findViewById<QMUIAlphaImageButton>(R.id.qib_rotate),
                200,
                null,
                true,
                QMUIDirection.BOTTOM_TO_TOP
            )
        })
    }

    //退出裁剪模式
    private fun exitCropMode() {
        // Mirrors showCropView: at the start of the slide-out the title and plain image come back
        // and the crop view hides; the function bar returns only when the slide ends.
        mode = modeNone
        QMUIViewHelper.slideOut(findViewById<QMUIAlphaImageButton>(R.id.qib_rotate), 200, object :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                resetEditView()
                findViewById<CropImageView>(R.id.crop_image_view).visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
                showFunBar()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        }, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    //显示调整界面
    private fun showAdjustView() {
        // Same sequence as showCropView, with ll_adjust as the panel controls and adjust_doc_view1
        // as the working view.
        mode = modeAdjust
        switchViews({
            findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("调整")
            findViewById<LinearLayout>(R.id.ll_adjust).visibility = View.INVISIBLE
            findViewById<AdjustDocView>(R.id.adjust_doc_view1).visibility = View.VISIBLE
        }, {
            QMUIViewHelper.slideIn(
                findViewById<LinearLayout>(R.id.ll_adjust),
                200,
                null,
                true,
                QMUIDirection.BOTTOM_TO_TOP
            )
        })
    }

    //退出调整模式
    private fun exitAdjustMode() {
        // Same sequence as exitCropMode, for the filter panel and adjust_doc_view1.
        mode = modeNone
        QMUIViewHelper.slideOut(findViewById<LinearLayout>(R.id.ll_adjust), 200, object :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                resetEditView()
                findViewById<AdjustDocView>(R.id.adjust_doc_view1).visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
                showFunBar()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        }, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    //显示亮度调整界面
    private fun showAdjustLightView() {
        // Same sequence again, with the brightness slider row and adjust_doc_view2 as the working
        // view.
        mode = modeAdjustLight
        switchViews({
            findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("亮度调整")
            findViewById<LinearLayout>(R.id.ll_adjust_light).visibility = View.INVISIBLE
            findViewById<AdjustDocView>(R.id.adjust_doc_view2).visibility = View.VISIBLE
        }, {
            QMUIViewHelper.slideIn(
                findViewById<LinearLayout>(R.id.ll_adjust_light),
                200,
                null,
                true,
                QMUIDirection.BOTTOM_TO_TOP
            )
        })
    }

    //退出亮度调整模式
    private fun exitAdjustLightMode() {
        // Same sequence as exitCropMode, for the brightness panel and adjust_doc_view2.
        mode = modeNone
        QMUIViewHelper.slideOut(findViewById<LinearLayout>(R.id.ll_adjust_light), 200, object :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                resetEditView()
                findViewById<AdjustDocView>(R.id.adjust_doc_view2).visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
                showFunBar()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        }, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    //确认裁剪的结果
    private fun confirmCrop() {
        // The cropped bitmap is written as a new JPEG and mPath is switched to it, so later edits
        // and SignActivity work on the cropped file.
        showLoadingDialog("")
        thread {
            mPath = BitmapUtils2.saveJpegToDir(
                mContext, findViewById<CropImageView>(R.id.crop_image_view).crop(),
                App.getInstance().cacheTempPath
            )
            // Reading the saved file back makes all four views show exactly what was written, not
            // the in-memory crop.
            val bitmap = BitmapFactory.decodeFile(mPath)
            runOnUiThread {
                dismissLoadingDialog()
                showBitmap(bitmap)
                exitCropMode()
            }
        }
    }

    //确认滤镜的结果
    private fun confirmAdjust() {
        // A type of 0 is treated as nothing chosen: the panel closes without writing a file or
        // changing mPath.
        if (findViewById<AdjustDocView>(R.id.adjust_doc_view1).type == 0) {
            exitAdjustMode()
            return
        }
        showDefaultLoadingDialog()
        thread {
            var newBitmap: Bitmap? = null
            // When this is null, no file is written, mPath stays the same and showBitmap(null)
            // changes nothing, but the panel still closes.
            val adjustBitmap = findViewById<AdjustDocView>(R.id.adjust_doc_view1).adjustBitmap
            if (adjustBitmap != null) {
                mPath = BitmapUtils2.saveJpegToDir(
                    mContext,
                    adjustBitmap,
                    App.getInstance().cacheTempPath
                )
                newBitmap = BitmapFactory.decodeFile(mPath)
                // Recycled only after it has been written and decoded again; the views receive the
                // decoded copy, never this bitmap.
                adjustBitmap.recycle()
            }
            runOnUiThread {
                dismissLoadingDialog()
                // Setting the type back means that reopening the panel and confirming without a
                // new choice takes the early exit above.
                findViewById<AdjustDocView>(R.id.adjust_doc_view1).setTypeNone()
                showBitmap(newBitmap)
                exitAdjustMode()
            }
        }
    }

    //确定亮度调整的结果
    private fun confirmAdjustLight() {
        if (findViewById<AdjustDocView>(R.id.adjust_doc_view2).type == 0) {
            exitAdjustLightMode()
            return
        }
        showDefaultLoadingDialog()
        thread {
            var newBitmap: Bitmap? = null
            // Same save-and-reload flow as confirmAdjust, using the brightness view's output.
            val adjustBitmap = findViewById<AdjustDocView>(R.id.adjust_doc_view2).adjustBitmap
            if (adjustBitmap != null) {
                mPath = BitmapUtils2.saveJpegToDir(
                    mContext,
                    adjustBitmap,
                    App.getInstance().cacheTempPath
                )
                newBitmap = BitmapFactory.decodeFile(mPath)
                adjustBitmap.recycle()
            }
            runOnUiThread {
                dismissLoadingDialog()
                findViewById<AdjustDocView>(R.id.adjust_doc_view2).setTypeNone()
                // Setting progress in code calls onProgressChanged, so the label shows 0, but not
                // onStopTrackingTouch, so no new brightness is applied.
                findViewById<SeekBar>(R.id.sb_brightness).progress = 0
                showBitmap(newBitmap)
                exitAdjustLightMode()
            }
        }
    }

    //恢复编辑界面标题并显示原图
    private fun resetEditView() {
        // ll_fun is hidden here, at the start of an exit animation, so that showFunBar's slide-in
        // starts from a hidden bar.
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("编辑")
        findViewById<LinearLayout>(R.id.ll_fun).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_img).visibility = View.VISIBLE
    }

    /**
     * Called from the end callback of each exit animation, after the panel controls have slid
     * away.
     */
    private fun showFunBar() {
        QMUIViewHelper.slideIn(
            findViewById<LinearLayout>(R.id.ll_fun),
            200,
            null,
            true,
            QMUIDirection.BOTTOM_TO_TOP
        )
    }

    //收起功能栏，动画开始时执行hideFirstView，结束时执行showSecondView
    private fun switchViews(
        hideFirstView: () -> Unit = {},
        showSecondView: () -> Unit = {}
    ) {
        // The plain image and the hideFirstView work happen as the bar starts sliding down;
        // showSecondView runs only after the 200 ms slide ends, so the bar and the panel never
        // animate together.
        QMUIViewHelper.slideOut(findViewById<LinearLayout>(R.id.ll_fun), 200, object :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                findViewById<ImageView>(R.id.iv_img).visibility = View.INVISIBLE
                hideFirstView()
            }

            override fun onAnimationEnd(animation: Animation?) {
                showSecondView()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        }, true, QMUIDirection.TOP_TO_BOTTOM)
    }

}
