// Stand-in for the Doris media picker's com.doris.media.picker.result.MediaPickerResult (library not
// served): what the picker returns.
package com.doris.media.picker.result

class MediaPickerResult(val isPicker: Boolean, val paths: ArrayList<String>) {
    val firstPath: String
        get() = paths.firstOrNull() ?: ""
}
