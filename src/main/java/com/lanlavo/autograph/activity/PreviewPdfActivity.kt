/*
 * Renders the PDF named by the "Path" extra to one image per page on a background thread, then
 * opens PdfPageActivity with the pages and closes itself.
 */
package com.lanlavo.autograph.activity

import android.app.Activity
import android.widget.Toast
import app.core.net.widget.BitmapUtils2
import com.lanlavo.autograph.R
import com.lanlavo.autograph.ad.AdActivity
import kotlin.concurrent.thread

/**
 * Pdf 转成每页一张图片，交给 PdfPageActivity 选择签名页面
 */
class PreviewPdfActivity : AdActivity() {

    override fun getLayoutId(): Int = R.layout.activity_preview_pdf

    override fun init() {
        val pdfPath = intent.getStringExtra("Path")
        // A missing or empty path closes the screen at once without setting a result.
        if (pdfPath.isNullOrEmpty()) {
            finish()
            return
        }
        showDefaultLoadingDialog()
        thread {
            val pages = BitmapUtils2.renderPdfToImages(mContext, pdfPath)
            // The dialog and the navigation must run on the UI thread, so the rendered pages are
            // handed back through runOnUiThread.
            runOnUiThread {
                dismissLoadingDialog()
                // An empty page list means rendering produced nothing; the screen still closes,
                // but without RESULT_OK.
                if (pages.isEmpty()) {
                    Toast.makeText(this, "文档有误", Toast.LENGTH_SHORT).show()
                } else {
                    PdfPageActivity.start(mContext, pages)
                    // 页面已交给 PdfPageActivity，文档选择页一并关闭
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        }
    }
}
