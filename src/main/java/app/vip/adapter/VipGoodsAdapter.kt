/*
 * Binds VIP goods to list rows. The row at selectedPosition gets the selected background and gold
 * name color, and every other row gets the unselected style. When an item has paperwork text, it
 * is shown as an animated tag; otherwise the tag is hidden.
 */
package app.vip.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanlavo.autograph.R
import com.lanlavo.autograph.loginAndVip.model.VipGoodsModel

class VipGoodsAdapter : VipConfigAdapterBase<VipGoodsModel, BaseViewHolder>(R.layout.vg_item_vip_type) {
    init {
        // The first item starts out selected.
        selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        if (getItemPosition(item) == selectedPosition) {
            holder.setImageResource(R.id.vg_bg, R.mipmap.vvg_bg_selected)
            holder.setTextColor(R.id.vg_name, Color.parseColor("#FFB77C2F"))
        } else {
            holder.setImageResource(R.id.vg_bg, R.mipmap.vvg_bg_unselected)
            holder.setTextColor(R.id.vg_name, Color.parseColor("#505050"))
        }
        holder.setText(R.id.vg_name, item.accName)
        holder.setText(R.id.vg_price, item.zPrice)

        val tag = holder.getView<TextView>(R.id.vg_tag)
        // Null or empty paperwork hides the tag with GONE, so it takes no space in the row.
        if (!TextUtils.isEmpty(item.zPaperWork)) {
            tag.visibility = View.VISIBLE
            tag.text = item.zPaperWork
            // A new animation is loaded and started on every bind, so a reused row starts it
            // afresh.
            val anim = AnimationUtils.loadAnimation(context, R.anim.anim_small)
            tag.animation = anim
            tag.animation.start()
        } else {
            tag.visibility = View.GONE
        }
    }
}
