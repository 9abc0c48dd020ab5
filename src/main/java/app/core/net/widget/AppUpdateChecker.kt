/*
 * Asks the server whether a newer build exists and, when the answer's code is 200, shows an update
 * dialog built from the returned model. checkUpdate posts the app id, version code and channel,
 * then hands the parsed response to onUpdateResponse. That method reports the code to the caller
 * first and only then opens the dialog.
 */
package app.core.net.widget

import com.lanlavo.autograph.App
import com.lanlavo.autograph.R
import com.lanlavo.autograph.entity.AppUpdateModel
import com.lanlavo.autograph.entity.AppUpdateResp
import dispatch.net.request.Http
import model.UpdateConfig
import update.UpdateAppUtils

object AppUpdateChecker {
    fun checkUpdate(onResult: (Int) -> Unit) {
        val request = Http.post("api/appIsRenew")
        request.addParam("appid", "YOUR_APP_ID")
        request.addParam("versionCode", 243)
        request.addParam("channel", App.getInstance().getString(R.string.app_channel))
        request.asClass(AppUpdateResp::class.java)
            .subscribe {
                onUpdateResponse(onResult, it)
            }
    }

    /**
     * 更新相应处理
     */
    private fun onUpdateResponse(onResult: (Int) -> Unit, info: AppUpdateResp) {
        // The caller gets the code for every response, including ones that show no dialog.
        onResult.invoke(info.code)
        if (info.code == 200) {
            showUpdateDialog(info.obj)
        }
    }

    /**
     * 显示更新弹窗
     */
    fun showUpdateDialog(appUpdateBean: AppUpdateModel?) {
        val config = UpdateConfig()
        // An isRenew of 1 makes the update forced; any other value leaves it optional. The !!
        // throws if the model is null.
        config.force = appUpdateBean!!.isRenew == 1
        config.alwaysShow = true
        val appUpdateUtils = UpdateAppUtils.getInstance()
        appUpdateUtils.apkUrl(appUpdateBean.apkUrl)
        appUpdateUtils.updateTitle("版本更新")
        appUpdateUtils.updateConfig(config)
        appUpdateUtils.updateContent("更新版本：${appUpdateBean.versionName}\n${appUpdateBean.renewContent}")
        appUpdateUtils.update()
    }
}
