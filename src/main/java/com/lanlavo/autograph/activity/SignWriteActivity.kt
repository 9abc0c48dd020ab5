/*
 * Lets the user draw a signature on paint_view and choose the ink colour from a horizontal row of
 * preset swatches or from a colour picker dialog. The user can also clear the canvas or save the
 * drawing. Saving renders and stores the bitmap through SignModel on a background thread, then
 * returns to the UI thread to close the loading dialog and finish with RESULT_OK. The preset row
 * and the picker keep each other in step: a picked custom colour clears the swatch selection.
 */
package com.lanlavo.autograph.activity

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.vip.adapter.VipGoodsColorAdapter
import com.lanlavo.autograph.R
import com.lanlavo.autograph.ad.AdActivity
import com.lanlavo.autograph.entity.SignModel
import com.lanlavo.autograph.view.ColorPickerDialog
import kotlinx.android.synthetic.main.activity_sign_write.*
import kotlin.concurrent.thread

class SignWriteActivity : AdActivity() {

    override fun getLayoutId() = R.layout.activity_sign_write

    override fun init() {
        qtv_cancel.setOnClickListener { finish() }
        qtv_complete.setOnClickListener { saveSignature() }
        qtv_clear.setOnClickListener { paint_view.reset() }

        qtv_color.setOnClickListener {
            ColorPickerDialog(false).setColor(paint_view.getPaintColor()).setOnColorListener { color ->
                        paint_view.setPaintColor(color)
                        // A picked custom color clears the preset selection
                        mColorAdapter.selectPosition(-1)
                    }.show(supportFragmentManager, "PAINT_COLOR")
        }

        mColorAdapter = VipGoodsColorAdapter()
        mColorAdapter.setOnItemClickListener { _, _, position ->
            if (mColorAdapter.selectPosition(position)) {
                paint_view.setPaintColor(mColorAdapter.getItem(position))
            }
        }
        recycler_color.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
        (recycler_color.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_color.adapter = mColorAdapter
        mColorAdapter.setNewData(colorList)

        // INVISIBLE rather than GONE keeps the label's layout space, so the surrounding views do
        // not shift as it toggles.
        paint_view.setStepCallback { sign -> tv_sign_writ.visibility = if (sign) View.VISIBLE else View.INVISIBLE}
    }

    /**
     * It is assigned in init, and the click lambdas read it only later, so it is set before any
     * listener runs.
     */
    lateinit var mColorAdapter: VipGoodsColorAdapter

    fun saveSignature() {
        // Saving is refused on an empty canvas, with a tip anchored to the complete button.
        if (paint_view.isEmpty()) {
            showNoticeTip(qtv_complete,"您还没有签名")
        } else {
            showDefaultLoadingDialog()
            // Rendering and saving run off the main thread, and only the view and dialog calls go
            // back through runOnUiThread.
            thread {
                val bitmap = paint_view.getBitmap(0.8f)
                SignModel.save(bitmap)
                runOnUiThread {
                    dismissLoadingDialog()
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * The getter builds a new list of eight colours, starting with black, on every access.
     */
    val colorList : ArrayList<Int>
    get() = arrayListOf(Color.BLACK,Color.parseColor("#F8C514"),Color.parseColor("#E0980D"), Color.parseColor("#FF0000"),Color.parseColor("#07496F"), Color.parseColor("#221380"), Color.parseColor("#0D880A"), Color.parseColor("#35C2EF"))
}
