// Stand-in for the Doris media picker's com.doris.media.picker.model.MediaModel (library not served):
// one media file as the picker and the app's lists show it.
package com.doris.media.picker.model

import java.io.Serializable

/**
 * 媒体文件：type 1 图片，2 视频，3 音频
 */
data class MediaModel(
    var path: String = "",
    var name: String = "",
    var type: Int = 1,
    var width: Int = 0,
    var height: Int = 0,
    var lastModifed: Long = 0,
    var sizeTransform: String = "",
    var durationTransform: String = ""
) : Serializable
