/*
 * Walks the first launch under Robolectric with native graphics. The privacy dialog on
 * StartActivity is accepted, then LauncherActivity is started and waited on until it opens
 * MainActivity, and each screen is drawn into a PNG under target/screens. A second StartActivity
 * then checks that the acceptance is remembered. The companion's idle and waitForStart are also
 * used by the other test classes.
 */
package com.lanlavo.autograph

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.lanlavo.autograph.activity.LauncherActivity
import com.lanlavo.autograph.activity.MainActivity
import com.lanlavo.autograph.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The app's start: StartActivity → privacy accepted → LauncherActivity → MainActivity, a screenshot of each in target/screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartUpTest {

    @Test
    fun startWalksPrivacyLauncherToMain() {
        // The launcher sends requests before it moves on, so the test backend must be running.
        TestBackend.start()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        idle()
        // Once the looper is idle, the privacy dialog is the latest dialog; its positive button
        // starts the launcher.
        val privacy = ShadowDialog.getLatestDialog() as AlertDialog
        screenshot(start, "1-start")
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val toLauncher = shadowOf(start).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, toLauncher.component!!.className)

        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, toLauncher).setup().get()
        screenshot(launcher, "2-launcher")
        val toMain = waitForStart(launcher)
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        idle()
        screenshot(main, "3-main")

        // Accepting is remembered: the next start goes straight on.
        val again = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        idle()
        // This passes when the latest dialog is still the first privacy dialog or is not showing,
        // so the second start raises no new dialog.
        assertFalse(ShadowDialog.getLatestDialog() !== privacy && ShadowDialog.getLatestDialog()?.isShowing == true)
        assertNotNull(shadowOf(again).nextStartedActivity)
    }

    companion object {
        /**
         * Runs the tasks already due on the main looper without moving its clock forward.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Runs the main looper (and its delayed tasks) until the activity starts another one. */
        fun waitForStart(activity: Activity, seconds: Int = 15): Intent {
            // nextStartedActivity consumes the intent it returns, so each start is seen only once.
            // Each round moves the looper 100 ms and sleeps 50 ms of real time, and after the
            // given number of seconds of wall-clock time it throws an AssertionError.
            val end = System.currentTimeMillis() + seconds * 1000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
                shadowOf(activity).nextStartedActivity?.let { return it }
                Thread.sleep(50)
            }
            throw AssertionError("nothing started from " + activity.javaClass.simpleName)
        }

        fun screenshot(activity: Activity, name: String) {
            val view = activity.window.decorView.rootView
            // createBitmap rejects a width or height of zero, so a view that was never laid out
            // still gets a 1x1 bitmap.
            val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The folder is relative to the working directory and is created if missing. Each name
            // overwrites the PNG of the same name from an earlier run.
            File("target/screens").mkdirs()
            File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
