/*
 * Shows preset pen colours as tinted swatches in a single-choice list; only the row at
 * selectedPosition shows its border, and the first row is selected at start.
 */
package com.lanlavo.autograph.adapter

import android.widget.ImageView
import app.vip.adapter.VipConfigAdapterBase
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlavo.autograph.R

/**
 * 画笔预设颜色，单选
 */
class ColorAdapter : VipConfigAdapterBase<Int, BaseViewHolder>(R.layout.vg_item_vip_color) {
    init {
        // 默认选中第一个（黑色，与初始画笔颜色一致）
        selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.getView<ImageView>(R.id.vg_color).setColorFilter(item)
        holder.setVisible(R.id.vg_border, getItemPosition(item) == selectedPosition)
    }
}
