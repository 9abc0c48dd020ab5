/*
 * Renders membership plans as a single-choice list built on VipConfigAdapterBase, with the first
 * plan selected at start. Each row's background and name colour depend on whether its position
 * matches selectedPosition. The tag view is always hidden.
 */
package app.vip.adapter

import android.graphics.Color
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlavo.autograph.R
import com.lanlavo.autograph.loginAndVip.model.VipGoodsModel

/**
 * VIP 套餐列表（会员中心、会员弹窗），选中项高亮。
 */
class VipConfigAdapter : VipConfigAdapterBase<VipGoodsModel, BaseViewHolder>(R.layout.vg_item_vip_type) {
    init {
        // Runs before any items are bound; because the old value is -1, the setter only notifies
        // row 0.
        selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        val selected = getItemPosition(item) == selectedPosition
        holder.setImageResource(R.id.vg_bg, if (selected) R.mipmap.vvg_bg_selected else R.mipmap.vvg_bg_unselected)
        holder.setTextColor(R.id.vg_name, if (selected) Color.parseColor("#FFB77C2F") else Color.parseColor("#505050"))
        holder.setText(R.id.vg_name, item.accName)
        holder.setText(R.id.vg_price, item.productPrice)
        holder.setGone(R.id.vg_tag, true)
    }
}
