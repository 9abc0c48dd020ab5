/*
 * Lists local PDF and .doc files and opens the chosen one in a preview screen. init wires the
 * adapter and a result launcher, then starts loadDocs at once if storage permission is held, or
 * shows a prompt whose grant callback starts it. loadDocs walks up two parents from the documents
 * path, and collectDocs scans that tree on a worker thread into the shared docFiles list. The list
 * is then sorted newest first and handed to DocAdapter on the UI thread.
 */
package com.lanlavo.autograph.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lanlavo.autograph.App
import com.lanlavo.autograph.R
import com.lanlavo.autograph.ad.AdActivity
import app.permission.request.PermissionRequester
import kotlinx.android.synthetic.main.activity_doc_picker.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread

class DocPickerActivity : AdActivity() {

    /**
     * Filled by collectDocs on the worker thread and then handed to the adapter; loadDocs clears
     * it before each scan.
     */
    private val docFiles = ArrayList<File>()
    private lateinit var mDocAdapter: DocAdapter


    override fun getLayoutId(): Int = R.layout.activity_doc_picker

    override fun init() {
        topBar.setTitle("本地文档")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }


        // When a preview finishes with RESULT_OK, this picker finishes too; any other result
        // leaves it open.
        val previewDoc =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }
        mDocAdapter = DocAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val file = getItem(position)
                val name = file.name
                // Only a pdf suffix, in any case, goes to the PDF viewer; every other listed file,
                // a .doc, goes to PreviewDocActivity. Both get the absolute path under "Path".
                if (name.endsWith("pdf", ignoreCase = true)) {
                    val intent =
                        Intent(mContext, PreviewPdfActivity::class.java).apply {
                            putExtra("Path", file.absolutePath)
                        }
                    previewDoc.launch(intent)
                } else {
                    val intent = Intent(
                        mContext,
                        PreviewDocActivity::class.java
                    ).apply { putExtra("Path", file.absolutePath) }
                    previewDoc.launch(intent)
                }

            }
        }
        recycler_doc.layoutManager = LinearLayoutManager(mContext)
        (recycler_doc.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_doc.adapter = mDocAdapter

        // Without MANAGE_EXTERNAL_STORAGE, only the onGranted callback starts the scan; a denial
        // leaves the prompt showing.
        if (XXPermissions.isGranted(
                mContext,
                Permission.MANAGE_EXTERNAL_STORAGE
            )
        ) {
            loading_view.showLoading()
            loadDocs()
        } else {
            loading_view.showNoPermission("需要请求存储权限，用于加载您的本地文档，实现文档的选择")
            loading_view.setBtnClickListener {
                PermissionRequester.requestPermissions(
                    mActivity,
                    "需要存储权限，用于获取本地文档",
                    object :
                        PermissionRequester.PermissionCallback {
                        override fun onGranted() {
                            loading_view.showLoading()
                            loadDocs()
                        }

                        override fun onDenied() {
                        }

                    },
                    Permission.MANAGE_EXTERNAL_STORAGE
                )
            }

        }

    }

    private fun loadDocs() {
        docFiles.clear()
        // The scan root is two directory levels above getDocumentsPath(). If that path or either
        // parent is missing, only the empty tip shows.
        var file: File? = File(App.instance.getDocumentsPath())
        if (file!!.exists()) {
            file = file.parentFile
            if (file != null && file.exists()) {
                file = file.parentFile
                if (file != null && file.exists()) {
                    // The walk runs on a worker thread; the loading view and adapter are touched
                    // only inside runOnUiThread.
                    thread {
                        collectDocs(file!!)
                        if (docFiles.size > 1) {
                            // Sorts newest first by comparing o2 with o1, so a file modified at
                            // 2000 ms comes before one modified at 1000 ms.
                            docFiles.sortWith { o1, o2 ->
                                o2.lastModified()
                                    .compareTo(o1.lastModified())
                            }
                        }
                        runOnUiThread {
                            loading_view.hide()
                            mDocAdapter.setNewInstance(docFiles)

                            // An empty result replaces the hidden spinner with the empty tip.
                            if (docFiles.isEmpty()) {
                                loading_view.showTip("暂无文档")
                            }
                        }
                    }

                }
            } else {
                loading_view.showTip("暂无文档")
            }
        } else {
            loading_view.showTip("暂无文档")
        }
    }

    /**
     * Matches a case-insensitive suffix, so a.PDF and b.Doc pass, but c.docx does not.
     */
    private fun isDocFile(name: String): Boolean {
        return name.endsWith(".pdf", ignoreCase = true) || name.endsWith(
            ".doc",
            ignoreCase = true
        )
    }

    /**
     * Depth-first walk that appends matches straight into docFiles; a null from listFiles ends
     * that branch.
     */
    private fun collectDocs(file: File) {
        val files = file.listFiles()
        if (files != null) {
            for (child in files) {
                val name: String = child.getName()
                // Hidden entries are skipped
                if (name.startsWith(".", ignoreCase = true)) {
                    continue
                }
                if (child.isDirectory) {
                    // This is a substring test on the whole path, so any directory whose path
                    // contains Android is skipped, along with everything under it.
                    val absolutePath: String = child.getAbsolutePath()
                    // App data directories are not searched
                    if (absolutePath.contains("Android")) {
                        continue
                    }
                    collectDocs(child)
                } else {
                    // Files under 512 bytes are left out even when the suffix matches.
                    if (isDocFile(name) && child.length() >= 512) {
                        docFiles.add(child)
                    }
                }

            }
        }
    }

    class DocAdapter : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_doc) {
        /**
         * Formats a year, an unpadded month and a two-digit day.
         */
        private val dateFormat = SimpleDateFormat("yyyy-M-dd", Locale.getDefault())
        override fun convert(holder: BaseViewHolder, item: File) {
            holder.setImageResource(R.id.iv_icon, getIconResId(item.name))
            // Shows the text before the first dot, so a.b.pdf is shown as a.
            val name = item.name.substring(0, item.name.indexOf("."))
            holder.setText(R.id.tv_doc_name, name)
            holder.setText(R.id.tv_doc_time, dateFormat.format(Date(item.lastModified())))
            // Only the last row hides its divider line.
            holder.setVisible(R.id.v_line, getItemPosition(item) != itemCount - 1)
        }


        /**
         * Uses the same suffix test as the click handler: pdf gets the PDF icon, anything else the
         * doc icon.
         */
        private fun getIconResId(name: String): Int {
            var id = R.drawable.svg_doc
            if (name.endsWith("pdf", ignoreCase = true)) {
                id = R.drawable.svg_pdf
            }
            return id
        }
    }


}
