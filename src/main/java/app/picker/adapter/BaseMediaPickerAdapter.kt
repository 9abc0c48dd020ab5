/*
 * Keeps the selection and the playing row that media picker adapters share. The selection starts
 * filled with the items of pickerData, and subclasses edit that same list through selectedList.
 */
package app.picker.adapter

import com.chad.library.adapter.base.module.LoadMoreModule

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter

/**
 * 媒体选择器基础适配器
 *
 */
abstract class BaseMediaPickerAdapter(
    val pickerParameter: MediaPickerParameter,
    val listener: PickerSelectionListener,
    layoutResId: Int)
    : BaseQuickAdapter<MediaModel, BaseViewHolder>(layoutResId), LoadMoreModule {

    /** 已选择的媒体数据列表 */
    val selectedItems = ArrayList<MediaModel>()

    /** 正在播放的条目位置，-1 表示没有 */
    var activePosition = -1
        set(activePosition) {
            // Setting the same value does nothing; otherwise the old row and the new row are both
            // redrawn, so moving from 2 to 5 refreshes rows 2 and 5.
            if (activePosition == field) {
                return
            }
            notifyItemChanged(field)
            field = activePosition
            notifyItemChanged(field)
        }

    val selectedCount get() = selectedItems.size

    val selectedList get() = selectedItems

    fun getCurrentPosition() = activePosition

    init {
        selectedItems.addAll(pickerParameter.pickerData)
    }
}
