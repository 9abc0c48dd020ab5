// Stand-in for the Doris media picker's com.doris.media.picker.model.MediaPickerPreviewParameter (library
// not served): what PreviewImageActivity shows.
package com.doris.media.picker.model

import java.io.Serializable

class MediaPickerPreviewParameter : Serializable {
    /** "Light" 浅色背景，其他为深色背景 */
    var theme = "Dark"
    var imagePath = ""

    fun statusTheme(theme: String): MediaPickerPreviewParameter {
        this.theme = theme
        return this
    }

    fun path(path: String): MediaPickerPreviewParameter {
        imagePath = path
        return this
    }
}
