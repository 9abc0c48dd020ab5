/*
 * Lets the user place signatures, seals and hand-drawn strokes on an image whose file path arrives
 * in the intent, then save the combined picture. init reads the path, decodes the file on a
 * background thread and builds the CustomDoodleView in initDoodleView on the UI thread. Until that
 * happens doodleView is null, so every handler uses safe calls and does nothing. Results from the
 * sign library and the media picker are added as bitmap items through createDoodleBitmap. When
 * onAdStateChanged runs, a save is posted; its onSaved callback writes the bitmap, posts
 * RefreshMainEvent and finishes the activity.
 */
package com.lanlavo.autograph.activity

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.lanlavo.autograph.adapter.ColorAdapter
import app.core.net.widget.FileUtils
import com.lanlavo.autograph.util.ImageUtils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleSelectableItem

import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.lanlavo.autograph.App
import com.lanlavo.autograph.R
import com.lanlavo.autograph.ad.AdActivity
import com.lanlavo.autograph.entity.RefreshMainEvent
import com.lanlavo.autograph.entity.SignModel
import com.lanlavo.autograph.view.ColorPickerDialog
import com.lanlavo.autograph.view.CustomDoodleView

import kotlinx.android.synthetic.main.act_sign.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.litepal.LitePal

import kotlin.concurrent.thread

/**
 * @description: 签名
 */
class SignActivity:AdActivity(), CustomDoodleView.Listener {
    companion object{
        /**
         * A null context launches nothing; the path goes under the "Path" key that init reads
         * back.
         */
        fun start(context: Context?,path:String){
            context?.startActivity<SignActivity>("Path" to path)
        }
    }
    /**
     * Stays empty when the extra is missing, and init then finishes the activity at once.
     */
    private var path=""
    /**
     * Null until the background decode in init hands a bitmap to initDoodleView.
     */
    private var doodleView:CustomDoodleView?=null
    private lateinit var colorAdapter: ColorAdapter
    /**
     * The current pen color, shared by onReady, the custom color dialog and the preset list, so a
     * color chosen before the view is ready still applies once onReady runs.
     */
    private var paintColor=Color.BLACK

    override fun getLayoutId(): Int =R.layout.act_sign

    override fun init() {
        topBar.setTitle("签名")
        topBar.addLeftBackImageButton().setOnClickListener{onTopBarActionClicked()}
        topBar.addRightImageButton(R.drawable.ic_back,R.id.topbar_right_button).apply {
            scaleType=ImageView.ScaleType.CENTER_INSIDE
            setOnClickListener {prepareAd()}
        }
        path=intent.getStringExtra("Path").orEmpty()
        // Returning here skips the decode, the launcher registration and all listener setup.
        if (path.isEmpty()){
            finish()
            return
        }
        showDefaultLoadingDialog()

        // Decoding runs off the UI thread; the loading dialog stays up until the result is posted
        // back.
        thread {
            val bitmap=BitmapFactory.decodeFile(path)
            runOnUiThread {
                dismissLoadingDialog()
                initDoodleView(bitmap)
            }
        }
        // Gets the result of SignLibActivity, which onSignLibResult reads through its "Id" extra.
        val pickerSign=registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            onSignLibResult(it)
        }
        qib_sign_lib.setOnClickListener { openSignLib(pickerSign) }
        initViews()
        val pickerImg=registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult -> onImagePicked(result) }
        qib_sign_seal.setOnClickListener{ onSealClicked(pickerImg) }
        qib_delete.setOnClickListener{ onDeleteClicked() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the app's temporary cache folder whenever this screen is destroyed.
        FileUtils.deleteFolder(App.getInstance().cacheTempPath)
    }

    private fun initViews(){
        qib_sign.setOnClickListener { toggleSignMode(it) }
        sb_sign_size.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Maps progress to pen size with an offset of 10, so progress 0 gives 10f, the
                // same size onReady sets at start.
                val size=sb_sign_size.progress+10f
                // Changes the size only when the value really differs, which skips a needless
                // assignment when the bar is released at the same spot.
                if (doodleView?.size!=size){
                    doodleView?.size=size
                }
            }

        })
        colorAdapter= ColorAdapter()
        // The header is the "custom color" entry that opens ColorPickerDialog, placed ahead of the
        // preset swatches.
        colorAdapter.addHeaderView(createColorPickerTxv(),-1,LinearLayout.HORIZONTAL)
        colorAdapter.setOnItemClickListener{ _, _, position -> onColorItemClick(position)}
        recycler_color.layoutManager=LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false)
        (recycler_color.itemAnimator as SimpleItemAnimator).supportsChangeAnimations=false
        recycler_color.adapter=colorAdapter
        // Ten presets; black comes first and matches the default paintColor.
        colorAdapter.setList(getPresetColors())
    }

    private fun getPresetColors():ArrayList<Int>{
        return arrayListOf(Color.BLACK,Color.parseColor("#F8C514"),Color.parseColor("#E0980D"),Color.parseColor("#FF0000"),
            Color.parseColor("#07496F"),Color.parseColor("#221380"),Color.parseColor("#0D880A"),Color.parseColor("#35C2EF"),
            Color.parseColor("#3547EF"),Color.parseColor("#9D35EF"))
    }

    private fun createColorPickerTxv():QMUIAlphaTextView{
        return QMUIAlphaTextView(mContext).apply {
            layoutParams=ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            textSize=16f
            text="自定义颜色"
            paint.isFakeBoldText=true
            setTextColor(Color.parseColor("#3B94FE"))
            setPadding(QMUIDisplayHelper.dp2px(mContext,12),0,0,0)
            setOnClickListener {
                // The dialog opens on the current color, and any choice goes through
                // applyPaintColor.
                ColorPickerDialog(false).setColor(paintColor).setOnColorListener { color ->
                    applyPaintColor(color)
                }.show(supportFragmentManager,"PAINT_COLOR")
            }
        }
    }

    override fun selectItem(item: IDoodleSelectableItem?, isSelected: Boolean) {
        // The delete button shows only while a doodle item is selected.
        qib_delete.visibility=if (isSelected) View.VISIBLE else View.GONE
    }

    override fun onAdStateChanged() {
        super.onAdStateChanged()
        // Posting the save delays it until the current UI message has finished.
        topBar.post { saveDoodle() }
    }

    private fun initDoodleView(bitmap: Bitmap){
        doodleView=CustomDoodleView(this,bitmap,object :IDoodleListener{
            override fun onReady(doodle: IDoodle?) {
                // Starts in edit mode with the bitmap pen, so placed items can be selected and
                // moved rather than drawn over.
                doodleView?.pen=DoodlePen.BITMAP
                doodleView?.setEditMode(true)
                doodleView?.shape=DoodleShape.HAND_WRITE
                doodleView?.size=10f
                doodleView?.color=DoodleColor(paintColor)
            }

            override fun onSaved(
                doodle: IDoodle?,
                bitmap: Bitmap?,
                runnable: Runnable?
            ) {
                // Saving runs on a worker thread; the UI step then tells the main screen to
                // refresh and closes this one.
                showLoadingDialog("正在保存")
                thread {
                    ImageUtils.saveBitmap(mContext, bitmap)
                    runOnUiThread {
                        dismissLoadingDialog()
                        EventBus.getDefault().post(RefreshMainEvent())
                        toast("保存成功")
                        finish()
                    }
                }
            }
        })
        doodleView?.setListener(this)
        fl_sign.addView(doodleView)
    }

    private fun applyPaintColor(color: Int) {
        paintColor = color
        doodleView?.color = DoodleColor(color)
        // Clears the preset highlight, because a custom color matches none of the swatches.
        colorAdapter.selectPosition(-1)
    }

    private fun saveDoodle() {
        doodleView?.save()
    }

    private fun toggleSignMode(view: View) {
        // When selected, the view switches to brush drawing and shows the cl_sign panel; when
        // unselected, it returns to bitmap editing and hides the panel.
        qib_sign.isSelected = !qib_sign.isSelected
        if (qib_sign.isSelected) {
            qib_sign.setImageResource(R.drawable.ic_sign_sign_draw)
            doodleView?.setEditMode(false)
            doodleView?.pen = DoodlePen.BRUSH
            cl_sign.visibility = View.VISIBLE
        } else {
            qib_sign.setImageResource(R.drawable.ic_sign_sign_edit)
            doodleView?.setEditMode(true)
            doodleView?.pen = DoodlePen.BITMAP
            cl_sign.visibility = View.GONE
        }
    }

    private fun onColorItemClick(position: Int) {
        // The color is applied only when selectPosition returns true for this position.
        if (colorAdapter.selectPosition(position)) {
            val color = colorAdapter.getItem(position)
            paintColor = color
            doodleView?.color = DoodleColor(color)
        }
    }

    private fun onImagePicked(result: MediaPickerResult) {
        // A cancelled pick does nothing.
        if (result.isPicker) {
            showDefaultLoadingDialog()
            thread {
                val bitmap = BitmapFactory.decodeFile(result.firstPath)
                runOnUiThread {
                    dismissLoadingDialog()
                    doodleView?.createDoodleBitmap(bitmap)
                }
            }
        }
    }

    private fun onSignLibResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing intent or "Id" falls back to 0L; LitePal.find then gives null for an
            // absent row, and the null check below handles that.
            val id = result.data?.getLongExtra("Id", 0L) ?: 0L
            val sign = LitePal.find(SignModel::class.java, id)
            if (sign != null && sign.sign.isNotEmpty()) {
                doodleView?.createDoodleBitmap(sign.loadBitmap())
            }
        }
    }

    private fun openSignLib(pickerSign: ActivityResultLauncher<Intent>) {
        val intent = Intent(mContext, SignLibActivity::class.java)
        intent.putExtra("Type", 1)
        pickerSign.launch(intent)
        // Leaves brush mode by toggling qib_sign, so the incoming signature arrives while the view
        // is in bitmap edit mode.
        if (qib_sign.isSelected) qib_sign.performClick()
    }

    private fun onDeleteClicked() {
        // Removes the doodle item that is currently selected.
        doodleView?.removeSelectableItem()
    }

    private fun onSealClicked(pickerImg: ActivityResultLauncher<MediaPickerParameter>) {
        pickerImg.launch(MediaPickerParameter())
        // Leaves brush mode the same way openSignLib does, so the picked seal can be placed and
        // moved.
        if (qib_sign.isSelected) qib_sign.performClick()
    }
}
