/*
 * Shows the list of signature images found under the app's image folder and offers a bottom import
 * sheet (album, document, scan) that leads into the editor. init wires the views, refreshes login
 * and the switch config, and starts the VIP requests. initView sets up the buttons and calls
 * initDocImport, which builds the adapter, the list and the result launchers. loadData refills the
 * list on resume, on page refresh, on RefreshMainEvent and after a permission grant, each time
 * only if all-files storage access is held. The mask view's visibility doubles as the flag that
 * the import sheet is open, which back handling reads.
 */
package com.lanlavo.autograph.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.account.UserManager
import com.common.base.user.dialog.VipCardDialog
import autograph.dialog.ImagePreviewDialog
import com.common.base.util.UserStateUtils
import app.core.net.widget.VipConfigHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import app.permission.request.PermissionRequester
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lanlavo.autograph.App
import com.lanlavo.autograph.R
import com.lanlavo.autograph.ad.AdActivity
import com.lanlavo.autograph.entity.RefreshMainEvent
import com.lanlavo.autograph.loginAndVip.model.VipCardConfigModel
import com.lanlavo.autograph.loginAndVip.model.VipConfigModel
import com.lanlavo.autograph.loginAndVip.ui.VipCenterActivity
import com.lanlavo.autograph.loginAndVip.ui.VipPayActivity
import com.lanlavo.autograph.config.AppFlags
import com.lanlavo.autograph.util.FuncSwitchUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import dispatch.net.request.Http
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose

class MainActivity : AdActivity() {

    /**
     * Inflated once in initDocImport; it holds the permission button that loadData hides, so
     * loadData must not run before this is assigned.
     */
    private lateinit var mEmptyView: View

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out)


        // Runs first because initDocImport may call loadData, which needs mAdapter and mEmptyView
        // already set.
        initView()

        //刷新登陆状态
        UserManager.getInstance().refreshLogin()

        //获取开关
        FuncSwitchUtils.fetchSwitchConfig()

        // For any code other than 200 the VIP card config is requested; loadVipCardConfig itself
        // returns early for VIP users.
        UserStateUtils.onUserChanged {
            if (it != 200) {
                loadVipCardConfig()
            }
        }

        if (UserManager.getInstance().isLoggedIn) {
            // loadVipPrice repeats the login check, so this outer check only saves the call.
            loadVipPrice()
        }

    }

    fun initView(){
        findViewById<QMUIAlphaImageButton>(R.id.qib_sign_lib).setOnClickListener {
            startActivity<SignLibActivity>()
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_doc_import).setOnClickListener(::onDocImportClick)

        findViewById<QMUIAlphaImageButton>(R.id.qib_mine).setOnClickListener(::openMine)

        initDocImport()

    }


    override fun onPageRefresh() {
        super.onPageRefresh()
        // Without permission nothing reloads, and the empty view keeps its permission button.
        if (hasStoragePermission()) {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes the list pick up files saved by other screens while this
        // one was hidden.
        if (hasStoragePermission()) {
            loadData()
        }
    }


    private fun loadVipCardConfig() {
        // VIP users never see the card; the request is tied to this activity's lifecycle, and a
        // response goes to loadVipCardImage.
        if (UserManager.getInstance().isVip) return

        Http.post("api/vip/queryVipCardConfig").run {
            addParam("key", "YOUR_APP_KEY")
            return@run asClass(VipCardConfigModel::class.java)
        }.autoDispose(AndroidLifecycleScopeProvider.from(this)).subscribe(::loadVipCardImage)
    }

    private fun loadVipCardImage(response: VipCardConfigModel) {
        // Both a non-200 code and a null or empty image URL end here with no dialog.
        if (response.code != 200) {
            return
        }
        if (response.obj.imageUrl.isNullOrEmpty()) {
            return
        }

        // The dialog is shown only once Glide delivers the drawable, so an image that fails to
        // load shows nothing.
        Glide.with(mContext).load(response.obj.imageUrl).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {


                VipCardDialog.show(mContext, resource, object : VipCardDialog.Listener {
                    override fun onConfirm() {
                        VipCenterActivity.start(mContext)
                    }
                })
            }

            // Left empty because the drawable is handed to the dialog and not kept by this target.
            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    private fun loadVipPrice() {

        // Guard kept so the method is safe to call from anywhere, since the request sends the user
        // id.
        if (!UserManager.getInstance().isLoggedIn) {
            return
        }

        Http.post("api/queryVipPriceByKey").run {
            addParam("key", "YOUR_APP_KEY")
            addParam("userId", UserManager.getInstance().userId)
            addParam("isNewOld", 1)
            addParam("bullet", "welcome_page")
            return@run asClass(VipConfigModel::class.java)
        }.autoDispose(AndroidLifecycleScopeProvider.from(this)).subscribe { response ->
            if (response.code == 200) {
                // The config is stored for other screens only on code 200; other responses leave
                // the holder as it was.
                VipConfigHolder.vipConfig = response
                // The pay screen opens only when the flag is on and the user is not VIP.
                if (AppFlags.showVipDialog && !UserManager.getInstance().isVip) startActivity<VipPayActivity>()
            }
        }

    }

    //*******************************文档导入弹窗 -start**************************************************
    @SuppressLint("InflateParams")
    private fun initDocImport() {
        // Tapping the dimmed mask closes the sheet, the same as the close button.
        findViewById<View>(R.id.v_mask).setOnClickListener {
            hideDocImport()
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_doc_import_close).setOnClickListener(::onDocImportClickClose)


        // 选择照片
        val pickerImg = registerForActivityResult(MediaPickerContract()) {
            // A cancelled pick does nothing; otherwise only the first picked path goes to the
            // editor.
            if (it.isPicker) {
                EditActivity.start(mContext, it.firstPath)
            }
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_doc_import_album).setOnClickListener {
            // Each import button slides the sheet out first and launches the next screen only in
            // onEnd, after the mask is hidden.
            hideDocImport {
                pickerImg.launch(MediaPickerParameter().sureIcon(R.mipmap.sl_complete))
            }

        }

        // 选择文档
        findViewById<QMUIAlphaImageButton>(R.id.qib_doc_import_doc).setOnClickListener {
            hideDocImport {
                startActivity<DocPickerActivity>()

            }
        }

        // 扫描文档
        val scanDoc = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The editor opens only on RESULT_OK with a non-empty "Path" extra; any other result
            // is ignored.
            if (it.resultCode == Activity.RESULT_OK) {
                val path = it.data?.getStringExtra("Path")
                if (!path.isNullOrEmpty()) {
                    EditActivity.start(mContext, path)
                }
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_doc_import_scan).setOnClickListener {
            hideDocImport {
                scanDoc.launch(Intent(mContext, DocScanActivity::class.java))
            }
        }

        //*******************************公共-start**************************************************
        mAdapter = MediaAdapter()
        // Inflated with a null parent, which is why InflateParams is suppressed on this method.
        mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_main_empty, null)
        mAdapter.setEmptyView(mEmptyView)

        mAdapter.setOnItemClickListener {  _, _, position ->
            val item = mAdapter.getItem(position)
            // A row tap opens the full preview screen for that file path.
            SignPerviewActivity.start(mContext, item.path)
        }


        mAdapter.addChildClickViewIds(R.id.iv_preview, R.id.iv_delete)
        mAdapter.setOnItemChildClickListener { _, v, p ->
            val item = mAdapter.getItem(p)
            when (v.id) {
                R.id.iv_preview -> {
                    ImagePreviewDialog.show(mContext, item.path)
                }
                R.id.iv_delete -> {
                    QMUIDialog.MessageDialogBuilder(mContext)
                        .setMessage("确定删除此签名文件？")
                        .addAction("取消") { dialog, _ -> dialog.dismiss() }
                        .addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            // The file is deleted first, then only that row is removed, so the
                            // list updates without a full reload.
                            MediaUtils.deleteMedia(mContext, item.path)
                            mAdapter.removeAt(p)
                        }
                        .show()
                }
            }
        }

        findViewById<RecyclerView>(R.id.recycler_main).run {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mAdapter
        }

        if (hasStoragePermission()) {
            loadData()
        } else {
            // Without permission the empty view shows a request button; a grant runs loadData,
            // which hides the button again.
            mEmptyView.findViewById<QMUIRoundButton>(R.id.qrb_premission).visibility = View.VISIBLE
            mEmptyView.findViewById<QMUIRoundButton>(R.id.qrb_premission).setOnClickListener {
                PermissionRequester.requestPermissions(this, "用于获取我的签名文件进行记录展示。",
                    object : PermissionRequester.PermissionCallback {
                        override fun onGranted() {
                            loadData()
                        }
                    }, Permission.MANAGE_EXTERNAL_STORAGE)
            }
        }
        //*******************************公共-end**************************************************
    }

    private fun showDocImport() {
        // The mask goes visible before the sheet slides in over 200 ms, so back handling sees the
        // sheet as open from the start.
        findViewById<View>(R.id.v_mask).visibility = View.VISIBLE
        QMUIViewHelper.slideIn(findViewById<ConstraintLayout>(R.id.cl_doc_import), 200, null, true,
            QMUIDirection.BOTTOM_TO_TOP)
    }

    private fun hideDocImport(onEnd : () -> Unit = {}) {
        // The mask is hidden only when the slide-out ends; until then doOnBackPressed still treats
        // the sheet as open.
        QMUIViewHelper.slideOut(findViewById<ConstraintLayout>(R.id.cl_doc_import), 200, object :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                findViewById<View>(R.id.v_mask).visibility = View.GONE

                // Callers pass the next step here so it starts only after the sheet has fully left
                // the screen.
                onEnd()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    //*******************************文档导入弹窗 - end**************************************************




    private fun hasStoragePermission(): Boolean {
        // Checks only the all-files access permission; every list load is gated on it.
        return XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)
    }

    private fun loadData() {
        // Hiding the button here means any successful load clears the permission prompt, whatever
        // triggered it.
        mEmptyView.findViewById<QMUIRoundButton>(R.id.qrb_premission).visibility = View.GONE
        MediaUtils.queryMedia(mContext, path = App.getInstance().imgPath) {
            // The query result replaces the whole list rather than appending.
            mAdapter.setList(it)
        }
    }


    private fun openMine(v: View?) {
        startActivity<MineActivity>()
    }

    private fun onDocImportClick(v: View?) {
        showDocImport()
    }

    private fun onDocImportClickClose(v: View?) {
        hideDocImport()
    }

    private lateinit var mAdapter: MediaAdapter

    override fun doOnBackPressed() {
        // Back closes the import sheet while it is open and otherwise falls through to the default
        // handling.
        if (findViewById<View>(R.id.v_mask).visibility == View.VISIBLE) {
            hideDocImport()
        } else {
            super.doOnBackPressed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doRefreshMainEvent(event: RefreshMainEvent) {
            // The reload waits 200 ms on the main looper, and permission is checked when it fires,
            // not when the event arrives.
            Handler(Looper.getMainLooper()).postDelayed({
                if (hasStoragePermission()) {
                    loadData()
                }
            }, 200)
    }

    /**
     * Binds each media row: a Glide thumbnail, a title taken from the file name, and the file's
     * last-modified date.
     */
    class MediaAdapter : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.sign_list_item) {

        /**
         * Month is unpadded and day is two digits, so month 3, day 5 shows as year-3-05; one
         * formatter per adapter instance, used only from convert.
         */
        private val dateFormat = SimpleDateFormat("yyyy-M-dd", Locale.getDefault())


        override fun convert(holder: BaseViewHolder, item: MediaModel) {
            Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_img))
            // The title is the file name cut at its first dot, so "a.b.png" shows as "a" (a name
            // without a dot shows whole).
            val name = item.name.substringBefore(".")
            holder.setText(R.id.tv_title, name)
            // File.lastModified returns 0 for a missing file, so such a row shows the epoch date.
            holder.setText(R.id.tv_subtitle, dateFormat.format(Date(File(item.path).lastModified())))
        }
    }


}
