package app.picker.adapter

import android.view.View
import com.doris.media.picker.model.MediaModel

/**
 * 媒体照片选择监听接口
 *
 */
interface PickerSelectionListener {

    /**
     * 选择限制达到时
     */
    fun onLimitReached()

    /**
     * 预览点击
     *
     * @param view 图片视图
     * @param item 媒体实体
     */
    fun onPreviewClick(view: View, item: MediaModel)
}
