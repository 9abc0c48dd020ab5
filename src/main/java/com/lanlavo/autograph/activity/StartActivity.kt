/*
 * Shows a splash screen while the start activity comes up, then runs a privacy check before moving
 * on. The splash stays until a main-thread coroutine clears the first-run flag; that coroutine
 * marks the activity ready and calls checkPrivacy. installSplashScreen runs in initBeforeContent,
 * which must come before init uses mSplashScreen. Accepting, or showPrivacy returning false, leads
 * to goToLauncher; declining finishes the activity.
 */
package com.lanlavo.autograph.activity

import android.content.Intent
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.umeng.commonsdk.UMConfigure
import com.lanlavo.autograph.App
import com.lanlavo.autograph.R
import com.lanlavo.autograph.base.BaseActivity
import com.lanlavo.autograph.view.PrivacyDialog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class StartActivity : BaseActivity() {
    /**
     * True until the launched coroutine runs; while true, the splash stays on screen.
     */
    private val firstRun = AtomicBoolean(true)
    private lateinit var mSplashScreen: SplashScreen
    /**
     * Set inside the coroutine, so onResume repeats the check only after init's first check has
     * been scheduled.
     */
    private var ready: Boolean = false
    private lateinit var mCoroutineScope: CoroutineScope


    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    private fun goToLauncher(){
        UMConfigure.submitPolicyGrantResult(App.getInstance(),true)
        startActivity(Intent(this@StartActivity, LauncherActivity::class.java))
        this@StartActivity.finish()
        // Zero resources turn off the transition animation.
        overridePendingTransition(0, 0)
    }

    fun checkPrivacy(callback: (() -> Unit)? = null) {
        val shown = PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {
            override fun onPositiveClick() {
                // invoke returns Unit, which is never null, so goToLauncher runs only when
                // callback is null.
                callback?.invoke() ?: goToLauncher()
            }

            override fun onNegtiveClick() {
                callback?.invoke()?:this@StartActivity.finish()
            }

        })
        if (!shown) {
            if(callback!=null){
                callback.invoke()
            }else{
                goToLauncher()
            }
        }
    }

    override fun init() {
        mSplashScreen.setKeepOnScreenCondition { firstRun.get() }
        mCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        mCoroutineScope.launch(Dispatchers.Main) {
            ready = true
            firstRun.compareAndSet(true, false)
            checkPrivacy()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops the pending check from running after the activity is destroyed.
        mCoroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (ready) {
            checkPrivacy()
        }
    }

    override fun initBeforeContent() {
        super.initBeforeContent()
        mSplashScreen = installSplashScreen()
    }

}
