/*
 * Binds one media row of the picker list: the cover or tinted audio icon, the duration, the play
 * or pause icon for audio, and a selection control. With needPreview, a cover click asks the
 * listener for a preview and either the numbered oval or a checkbox mask toggles selection.
 * Without it, the cover click toggles selection and a number or checkbox shows the state. Every
 * toggle edits the shared selectedList, whose order gives each row's number, and redraws the rows
 * whose number shifts.
 */
package app.picker.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.R
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

import com.bumptech.glide.Glide
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import androidx.core.content.ContextCompat

/**
 * 媒体选择器适配器
 *
 */
class MediaPickerAdapter(pickerParameter: MediaPickerParameter,
                         listener: PickerSelectionListener)
    : BaseMediaPickerAdapter(pickerParameter, listener, R.layout.media_picker_item) {

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        // Looked up from the item rather than the holder, and compared with activePosition below
        // to pick the pause or play icon.
        val position = getItemPosition(item)
        val imageView = holder.getView<QMUIRadiusImageView2>(R.id.mediaPicker_cover)
        if (item.type == 3) {
            // Audio rows get a tint only when the configured colour differs from
            // R.color.colorPrimary, and type 3 skips the Glide load.
            if (pickerParameter.audioIconColorRes != R.color.colorPrimary) {
                imageView.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        pickerParameter.audioIconColorRes
                    )
                )
            }
        } else {
            // A recycled audio holder may still carry the tint.
            imageView.clearColorFilter()
            Glide.with(context).load(item.path).into(imageView)
        }
        // Types 2 and 3 show their formatted duration; every other type gets an empty string so a
        // reused holder shows no stale text.
        holder.setText(
            R.id.mediaPicker_duration,
                if (item.type == 2 || item.type == 3)
                item.durationTransform else ""
        )
        val checkBox = holder.getView<CheckBox>(R.id.mediaPicker_check)
        val checkBoxMask = holder.getView<View>(R.id.mediaPicker_check_mask)
        val numTextView = holder.getView<TextView>(R.id.mediaPicker_num)
        val numOvalTextView = holder.getView<TextView>(R.id.mediaPicker_num_oval)
        val audioIconOp = holder.getView<ImageView>(R.id.mediaPicker_audio_op)
        // All selection widgets start hidden and the branch below shows them again, since the
        // holder may carry state from another item.
        checkBox.visibility = View.GONE
        checkBoxMask.visibility = View.GONE
        checkBox.isChecked = selectedList.contains(item)
        numTextView.visibility = View.GONE
        numOvalTextView.visibility = View.GONE
        audioIconOp.visibility = View.GONE
        // The number is the 1-based place in selectedList: the third selected item shows 3, and an
        // unselected one (index -1) shows nothing.
        val num = selectedList.indexOf(item)
        numTextView.text = if (num < 0) "" else (num + 1).toString()
        numOvalTextView.text = if (num < 0) "" else (num + 1).toString()
        // The background must be a GradientDrawable or this cast throws; it gets a 1dp stroke in
        // numBorderColorRes.
        val shape = numTextView.background as GradientDrawable
        shape.setStroke(QMUIDisplayHelper.dp2px(context, 1),
            ContextCompat.getColor(context, pickerParameter.numBorderColorRes))
        numTextView.background = shape
        if (item.type == 3) {
            audioIconOp.visibility = View.VISIBLE
            // Only the row at activePosition shows pause; the activePosition setter redraws the
            // old and new rows so the icons swap.
            if (activePosition == position) {
                audioIconOp.setImageResource(R.drawable.media_picker_pause)
            } else {
                audioIconOp.setImageResource(R.drawable.media_picker_play)
            }
        }
        if (pickerParameter.needPreview) {
            imageView.setOnClickListener { _ ->
                listener.onPreviewClick(imageView, item)
            }
            if (pickerParameter.showNum) {
                numOvalTextView.visibility = View.VISIBLE
                numOvalTextView.setOnClickListener { _ ->
                    if (selectedList.contains(item)) {
                        // Removal shifts every later item's number down by one, so each one from
                        // removePosition on is redrawn; removing the 2nd of 4 redraws the items
                        // that are now 2nd and 3rd.
                        var removePosition = selectedList.indexOf(item)
                        selectedList.removeAt(removePosition)
                        for (i in removePosition until selectedList.size) {
                            notifyItemChanged(getItemPosition(selectedList[i]))
                        }
                        // The clicked row itself is updated in place rather than redrawn.
                        numOvalTextView.text = ""
                    } else {
                        if (selectedList.size < pickerParameter.max) {
                            selectedList.add(item)
                            // The item is appended last, so its number equals the new size.
                            numOvalTextView.text = selectedList.size.toString()
                        } else {
                            if (pickerParameter.max == 1) {
                                // With a single allowed pick the old choice is replaced: its
                                // position is read before clear, then that row is redrawn to drop
                                // its mark.
                                val cachePosition = getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(cachePosition)
                                numOvalTextView.text = selectedList.size.toString()
                            } else {
                                // With a larger max the selection is left unchanged and only the
                                // listener is told.
                                listener.onLimitReached()
                            }
                        }
                    }
                }
            } else {
                checkBox.visibility = View.VISIBLE
                checkBoxMask.visibility = View.VISIBLE
                // Clicks land on the mask over the checkbox, which gets no listener here; the
                // toggle rules match the numbered branch.
                checkBoxMask.setOnClickListener { _ ->
                    if (selectedList.contains(item)) {
                        var removePosition = selectedList.indexOf(item)
                        selectedList.removeAt(removePosition)
                        for (i in removePosition until selectedList.size) {
                            notifyItemChanged(getItemPosition(selectedList[i]))
                        }
                        checkBox.isChecked = false
                    } else {
                        if (selectedList.size < pickerParameter.max) {
                            selectedList.add(item)
                            checkBox.isChecked = true
                        } else {
                            if (pickerParameter.max == 1) {
                                val cachePosition = getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(cachePosition)
                                checkBox.isChecked = true
                            } else {
                                listener.onLimitReached()
                            }
                        }
                    }
                }
            }
        } else {
            if (pickerParameter.showNum) {
                // Without preview, the number shows only for selected items, while the checkbox
                // stays visible for every row.
                if (selectedList.contains(item)) {
                    numTextView.visibility = View.VISIBLE
                } else {
                    numTextView.visibility = View.GONE
                }
            } else {
                checkBox.visibility = View.VISIBLE
            }
            // Here the cover toggles selection instead of opening a preview, and it also hides or
            // shows the number.
            imageView.setOnClickListener { _ ->
                if (selectedList.contains(item)) {
                    var removePosition = selectedList.indexOf(item)
                    selectedList.removeAt(removePosition)
                    for (i in removePosition until selectedList.size) {
                        notifyItemChanged(getItemPosition(selectedList[i]))
                    }
                    checkBox.isChecked = false
                    numTextView.visibility = View.GONE
                } else {
                    if (selectedList.size < pickerParameter.max) {
                        selectedList.add(item)
                        checkBox.isChecked = true
                        numTextView.text = selectedList.size.toString()
                        // The number is made visible only when numbering is on; the checkbox is
                        // ticked either way.
                        if (pickerParameter.showNum) {
                            numTextView.visibility = View.VISIBLE
                        }
                    } else {
                        if (pickerParameter.max == 1) {
                            val cachePosition = getItemPosition(selectedList[0])
                            selectedList.clear()
                            selectedList.add(item)
                            notifyItemChanged(cachePosition)
                            checkBox.isChecked = true
                            numTextView.text = selectedList.size.toString()
                            if (pickerParameter.showNum) {
                                numTextView.visibility = View.VISIBLE
                            }
                        } else {
                            listener.onLimitReached()
                        }
                    }
                }
            }
        }
    }
}
