/*
 * Shows a signature image full-screen, loaded either from a file path or from a bitmap held in the
 * companion object. Callers either use start with a path, or call cachePendingBitmap and then open
 * the activity without a "Path" extra. A non-empty path takes priority over the cached bitmap.
 */
package com.lanlavo.autograph.activity

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.lanlavo.autograph.R
import com.lanlavo.autograph.ad.AdActivity
import kotlinx.android.synthetic.main.activity_sign_perview.*
import org.jetbrains.anko.startActivity

class SignPerviewActivity : AdActivity() {

    override fun getLayoutId() = R.layout.activity_sign_perview

    companion object {
        // Shown when the activity is opened without a "Path" extra
        private var pendingBitmap: Bitmap? = null

        fun start(context: Context?, path: String) {
            context?.startActivity<SignPerviewActivity>("Path" to path)
        }

        fun cachePendingBitmap(bitmap: Bitmap?) {
            pendingBitmap = bitmap
        }
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val path = intent.getStringExtra("Path")
        // A null or recycled bitmap and no path means there is nothing to show, so the screen
        // closes at once.
        if ((pendingBitmap == null || pendingBitmap!!.isRecycled) && path.isNullOrEmpty()) {
            finish()
        } else if (path.isNullOrEmpty()) {
            photo_view.setImageBitmap(pendingBitmap)
        } else {
            // SIZE_ORIGINAL makes Glide decode at the image's own dimensions rather than
            // downsampling to the view size.
            Glide.with(mContext).load(path).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(photo_view)
        }
    }

}
