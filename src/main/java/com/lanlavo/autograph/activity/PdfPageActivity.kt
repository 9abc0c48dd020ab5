/*
 * Lists page images as a four-column grid, lets the user check one page, and hands that page to
 * EditActivity. The image paths arrive as a string list under the "Path" extra, which start writes
 * and init reads. PdfPageAdapter keeps the checked index in selectedPosition, starting at -1 for
 * none. The next button reads the adapter's selectedItem, so the grid must be filled before that
 * button can pass anything on. Tapping an item's frame toggles its check, while the adapter's item
 * click opens a full-screen preview.
 */
package com.lanlavo.autograph.activity

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.vip.adapter.VipConfigAdapterBase
import com.doris.media.picker.activity.PreviewImageActivity
import com.doris.media.picker.model.MediaPickerPreviewParameter
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.lanlavo.autograph.R
import com.lanlavo.autograph.ad.AdActivity
import kotlinx.android.synthetic.main.activity_pdf_page.*
import org.jetbrains.anko.startActivity

class PdfPageActivity : AdActivity() {

    lateinit var mAdapter: PdfPageAdapter

    override fun init() {
        topBar.setTitle("请选择签名页面")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val imageButton =
            topBar.addRightImageButton(R.mipmap.ic_next, R.id.topbar_right_button)
        imageButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageButton.setOnClickListener {
            val selectedItem = mAdapter.selectedItem
            // With nothing chosen, a tip is shown on the top bar and the editor is not opened.
            if (selectedItem.isNullOrEmpty()) {
                showErrorTip(topBar, "请选择签名页面")
                return@setOnClickListener
            }
            EditActivity.start(mContext, selectedItem)
            finish()
        }

        val paths = intent.getStringArrayListExtra("Path")
        // A missing or empty list closes the screen before the adapter is created.
        if (paths.isNullOrEmpty()) {
            finish()
            return
        }
        mAdapter = PdfPageAdapter()
        // Each tap opens the tapped page in PreviewImageActivity, using its thumbnail as the
        // shared element named "sharedView" for the transition.
        mAdapter.setOnItemClickListener { _, view, position ->
            val parameter =
                MediaPickerPreviewParameter().statusTheme("Light")
                    .path(mAdapter.getItem(position))
            val intent = Intent(this, PreviewImageActivity::class.java)
            intent.putExtra("MediaPickerPreviewOptions", parameter)
            startActivity(
                intent,
                ActivityOptions.makeSceneTransitionAnimation(
                    this,
                    view.findViewById<QMUIRadiusImageView2>(R.id.qiv2_item), "sharedView"
                ).toBundle()
            )
        }
        recycler_pdf_page.layoutManager = GridLayoutManager(mContext, 4)
        (recycler_pdf_page.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_pdf_page.adapter = mAdapter
        mAdapter.setList(paths)
    }

    override fun getLayoutId(): Int = R.layout.activity_pdf_page

    companion object {
        fun start(context: Context?, path: ArrayList<String>) {
            context?.startActivity<PdfPageActivity>("Path" to path)
        }
    }

    class PdfPageAdapter :
        VipConfigAdapterBase<String, BaseViewHolder>(R.layout.item_pdf_page) {
        init {
            // -1 stands for no page selected, so the screen opens with every box unchecked.
            selectedPosition = -1
        }

        override fun convert(holder: BaseViewHolder, item: String) {
            val view = holder.getView<ImageView>(R.id.qiv2_item)
            Glide.with(context).load(item).into(view)
            val checkBox = holder.getView<CheckBox>(R.id.checkbox)
            // The index is looked up from the path value rather than taken from the holder.
            val position = getItemPosition(item)
            checkBox.isChecked = selectedPosition == position
            // Tapping the selected page clears the selection, any other page selects it
            holder.getView<View>(R.id.flayout_item).setOnClickListener {
                if (selectedPosition == position) {
                    selectedPosition = -1
                } else {
                    selectedPosition = position
                }
            }
        }
    }
}
