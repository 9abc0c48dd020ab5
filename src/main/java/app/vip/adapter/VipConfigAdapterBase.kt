/*
 * Adds a single selected index to BaseQuickAdapter for single-choice lists; subclasses compare
 * against selectedPosition while binding rows.
 */
package app.vip.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 单选列表适配器：一个选中下标（-1 表示未选中），改动时刷新变化的行。
 */
abstract class VipConfigAdapterBase<T, VH : BaseViewHolder>(layoutResId: Int) : BaseQuickAdapter<T, VH>(layoutResId) {

    var selectedPosition = -1
        set(value) {
            val old = field
            field = value
            // Positions are data indices, so the header count is added to reach adapter rows; e.g.
            // with one header, moving from 0 to 2 refreshes rows 1 and 3.
            if (old >= 0) notifyItemChanged(old + headerLayoutCount)
            if (value >= 0 && value != old) notifyItemChanged(value + headerLayoutCount)
        }

    val selectedItem: T? get() = getItemOrNull(selectedPosition)

    /** 选中 position（-1 清除选中）；已是当前选中时不变并返回 false */
    fun selectPosition(position: Int): Boolean {
        if (position == selectedPosition) return false
        selectedPosition = position
        return true
    }
}
