/*
 * Shows the saved signatures from the LitePal database, newest first, in a two-column grid with an
 * image header. The "Type" extra picks the mode. In edit mode, tapping a card selects it and shows
 * its preview and delete buttons. In pick mode, tapping a card returns that signature's "Id" as
 * the activity result. The add button opens SignWriteActivity, and an OK result reloads the list.
 */
package com.lanlavo.autograph.activity

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.vip.adapter.VipConfigAdapterBase
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.lanlavo.autograph.R
import com.lanlavo.autograph.ad.AdActivity
import com.lanlavo.autograph.entity.SignModel
import kotlinx.android.synthetic.main.activity_sign_lib.*
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class SignLibActivity : AdActivity() {
    private var type = 0//type=0:编辑，type=1:选择
    private lateinit var adapter: SignAdapter

    /**
     * Builds the adapter's header: a full-size image centered without being scaled up.
     */
    private fun createImageView(): View {
        val imageView = ImageView(mContext)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setImageResource(R.mipmap.ic_sign_lib_empty)
        return imageView
    }

    /**
     * Only the confirm action changes data: it deletes the database row first and then the adapter
     * item.
     */
    private fun showDeleteDialog(position: Int) {
        val builder = QMUIDialog.MessageDialogBuilder(mContext)
        builder.setMessage("确定删除此签名？")
        builder.addAction(
            "取消"
        ) { dialog: QMUIDialog, _: Int -> dialog.dismiss() }
        builder.addAction(
            "确定"
        ) { dialog: QMUIDialog, _: Int ->
            dialog.dismiss()
            // The row is read before removeAt, since after removal the position points at another
            // item or past the end.
            LitePal.delete(SignModel::class.java, adapter.getItem(position).id.toLong())
            adapter.removeAt(position)
        }
        builder.show()
    }

    override fun init() {
        // Stays 0 (edit mode) when the intent carries no "Type" extra.
        type = intent.getIntExtra("Type", type)
        topBar.setTitle("签名库")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Registered during init so the launcher exists before the add button can launch it. Any
        // result other than RESULT_OK leaves the list untouched.
        val writeSign =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // The selection is cleared before the data is replaced, so that no card keeps
                    // its buttons after positions shift.
                    adapter.selectPosition(-1)
                    adapter.setNewData(LitePal.order("id desc").find(SignModel::class.java))
                    if (type == 1) {
                        val intent = Intent()
                        // Because the query is ordered "id desc", item 0 is the row with the
                        // highest id, which is returned as the just-written signature.
                        intent.putExtra("Id", adapter.getItem(0).id)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        topBar.addRightImageButton(
            R.mipmap.ic_sign_add,
            R.id.topBarRightImageButton
        ).setOnClickListener {
            writeSign.launch(Intent(mContext, SignWriteActivity::class.java))
        }
        adapter = SignAdapter()
        adapter.addHeaderView(createImageView())
        adapter.addChildClickViewIds(
            R.id.ivWrite,
            R.id.ivDelete
        )
        // Every child click first clears the selection. It then either opens the preview or asks
        // to confirm deletion.
        adapter.setOnItemChildClickListener { _, view, position ->
            adapter.selectPosition(-1)
            when (view.id) {
                R.id.ivWrite -> {
                    // The bitmap is handed over through SignPerviewActivity's cache call, which
                    // must happen before the activity starts.
                    SignPerviewActivity.cachePendingBitmap(adapter.getItem(position).loadBitmap())
                    startActivity<SignPerviewActivity>()
                }
                R.id.ivDelete -> showDeleteDialog(position)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            if (type == 0) {
                // Edit mode: when selectPosition(position) returns false, the selection is cleared
                // to -1, hiding the buttons.
                if (!adapter.selectPosition(position))
                    adapter.selectPosition(-1)
            } else {
                val intent = Intent()
                intent.putExtra("Id", adapter.getItem(position).id)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // Change animations are turned off on the next line, so a redraw for a selection change
        // swaps buttons without a cross-fade.
        findViewById<RecyclerView>(R.id.recycler_sign_lib).layoutManager =
            GridLayoutManager(mContext, 2)
        (findViewById<RecyclerView>(R.id.recycler_sign_lib).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        findViewById<RecyclerView>(R.id.recycler_sign_lib).adapter = adapter
        // The initial load uses the same newest-first order as the reload after writing.
        adapter.setNewData(LitePal.order("id desc").find(SignModel::class.java))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_lib
    }

    /**
     * selectedPosition starts at -1, so no card shows buttons until selectPosition sets a data
     * index.
     */
    class SignAdapter : VipConfigAdapterBase<SignModel, BaseViewHolder>(R.layout.item_sign) {
        init {
            selectedPosition = -1
        }

        override fun convert(holder: BaseViewHolder, item: SignModel) {
            holder.setImageBitmap(R.id.ivPreview, item.loadBitmap())
            // All three button views are shown only when the item's data index equals
            // selectedPosition. For example, with selectedPosition = 2, only the item at index 2
            // shows them.
            holder.setVisible(R.id.llBtn, getItemPosition(item) == selectedPosition)
            holder.setVisible(R.id.ivWrite, getItemPosition(item) == selectedPosition)
            holder.setVisible(R.id.ivDelete, getItemPosition(item) == selectedPosition)
        }
    }
}
