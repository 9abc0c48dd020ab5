/*
 * Shows each color item as a tinted swatch, with a border only on the swatch at selectedPosition;
 * the first swatch is selected at the start.
 */
package app.vip.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlavo.autograph.R

class VipGoodsColorAdapter : VipConfigAdapterBase<Int, BaseViewHolder>(R.layout.vg_item_vip_color) {
    init {
        selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.bindColorFilter(item)
    }

    private fun BaseViewHolder.bindColorFilter(color: Int) {
        getView<ImageView>(R.id.vg_color).setColorFilter(color)
        // The border's visibility is set on every bind, so reused rows keep no stale border.
        setVisible(R.id.vg_border, getItemPosition(color) == selectedPosition)
    }
}
