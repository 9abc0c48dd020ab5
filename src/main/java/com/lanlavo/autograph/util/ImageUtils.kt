/*
 * Passes a non-null bitmap to BitmapUtils2.saveBitmapToDefaultDir and returns its path string, or
 * returns null when no bitmap is given.
 */
package com.lanlavo.autograph.util

import android.content.Context
import android.graphics.Bitmap
import app.core.net.widget.BitmapUtils2

object ImageUtils {

    /**
     * 把签好的图片保存到图片目录（首页列出的目录），返回文件路径
     */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap?): String? {
        bitmap ?: return null
        return BitmapUtils2.saveBitmapToDefaultDir(context, bitmap)
    }
}
