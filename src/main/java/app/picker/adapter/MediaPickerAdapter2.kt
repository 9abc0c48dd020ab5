/*
 * Binds one media entry into a picker list row. Type 3 rows (audio) get an optional cover tint and
 * a play or pause button; other rows load a Glide thumbnail. Selection lives in the inherited
 * selectedList, whose order sets each row's 1-based number, while activePosition picks the audio
 * icon. Every click path toggles membership, rebinds rows whose number shifted, swaps the old
 * entry when max is 1, and otherwise calls listener.onLimitReached once the list is full.
 */
package app.picker.adapter

import com.bumptech.glide.Glide
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.R
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MediaPickerAdapter2(parameter: MediaPickerParameter, listener:PickerSelectionListener) : BaseMediaPickerAdapter(parameter,listener,R.layout.media_picker_item_row) {
    /**
     * One formatter, reused for every row, renders lastModifed as year.month.day joined by dots.
     */
    @JvmField
    val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
    /**
     * Rows are recycled, so each bind resets visibility, check state, number text and click
     * listeners from scratch instead of trusting what the view last showed.
     */
    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        val cover = holder.getView<QMUIRadiusImageView2>(R.id.mediaPicker_cover)
        if(item.type == 3){
            //音频类型
            if(pickerParameter.audioIconColorRes != R.color.colorPrimary){
                // The tint is applied only when the configured colour differs from colorPrimary;
                // with the default colour the cover is left as it is.
                cover.setColorFilter(ContextCompat.getColor(context,pickerParameter.audioIconColorRes))
            }
        }else{
            // A recycled audio row may still carry the tint.
            cover.clearColorFilter()
            Glide.with(context).load(item.path).into(cover)
        }
        holder.setText(R.id.mediaPicker_name,item.name)
        // Builds the info line as a first field, the date and the size, separated by two tabs
        // each; a 1920 by 1080 entry starts with "1920x1080", types 2 and 3 start with their
        // duration.
        val sb = StringBuffer()
        if(item.type == 2 || item.type == 3){
            sb.append(item.durationTransform).append("\t\t")
        }else{
            sb.append(item.width).append("x").append(item.height).append("\t\t")
        }
        sb.append(dateFormat.format(Date(item.lastModifed))).append("\t\t").append(item.sizeTransform)
        holder.setText(R.id.mediaPicker_info,sb.toString())
        val itemLayout = holder.getView<ConstraintLayout>(R.id.mediaPicker_item)
        val checkBox = holder.getView<CheckBox>(R.id.mediaPicker_check)
        val checkMask = holder.getView<View>(R.id.mediaPicker_check_mask)
        val numOval = holder.getView<TextView>(R.id.mediaPicker_num_oval)
        val audioOp = holder.getView<ImageView>(R.id.mediaPicker_audio_op)
        //是否启用明亮主题
        if(pickerParameter.isLight){
            // Only the light theme changes these colours, and nothing here sets them back for the
            // other theme.
            holder.setTextColor(R.id.mediaPicker_name,Color.WHITE)
            checkBox.buttonTintList = ColorStateList.valueOf(Color.WHITE)
            numOval.setBackgroundResource(R.drawable.media_picker_bg_check_num_oval)
        }
        // Both selection controls start hidden; the mode checks below re-show the one that is
        // used.
        checkBox.visibility = View.GONE
        checkMask.visibility = View.GONE
        //设置状态
        checkBox.isChecked = selectedList.contains(item)
        //设置选中数字状态
        numOval.visibility = View.GONE
        audioOp.visibility = View.GONE
        // The number is the position in selectedList plus one: the third selected entry has index
        // 2 and shows "3", and an unselected entry shows an empty string.
        val index = selectedList.indexOf(item)
        val num = if(index<0){
            ""
        }else (index+1).toString()
        numOval.text = num
        //音频控制按钮
        if(item.type == 3){
            audioOp.visibility = View.VISIBLE
            // The pause icon marks the row whose position equals activePosition; all other audio
            // rows show play.
            if(activePosition == getItemPosition(item)){
                audioOp.setImageResource(R.drawable.media_picker_pause)
            }else {
                audioOp.setImageResource(R.drawable.media_picker_play)
            }
        }
        if(pickerParameter.needPreview){
            // In preview mode a tap on the row opens the preview, so selection moves to the number
            // oval or the check mask.
            itemLayout.setOnClickListener {
                listener.onPreviewClick(cover, item)
            }
            if(pickerParameter.showNum){
                numOval.visibility = View.VISIBLE
                numOval.setOnClickListener {
                    if(selectedList.contains(item)){
                        //包含
                        val i = selectedList.indexOf(item)
                        selectedList.removeAt(i)
                        // Removing an entry shifts every later one down by one, so those rows are
                        // rebound to refresh their numbers: removing the 2nd of 4 turns the old
                        // 3rd and 4th into 2 and 3.
                        for(j in i until selectedList.size ){
                            notifyItemChanged(getItemPosition(selectedList[j]))
                        }
                        numOval.text = ""
                    }else{
                        // A new entry goes at the end, so its number is the new list size.
                        if(selectedList.size<pickerParameter.max){
                            selectedList.add(item)
                            numOval.text = selectedList.size.toString()
                        }else{
                            if(pickerParameter.max == 1){
                                // The old position is read before clear(), because the entry can't
                                // be looked up afterwards; rebinding that row then shows it as
                                // unselected.
                                val oldPosition = getItemPosition(selectedList.first())
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(oldPosition)
                                numOval.text = selectedList.size.toString()
                            }else {
                                // With max above 1 a full list stays unchanged and only the
                                // listener is told.
                                listener.onLimitReached()
                            }
                        }
                    }
                }
            }else{
                checkBox.visibility = View.VISIBLE
                checkMask.visibility = View.VISIBLE
                // The mask sits over the check box and takes its taps, using the same toggle,
                // renumber and swap rules as the number oval.
                checkMask.setOnClickListener{
                    if(selectedList.contains(item)){
                        //包含
                        val i = selectedList.indexOf(item)
                        selectedList.removeAt(i)
                        for(j in i until selectedList.size ){
                            notifyItemChanged(getItemPosition(selectedList[j]))
                        }
                        checkBox.isChecked = false
                    }else{
                        if(selectedList.size<pickerParameter.max){
                            selectedList.add(item)
                            checkBox.isChecked = true
                        }else{
                            if(pickerParameter.max == 1){
                                val oldPosition = getItemPosition(selectedList.first())
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(oldPosition)
                                checkBox.isChecked = true
                            }else {
                                listener.onLimitReached()
                            }
                        }
                    }

                }
            }
        }else{
            //直接点击条目即可选中
            if(pickerParameter.showNum){
                numOval.visibility = View.VISIBLE
            }else{
                checkBox.visibility = View.VISIBLE
            }
            // Without preview, a tap anywhere on the row toggles selection, and both the check box
            // and the number are updated even though only one of them is visible.
            itemLayout.setOnClickListener {
                if(selectedList.contains(item)){
                    //包含
                    val i = selectedList.indexOf(item)
                    selectedList.removeAt(i)
                    for(j in i until selectedList.size ){
                        notifyItemChanged(getItemPosition(selectedList[j]))
                    }
                    checkBox.isChecked = false
                    numOval.text = ""
                }else{
                    if(selectedList.size<pickerParameter.max){
                        selectedList.add(item)
                        checkBox.isChecked = true
                        numOval.text = selectedList.size.toString()
                    }else{
                        if(pickerParameter.max == 1){
                            val oldPosition = getItemPosition(selectedList.first())
                            selectedList.clear()
                            selectedList.add(item)
                            // Same single-slot swap as above: the previous row is rebound as
                            // unselected and this row becomes number 1.
                            notifyItemChanged(oldPosition)
                            checkBox.isChecked = true
                            numOval.text = selectedList.size.toString()
                        }else {
                            listener.onLimitReached()
                        }

                    }
                }
            }
        }
    }

}
