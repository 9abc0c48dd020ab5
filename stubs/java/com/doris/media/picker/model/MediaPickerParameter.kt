// Stand-in for the Doris media picker's com.doris.media.picker.model.MediaPickerParameter (library not
// served): the options the picker is opened with.
package com.doris.media.picker.model

import com.doris.media.picker.R
import java.io.Serializable

class MediaPickerParameter : Serializable {
    /** 已选中的数据 */
    var pickerData: ArrayList<MediaModel> = ArrayList()
    var audioIconColorRes: Int = R.color.colorPrimary
    var numBorderColorRes: Int = R.color.colorPrimary
    /** 点击图片预览，选择用勾选框/数字 */
    var needPreview = false
    /** 显示选择序号 */
    var showNum = false
    var isLight = false
    /** 最多可选数量 */
    var max = 1
    var sureIconRes = 0
    /** true 以列表行显示（MediaPickerAdapter2），false 以宫格显示（MediaPickerAdapter） */
    var isRow = false

    fun sureIcon(res: Int): MediaPickerParameter {
        sureIconRes = res
        return this
    }
}
