/*
 * Exercises the signing screens with native graphics, so bitmaps are really decoded and drawn and
 * pixel colours can be asserted. The edit screen crops, rotates, filters and brightens an imported
 * JPEG, then passes the result on to the sign screen. The sign screen draws strokes and inserts a
 * saved signature before writing the picture out. The library lists, previews and deletes
 * signatures stored with LitePal, and the write screen saves a pad drawing. Test images come from
 * jpeg(), which draws on a Canvas and saves a temp file. The companion's helpers run the main
 * looper, dispatch drags and compare colours with a tolerance that allows for JPEG loss.
 */
package com.lanlavo.autograph

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.lanlavo.autograph.AccountTest.Companion.find
import com.lanlavo.autograph.activity.EditActivity
import com.lanlavo.autograph.activity.SignActivity
import com.lanlavo.autograph.activity.SignLibActivity
import com.lanlavo.autograph.activity.SignPerviewActivity
import com.lanlavo.autograph.activity.SignWriteActivity
import com.lanlavo.autograph.entity.RefreshMainEvent
import com.lanlavo.autograph.entity.SignModel
import com.lanlavo.autograph.view.AdjustDocView
import com.lanlavo.autograph.view.CustomDoodleView
import me.pqpo.smartcropperlib.view.CropImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** 导入后的编辑、签名、签名库、写签名和预览（issue 5 的 5-9） */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignTest {
    /**
     * The application, cast to App, is used to read its cache-temp and picture directories.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Counts the RefreshMainEvent posts received while this test object is registered on EventBus.
     */
    private var refreshed = 0

    /**
     * EventBus calls this for each posted RefreshMainEvent, but only between the register and
     * unregister calls in the save test.
     */
    @Subscribe
    fun onRefresh(e: RefreshMainEvent) { refreshed++ }

    @Test
    fun editCropsRotatesFiltersBrightensThenOpensSign() {
        // 黄底，左上象限为红
        val src = jpeg(400, 300) { drawColor(Color.YELLOW); drawRect(0f, 0f, 200f, 150f, paint(RED)) }
        val a = Robolectric.buildActivity(EditActivity::class.java, Intent().putExtra("Path", src.path)).setup().get()
        val crop = a.findViewById<CropImageView>(R.id.crop_image_view)
        // The image is not there yet right after setup, so waitFor keeps running the looper until
        // the crop view holds a bitmap.
        waitFor("image loaded") { crop.bitmap != null }
        val temp = File(app.cacheTempPath)

        // Presses confirm and returns the bitmap written for that step. The temp folder is listed
        // before and after, and single() demands exactly one new .jpg, so a step that writes
        // nothing, or two files, fails here.
        fun confirm(): Bitmap {
            val before = temp.list()!!.toSet()
            a.findViewById<View>(R.id.topbar_right_change_button).performClick()
            waitFor("mode confirmed") { a.mode == a.modeNone }
            settle()
            val saved = temp.listFiles()!!.single { it.name !in before }
            assertTrue(saved.name.endsWith(".jpg"))
            return BitmapFactory.decodeFile(saved.path)
        }

        // 裁剪：右下角拖到图片中心，留下红色的左上象限
        click(a, R.id.qib_crop)
        // Maps source-image pixels to view coordinates. preScale goes from the 400x300 source to
        // the drawable's intrinsic size, imageMatrix places the drawable, and postTranslate adds
        // the view's padding.
        val m = Matrix(crop.imageMatrix).apply {
            preScale(crop.drawable.intrinsicWidth / 400f, crop.drawable.intrinsicHeight / 300f)
            postTranslate(crop.paddingLeft.toFloat(), crop.paddingTop.toFloat())
        }
        // The bottom-right corner (400,300) and the centre (200,150) are mapped to view
        // coordinates, so the drag shrinks the crop frame to the top-left quadrant.
        val p = floatArrayOf(400f, 300f, 200f, 150f).also { m.mapPoints(it) }
        drag(crop, p[0], p[1], p[2], p[3])
        val cropped = confirm()
        // The quadrant is 200x150, with a tolerance of 1 for rounding in the mapping. (185,135),
        // near its far corner, must still be red.
        assertEquals(200f, cropped.width.toFloat(), 1f)
        assertEquals(150f, cropped.height.toFloat(), 1f)
        near(RED, cropped.getPixel(10, 10))
        near(RED, cropped.getPixel(185, 135))

        click(a, R.id.qib_crop)
        click(a, R.id.qib_rotate)
        // The crop view's bitmap turns first; after confirming, the 200x150 image comes back as
        // 150x200.
        waitFor("rotated") { crop.bitmap.height > crop.bitmap.width }
        val rotated = confirm()
        assertEquals(listOf(cropped.height, cropped.width), listOf(rotated.width, rotated.height))

        click(a, R.id.qib_adjust)
        click(a, R.id.qib_gray)
        // Pixel (75,100) is the centre of the rotated 150x200 image and was red. 78 is the gray
        // that RED gives here, within 8 to allow for JPEG loss.
        near(Color.rgb(78, 78, 78), confirm().getPixel(75, 100), 8)

        click(a, R.id.qib_adjust_light)
        val bar = a.findViewById<SeekBar>(R.id.sb_brightness)
        bar.progress = 50
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        val bright = confirm()
        // Progress 50 lifts the gray by 50, so 78 + 50 = 128. onStopTrackingTouch is called by
        // hand because setting progress from code does not fire it.
        near(Color.rgb(128, 128, 128), bright.getPixel(75, 100), 8)

        // 返回键：编辑模式中只退出该模式，页面仍在；没有模式时关闭页面
        for (mode in listOf(R.id.qib_crop, R.id.qib_adjust, R.id.qib_adjust_light)) {
            click(a, mode)
            a.onBackPressed()
            assertEquals(listOf(a.modeNone, false), listOf(a.mode, a.isFinishing))
            // settle runs the work posted on leaving the mode before the next mode button is
            // pressed.
            settle()
        }
        // A fresh edit screen with no mode open closes on back.
        Robolectric.buildActivity(EditActivity::class.java, Intent().putExtra("Path", src.path)).setup().get()
            .apply { onBackPressed(); assertTrue(isFinishing) }

        a.findViewById<View>(R.id.topbar_right_change_button).performClick()
        // With no mode open, confirm moves on to SignActivity and passes in the Path extra the
        // file saved by the last step.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SignActivity::class.java.name, next.component!!.className)
        val passed = BitmapFactory.decodeFile(next.getStringExtra("Path"))
        // sameAs compares pixels, so the image passed on is exactly the brightened file. That file
        // lies in the temp folder, and the edit screen has finished.
        assertTrue(passed.sameAs(bright))
        assertTrue(File(next.getStringExtra("Path")!!).parent == temp.path && a.isFinishing)
    }

    @Test
    fun signDrawsInsertsLibrarySignatureAndSavesToPictures() {
        // One 80x40 blue signature is saved up front, so the library has an entry to pick.
        SignModel.save(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        val src = jpeg(400, 300) { drawColor(Color.WHITE) }
        val s = Robolectric.buildActivity(SignActivity::class.java, Intent().putExtra("Path", src.path)).setup().get()
        val fl = s.findViewById<ViewGroup>(R.id.fl_sign)
        // The doodle view is added to fl_sign after loading, and it must be laid out before its
        // size and scale can be used.
        waitFor("doodle ready") { fl.childCount == 1 && fl.getChildAt(0).width > 0 }
        val dv = fl.getChildAt(0) as CustomDoodleView

        // 画笔模式，选红色预设（位置 0 是“自定义颜色”）
        click(s, R.id.qib_sign)
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.cl_sign).visibility)
        s.findViewById<RecyclerView>(R.id.recycler_color).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        // The image, centerWidth x centerHeight, sits centred in the doodle view, scaled by
        // allScale. Image point (x,y) is therefore at (x*k + offX, y*k + offY), so this drag draws
        // along image row 60 from x=40 to x=360.
        val offX = (dv.width - dv.centerWidth) / 2f
        val offY = (dv.height - dv.centerHeight) / 2f
        val k = dv.allScale
        drag(dv, 40 * k + offX, 60 * k + offY, 360 * k + offX, 60 * k + offY)
        assertEquals(1, dv.itemCount)

        // 签名库（Type 1）选中一条，签名页插入它
        click(s, R.id.qib_sign_lib)
        val forLib = shadowOf(s).nextStartedActivityForResult
        val lib = Robolectric.buildActivity(SignLibActivity::class.java, forLib.intent).setup().get()
        settle()
        // Position 1 holds the first saved signature. The first adapter position is not a
        // signature row, as the row(pos + 1) helper in the library test also shows.
        lib.findViewById<RecyclerView>(R.id.recycler_sign_lib).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(lib.isFinishing)
        // Robolectric does not deliver results between separately built activities, so the
        // library's result code and intent are handed to the sign screen by hand.
        shadowOf(s).receiveResult(forLib.intent, shadowOf(lib).resultCode, shadowOf(lib).resultIntent)
        settle()
        // There are two items now: the red stroke and the inserted signature.
        assertEquals(2, dv.itemCount)
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.qib_delete).visibility)

        val pics = File(app.imgPath)
        val before = pics.list()!!.toSet()
        // The default EventBus is shared by the whole process. Unregistering in finally stops this
        // object from getting events after the test, even when the wait fails.
        EventBus.getDefault().register(this)
        try {
            s.findViewById<View>(R.id.topbar_right_button).performClick()
            waitFor("saved and closed") { s.isFinishing }
        } finally { EventBus.getDefault().unregister(this) }
        assertEquals(1, refreshed)
        val out = BitmapFactory.decodeFile(pics.listFiles()!!.single { it.name !in before }.path)
        // The saved picture keeps the source's 400x300 size. (300,60) lies on the red stroke, the
        // blue signature covers (200,150) at the centre, and (50,250) is untouched white.
        assertEquals(400 to 300, out.width to out.height)
        near(Color.RED, out.getPixel(300, 60))
        near(Color.BLUE, out.getPixel(200, 150))
        near(Color.WHITE, out.getPixel(50, 250))
    }

    @Test
    fun signLibListsNewestFirstPreviewsAndDeletesAfterAsking() {
        SignModel.save(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        SignModel.save(Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) })
        val ids = LitePal.findAll(SignModel::class.java).map { it.id }.sorted()
        val l = Robolectric.buildActivity(SignLibActivity::class.java).setup().get()
        settle()
        val rv = l.findViewById<RecyclerView>(R.id.recycler_sign_lib)
        val adapter = rv.adapter as SignLibActivity.SignAdapter
        // The adapter lists ids in reverse order, so the green 50x20 signature, saved last, is row
        // 0.
        assertEquals(ids.reversed(), adapter.data.map { it.id })
        // Adapter position 0 is not a signature row, so data index pos sits at adapter position
        // pos + 1.
        fun row(pos: Int) = rv.findViewHolderForAdapterPosition(pos + 1)!!.itemView
        val rowImage = row(0).findViewById<ImageView>(R.id.ivPreview).drawable as BitmapDrawable
        // The row shows the stored bitmap at its own 50x20 size.
        assertEquals(50 to 20, rowImage.bitmap.width to rowImage.bitmap.height)

        // 点一行显示按钮；“预览”把签名交给预览页
        row(0).performClick()
        settle()
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.ivDelete).visibility)
        row(0).findViewById<View>(R.id.ivWrite).performClick()
        val toPreview = shadowOf(l).nextStartedActivity
        val preview = Robolectric.buildActivity(SignPerviewActivity::class.java, toPreview).setup().get()
        val shown = preview.findViewById<ImageView>(R.id.photo_view).drawable as BitmapDrawable
        assertEquals(50 to 20, shown.bitmap.width to shown.bitmap.height)

        // 删除先询问，确定后行和记录都没了
        row(0).findViewById<View>(R.id.ivDelete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(find(dialog.window!!.decorView, "确定删除此签名？"))
        // The record stays in the database until the dialog is confirmed.
        assertNotNull(LitePal.find(SignModel::class.java, ids[1]))
        find(dialog.window!!.decorView, "确定")!!.performClick()
        settle()
        // After confirming, only the older red signature, ids[0], remains in the adapter and in
        // LitePal.
        assertEquals(listOf(ids[0]), adapter.data.map { it.id })
        assertNull(LitePal.find(SignModel::class.java, ids[1]))
        assertEquals(1, LitePal.findAll(SignModel::class.java).size)
    }

    @Test
    fun signWriteRefusesEmptyPadThenSavesSignatureRoundTrip() {
        val w = Robolectric.buildActivity(SignWriteActivity::class.java).setup().get()
        settle()
        click(w, R.id.qtv_complete)
        // Completing an empty pad shows a dialog and writes nothing.
        assertNotNull(find(ShadowDialog.getLatestDialog().window!!.decorView, "您还没有签名"))
        assertTrue(LitePal.findAll(SignModel::class.java).isEmpty())

        val pad = w.findViewById<com.lanlavo.autograph.view.PaintView>(R.id.paint_view)
        val hint = w.findViewById<View>(R.id.tv_sign_writ)
        drag(pad, 30f, 40f, 200f, 120f)
        // The hint hides once a stroke is drawn, and it shows again when clear empties the pad.
        assertEquals(View.INVISIBLE, hint.visibility)
        click(w, R.id.qtv_clear)
        assertTrue(pad.isEmpty && hint.visibility == View.VISIBLE)
        drag(pad, 30f, 40f, 200f, 120f)
        click(w, R.id.qtv_complete)
        waitFor("saved") { w.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(w).resultCode)

        // 存下的签名取回来与签名板导出的图一致
        val saved = LitePal.find(SignModel::class.java, LitePal.findAll(SignModel::class.java).single().id)
        // getBitmap(0.8f) is the pad image at 80% scale. sameAs needs identical pixels, so this
        // passes only if loading the saved signature gives back exactly this bitmap.
        val expected = pad.getBitmap(0.8f)
        val back = saved.loadBitmap()!!
        assertEquals(expected.width to expected.height, back.width to back.height)
        assertTrue(back.sameAs(expected))

        // 转屏后重建的取色对话框没有回调：确定只关掉它
        val c = Robolectric.buildActivity(SignWriteActivity::class.java).setup()
        click(c.get(), R.id.qtv_color)
        // recreate destroys and rebuilds the activity, and the FragmentManager brings the colour
        // dialog back under its "PAINT_COLOR" tag.
        c.recreate()
        settle()
        val picker = c.get().supportFragmentManager.findFragmentByTag("PAINT_COLOR") as androidx.fragment.app.DialogFragment
        picker.requireView().findViewById<View>(R.id.ib_sure).performClick()
        settle()
        assertNull(c.get().supportFragmentManager.findFragmentByTag("PAINT_COLOR"))
    }

    @Test
    fun previewShowsImageFromPath() {
        val src = jpeg(120, 80) { drawColor(Color.BLUE) }
        // Passing null to cachePendingBitmap before building the screen leaves the Path extra as
        // the only source of the image.
        SignPerviewActivity.cachePendingBitmap(null)
        val p = Robolectric.buildActivity(SignPerviewActivity::class.java, Intent().putExtra("Path", src.path)).setup().get()
        val iv = p.findViewById<ImageView>(R.id.photo_view)
        waitFor("image shown") { iv.drawable != null }
        // The drawable keeps the source's size, 120x80.
        assertEquals(120 to 80, iv.drawable.intrinsicWidth to iv.drawable.intrinsicHeight)
    }

    /** 没有图片的编辑、签名和预览页直接关闭 */
    @Test
    fun screensWithoutImageClose() {
        SignPerviewActivity.cachePendingBitmap(null)
        // Each screen is built without a Path extra and must already be finishing once setup
        // returns.
        for (c in listOf(EditActivity::class.java, SignActivity::class.java, SignPerviewActivity::class.java)) {
            assertTrue(c.simpleName, Robolectric.buildActivity(c).setup().get().isFinishing)
        }
    }

    /** 滤镜矩阵作用在已知像素 (100,150,200) 上；每次换滤镜都从原图算起 */
    @Test
    fun filterMatricesOnKnownPixel() {
        // A 2x2 bitmap of one colour is used, so every pixel shows the filter's result for
        // (100,150,200).
        val v = AdjustDocView(app)
        v.setImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(100, 150, 200)) })
        v.toGray()
        near(Color.rgb(143, 143, 143), v.adjustBitmap.getPixel(0, 0), 2)
        v.toBlackWhite()
        near(Color.rgb(196, 196, 196), v.adjustBitmap.getPixel(0, 0), 2)
        v.toNostalgia()
        near(Color.rgb(161, 201, 184), v.adjustBitmap.getPixel(0, 0), 2)
        v.setBrightness(80f)
        // Brightness 80 adds 80 to each channel of the original: 100 becomes 180 and 150 becomes
        // 230, while blue is clamped from 280 to 255.
        near(Color.rgb(180, 230, 255), v.adjustBitmap.getPixel(0, 0), 2)
        v.setTypeNone()
        // setTypeNone gives back the original pixel exactly, with no tolerance.
        assertEquals(Color.rgb(100, 150, 200), v.adjustBitmap.getPixel(0, 0))
    }

    private companion object {
        /**
         * The red drawn into test images; near() compares against it with a tolerance.
         */
        val RED = Color.rgb(220, 40, 40)

        fun paint(color: Int) = android.graphics.Paint().apply { this.color = color }

        /**
         * Draws on a w x h ARGB bitmap, writes it as a quality-100 JPEG to a new temp file in the
         * app's cache dir, and returns that file for a Path extra.
         */
        fun jpeg(w: Int, h: Int, draw: Canvas.() -> Unit): File {
            val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { Canvas(it).draw() }
            val f = File.createTempFile("src", ".jpg", RuntimeEnvironment.getApplication().cacheDir)
            f.outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            return f
        }

        /** 跑主线程（含动画和延时任务），直到条件成立 */
        fun waitFor(what: String, cond: () -> Boolean) {
            // The limit is 15 s of wall-clock time. Each round runs 100 ms of looper time and
            // sleeps 10 ms of real time so that work on other threads can finish. The final assert
            // fails with the given text if the condition never held.
            val end = System.currentTimeMillis() + 15_000
            while (!cond() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(10)
            }
            assertTrue(what, cond())
        }

        /**
         * Moves the main looper forward by one second and runs the animations and delayed tasks
         * that fall due within it.
         */
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        fun click(a: Activity, id: Int) {
            a.findViewById<View>(id).performClick()
            settle()
        }

        /**
         * Sends DOWN, then five evenly spaced MOVEs 10 ms apart, then UP at 60 ms. From (30,40) to
         * (200,120), each step moves by (34,16).
         */
        fun drag(v: View, x0: Float, y0: Float, x1: Float, y1: Float) {
            val t = SystemClock.uptimeMillis()
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0))
            for (i in 1..5) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0))
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0))
        }

        fun near(expected: Int, actual: Int, tol: Int = 12) {
            // Only red, green and blue are compared, using the largest difference between
            // channels, against tol (12 by default). Alpha is also masked out of the failure
            // message.
            val d = listOf(Color::red, Color::green, Color::blue).maxOf { Math.abs(it(expected) - it(actual)) }
            assertTrue("expected #%06X got #%06X".format(expected and 0xFFFFFF, actual and 0xFFFFFF), d <= tol)
        }
    }
}
