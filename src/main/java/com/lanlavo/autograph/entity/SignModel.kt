/*
 * Stores each signature as a LitePal row whose sign column holds PNG Base64 text; save encodes a
 * Bitmap, and loadBitmap decodes it back.
 */
package com.lanlavo.autograph.entity

import android.graphics.Bitmap
import app.core.net.widget.BitmapUtils2
import org.litepal.crud.LitePalSupport

/**
 * 签名库里的一条签名，sign 为签名图片的 Base64（PNG）
 */
class SignModel : LitePalSupport() {
    var id: Long = 0
    var sign: String = ""

    fun loadBitmap(): Bitmap? = BitmapUtils2.decodeBase64ToBitmap(sign)

    companion object {
        /** 保存一条新签名 */
        fun save(bitmap: Bitmap) {
            SignModel().apply { sign = BitmapUtils2.bitmapToBase64(bitmap) }.save()
        }
    }
}
