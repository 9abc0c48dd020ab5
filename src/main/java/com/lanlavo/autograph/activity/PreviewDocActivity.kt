/*
 * Shows a Word document in a WebView and turns it into an image for signing. init first converts
 * the document on a worker thread to an HTML file beside it, then loads that file. The next button
 * draws the WebView's whole content to a bitmap on another thread, saves it as a JPEG in the app's
 * temp cache, and opens EditActivity with it. Both threads cover their work with the loading
 * dialog and return to the UI thread to finish.
 */
package com.lanlavo.autograph.activity

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Toast
import app.core.net.widget.BitmapUtils2
import app.core.net.widget.WordHtmlConverter
import com.lanlavo.autograph.App
import com.lanlavo.autograph.R
import com.lanlavo.autograph.ad.AdActivity
import kotlinx.android.synthetic.main.activity_preview_doc.*
import kotlin.concurrent.thread

class PreviewDocActivity : AdActivity() {
    override fun initBeforeContent() {
        // Android requires this to be called before any WebView is created; without it the capture
        // would draw only the visible part of the page.
        WebView.enableSlowWholeDocumentDraw()
    }

    override fun init() {
        val docPath = intent.getStringExtra("Path")
        if (docPath.isNullOrEmpty()) {
            finish()
            return
        }
        // The file name without its extension, so "/docs/report.doc" gives "report".
        val title = docPath.substring(docPath.lastIndexOf("/") + 1, docPath.lastIndexOf("."))
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val imageButton =
            topBar.addRightImageButton(R.mipmap.ic_next, R.id.topbar_right_button)
        imageButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageButton.setOnClickListener {
            val width: Int = webView.width
            // Content height in CSS pixels times the zoom, rounded: 801 at scale 2.75 gives
            // 2203.25, so 2203.
            val height = (webView.contentHeight * webView.scale + 0.5).toInt()
            showDefaultLoadingDialog()
            thread {
                val bitmap = BitmapUtils2.captureWebView(webView, width, height)
                val imgPath = BitmapUtils2.saveJpegToDir(mContext, bitmap, App.getInstance().cacheTempPath)
                runOnUiThread {
                    dismissLoadingDialog()
                    EditActivity.start(mContext, imgPath)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
        val webSettings = webView.settings
        webSettings.useWideViewPort = true
        webSettings.allowFileAccess = true
        webSettings.loadWithOverviewMode = true
        // Keeps the path up to the last "." and appends "html", so "/x.y/a.b.doc" becomes
        // "/x.y/a.b.html".
        val htmlPath = docPath.substring(0, docPath.lastIndexOf(".") + 1) + "html"
        showDefaultLoadingDialog()
        thread {
            val converted = WordHtmlConverter.convertWordToHtml(docPath, htmlPath)
            runOnUiThread {
                dismissLoadingDialog()
                if (converted) {
                    webView.loadUrl("file://$htmlPath")
                } else {
                    Toast.makeText(this, "文档有误", Toast.LENGTH_SHORT).show();
                    finish()
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_preview_doc
}
