// Stand-in for the Doris media picker's com.doris.media.picker.utils.MediaUtils (library not served):
// lists the image files of a folder, deletes a file and tells the media scanner about a file.
package com.doris.media.picker.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import com.doris.media.picker.model.MediaModel
import java.io.File
import java.util.Locale

object MediaUtils {

    private val IMAGE_SUFFIXES = arrayOf("jpg", "jpeg", "png", "webp", "gif", "bmp")

    /**
     * 查询文件夹（含子文件夹，跳过隐藏项）中的图片，按修改时间倒序回调
     */
    @JvmStatic
    fun queryMedia(context: Context, path: String, callback: (ArrayList<MediaModel>) -> Unit) {
        val list = ArrayList<MediaModel>()
        File(path).walkTopDown()
            .onEnter { !it.name.startsWith(".") }
            .filter { it.isFile && !it.name.startsWith(".") && it.extension.lowercase(Locale.ROOT) in IMAGE_SUFFIXES }
            .forEach { file ->
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, options)
                list.add(
                    MediaModel(
                        path = file.absolutePath, name = file.name, type = 1,
                        width = options.outWidth, height = options.outHeight,
                        lastModifed = file.lastModified(), sizeTransform = formatSize(file.length())
                    )
                )
            }
        list.sortByDescending { it.lastModifed }
        callback(list)
    }

    /**
     * 删除文件并通知媒体库
     */
    @JvmStatic
    fun deleteMedia(context: Context, path: String) {
        File(path).delete()
        scanFile(context, path)
    }

    /**
     * 通知媒体库扫描文件
     */
    @JvmStatic
    fun scanFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    private fun formatSize(size: Long): String = when {
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format(Locale.ROOT, "%.1fKB", size / 1024f)
        else -> String.format(Locale.ROOT, "%.1fMB", size / 1024f / 1024f)
    }
}
