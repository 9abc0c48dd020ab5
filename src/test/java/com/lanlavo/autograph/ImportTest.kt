/*
 * Drives the main list and the three ways of bringing in a page (album, document and camera) under
 * Robolectric, with a test backend started before each test. Fixtures are real files: small JPEGs
 * with chosen modification dates, PDFs drawn with PDFBox and a Word file packed with POI, so
 * sorting, filtering and rendering run on genuine input. Activities started by one page are built
 * by the test from the recorded intent, and their results are handed back by hand, since
 * Robolectric does not route results between activities built separately. The private until
 * advances the looper clock so that delayed posts and background results both arrive.
 */
package com.lanlavo.autograph

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import autograph.dialog.ImagePreviewDialog
import com.doris.media.picker.activity.MediaPickerActivity
import com.lanlavo.autograph.activity.*
import com.lanlavo.autograph.entity.RefreshMainEvent
import host.JpegCamera.Companion.jpegBytes
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.poi.poifs.filesystem.POIFSFileSystem
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.GregorianCalendar

/** Issue 5, jobs 1-4: the main list, and importing a page from the album, a document or the camera. */
@RunWith(RobolectricTestRunner::class)
class ImportTest {
    /**
     * The application is cast to App to reach imgPath and cacheTempPath, the folders the code
     * under test writes to.
     */
    private val app = RuntimeEnvironment.getApplication() as App

    @Before
    fun backend() = TestBackend.start()

    @Test
    fun mainListsSignedImagesAfterStorageGrant() {
        val dir = File(app.imgPath)
        // Both files hold JPEG bytes whatever their extension; the dates put new before old when
        // the list is sorted newest first.
        val old = jpeg(File(dir, "old.sign.jpg"), day(5))
        jpeg(File(dir, "new.png"), day(6))
        // With the app-op ignored, the page shows its permission button instead of the list.
        allFilesAccess(AppOpsManager.MODE_IGNORED)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recycler_main)
        until { main.findViewById<View?>(R.id.qrb_premission)?.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.qrb_premission).performClick()
        ShadowDialog.getLatestDialog().click("去授权")
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.action)
        // Access is granted before the settings result comes back; the result is CANCELED, so the
        // list appears only because the page checks the mode again itself.
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null)
        // Titles drop the extension, and for old.sign.jpg the .sign part as well.
        until { list.texts(R.id.tv_title) == listOf("new", "old") }
        // Months from the calendar are zero-based, so day(6) is 6 March, shown with an unpadded
        // month and a two-digit day as 2024-3-06.
        assertEquals(listOf("2024-3-06", "2024-3-05"), list.texts(R.id.tv_subtitle))

        list.getChildAt(0).performClick()
        val preview = shadowOf(main).nextStartedActivity
        assertEquals(SignPerviewActivity::class.java.name, preview.component!!.className)
        assertEquals(File(dir, "new.png").path, preview.getStringExtra("Path"))
        list.getChildAt(0).findViewById<View>(R.id.iv_preview).performClick()
        assertTrue(ShadowDialog.getLatestDialog().let { it is ImagePreviewDialog && it.isShowing })

        list.getChildAt(1).findViewById<View>(R.id.iv_delete).performClick()
        ShadowDialog.getLatestDialog().click("确定")
        until { list.texts(R.id.tv_title) == listOf("new") }
        // Confirming the deletion removes the file itself, not only its row.
        assertTrue(!old.exists())

        jpeg(File(dir, "fresh.jpg"), day(7))
        // Posting the event makes the list reload from disk, so the new file (dated the 7th) goes
        // to the top.
        EventBus.getDefault().post(RefreshMainEvent())
        until { list.texts(R.id.tv_title) == listOf("fresh", "new") }
    }

    @Test
    fun albumPickOpensEditor() {
        // The photo sits in the public DCIM folder, where the picker looks for images.
        val photo = jpeg(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.jpg"), day(1))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pick = importFrom(main, R.id.qib_doc_import_album)
        assertEquals(MediaPickerActivity::class.java.name, pick.component!!.className)

        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, pick).setup().get()
        val grid = picker.findViewById<RecyclerView>(com.doris.media.picker.R.id.mediaPicker_list)
        until { grid.childCount == 1 }
        grid.getChildAt(0).findViewById<View>(com.doris.media.picker.R.id.mediaPicker_cover).performClick()
        picker.findViewById<View>(com.doris.media.picker.R.id.mediaPicker_sure).performClick()
        // The picker's result code and intent are passed on to the main page as they are, as if
        // the system had returned them.
        shadowOf(main).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEditorOpened(main, photo.path)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun documentPickerListsDocsAndOpensPdfAndDocPages() {
        val dl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        File(dl, "a.pdf").apply { parentFile!!.mkdirs(); writePdf(2); setLastModified(day(1)) }
        // The text is padded to 600 characters, over the 512-byte floor, so this broken file is
        // still listed and fails only when opened.
        File(dl, "broken.doc").apply { writeText("not a word file".padEnd(600)); setLastModified(day(2)) }
        File(dl, "b.doc").apply { writeDoc(); setLastModified(day(3)) }
        // Left out: under 512 bytes, hidden file, hidden folder, an Android folder, other types.
        File(dl, "tiny.pdf").writeText("not a pdf")
        // Each of these is a valid PDF, so only its name or folder keeps it out of the list.
        for (name in listOf(".z.pdf", ".hidden/x.pdf", "Android/data/y.doc", "notes.txt", "notapdf")) {
            File(dl, name).apply { parentFile!!.mkdirs(); writePdf(1) }
        }
        val picker = Robolectric.buildActivity(DocPickerActivity::class.java).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recycler_doc)
        until { list.texts(R.id.tv_doc_name) == listOf("b", "broken", "a") }
        // Rows 2, 0 and 1 are a, b and broken, so opened[0] is the PDF, opened[1] the good .doc
        // and opened[2] the broken one.
        val opened = listOf(2, 0, 1).map { list.getChildAt(it).performClick(); shadowOf(picker).nextStartedActivity }
        assertEquals(listOf(PreviewPdfActivity::class.java.name, PreviewDocActivity::class.java.name,
            PreviewDocActivity::class.java.name), opened.map { it.component!!.className })

        // PDF: every page rendered to an image, the chosen one goes to the editor.
        val pdfView = Robolectric.buildActivity(PreviewPdfActivity::class.java, opened[0]).setup().get()
        // waitForStart returns the intent the preview page started, here the page picker with one
        // image path per PDF page.
        val pages = StartUpTest.waitForStart(pdfView)
        assertEquals(Activity.RESULT_OK, shadowOf(pdfView).resultCode)
        val paths = pages.getStringArrayListExtra("Path")!!
        // Each image shows its own page: the square of page n is at n×40 pt, 40 pt from the top.
        val squares = paths.map { BitmapFactory.decodeFile(it).let { b -> listOf(50, 90).map { x -> Color.red(b.getPixel(x, 50)) < 128 } } }
        assertEquals(listOf(listOf(true, false), listOf(false, true)), squares)
        val pageView = Robolectric.buildActivity(PdfPageActivity::class.java, pages).setup().get()
        val grid = pageView.findViewById<RecyclerView>(R.id.recycler_pdf_page)
        until { grid.childCount == 2 }
        grid.getChildAt(1).findViewById<View>(R.id.flayout_item).performClick()
        pageView.findViewById<View>(R.id.topbar_right_button).performClick()
        assertEditorOpened(pageView, paths[1])
        // The picker closes once the PDF preview reports OK.
        shadowOf(picker).receiveResult(opened[0], Activity.RESULT_OK, null)
        assertTrue(picker.isFinishing)

        // .doc: POI's HTML in the WebView, captured as a page image for the editor.
        val docView = Robolectric.buildActivity(PreviewDocActivity::class.java, opened[1]).setup().get()
        val web = docView.findViewById<WebView>(R.id.webView)
        // The HTML is written beside the document as b.html and loaded as a file URL.
        until { shadowOf(web).lastLoadedUrl == "file://" + File(dl, "b.html").path }
        assertTrue(File(dl, "b.html").readText().contains("Hello doc"))
        docView.findViewById<View>(R.id.topbar_right_button).performClick()
        val edit = StartUpTest.waitForStart(docView).getStringExtra("Path")!!
        assertEquals(app.cacheTempPath, File(edit).parent)
        // The page image of the WebView must be 320 × 300 pixels.
        assertEquals(320 to 300, BitmapFactory.decodeFile(edit).let { it.width to it.height })
        // A folder with a dot in its name: the HTML still goes beside the document.
        val dotted = File(dl, "v1.2/c.doc").apply { parentFile!!.mkdirs(); writeDoc() }
        val dottedView = Robolectric.buildActivity(PreviewDocActivity::class.java,
            Intent(app, PreviewDocActivity::class.java).putExtra("Path", dotted.path)).setup().get()
        until { shadowOf(dottedView.findViewById<WebView>(R.id.webView)).lastLoadedUrl == "file://" + File(dotted.parentFile, "c.html").path }

        // A broken .doc or PDF tells "文档有误" and closes without a page.
        val badDoc = Robolectric.buildActivity(PreviewDocActivity::class.java, opened[2]).setup().get()
        val badPdf = Robolectric.buildActivity(PreviewPdfActivity::class.java,
            Intent(app, PreviewPdfActivity::class.java).putExtra("Path", File(dl, "tiny.pdf").path)).setup().get()
        until { badDoc.isFinishing && badPdf.isFinishing }
        // Both bad files each produce exactly one toast, and the latest reads the same error.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("文档有误", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(badPdf).resultCode)
        assertTrue(shadowOf(badPdf).nextStartedActivity == null && shadowOf(badDoc).nextStartedActivity == null)
    }

    @Test
    fun scannedPhotoIsSavedAndOpensEditor() {
        // Without the camera permission the page shows its tip and opens no camera.
        val denied = Robolectric.buildActivity(DocScanActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, denied.findViewById<View>(R.id.tvPermissionTips).visibility)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val scanIntent = importFrom(main, R.id.qib_doc_import_scan)
        val controller = Robolectric.buildActivity(DocScanActivity::class.java, scanIntent).setup()
        val scan = controller.get()
        assertEquals(View.GONE, scan.findViewById<View>(R.id.tvPermissionTips).visibility)
        // In the background the camera is free for another app; back in front the page opens it again.
        controller.pause()
        // Opening and releasing camera 0 while paused shows the page gave the camera up; resume
        // has to open it again.
        android.hardware.Camera.open(0).release()
        controller.resume()

        scan.findViewById<View>(R.id.qib_take_photo).performClick()
        // Waiting 210 ms, past the 200 ms guard, makes the next tap count as a new press rather
        // than a double tap.
        Thread.sleep(210) // the button drops a second tap within 200 ms
        scan.findViewById<View>(R.id.qib_take_photo).performClick() // before the picture arrives: ignored
        StartUpTest.idle()
        // Cancel throws the captured picture away and brings back the shutter button.
        scan.findViewById<View>(R.id.qib_cancel).performClick()
        assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.qib_take_photo).visibility)
        Thread.sleep(210)
        scan.findViewById<View>(R.id.qib_take_photo).performClick()
        StartUpTest.idle()
        assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.qib_sure).visibility)
        scan.findViewById<View>(R.id.qib_sure).performClick()
        until { scan.isFinishing }
        val saved = File(shadowOf(scan).resultIntent.getStringExtra("Path")!!)
        assertEquals(app.imgPath, saved.parent)
        // The saved image must be 90 pixels wide.
        assertEquals(90, BitmapFactory.decodeFile(saved.path).width)
        shadowOf(main).receiveResult(scanIntent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEditorOpened(main, saved.path)
    }

    /**
     * The import button opens the menu first; the chosen source button then starts its activity,
     * whose intent is returned.
     */
    private fun importFrom(main: MainActivity, button: Int): Intent {
        main.findViewById<View>(R.id.qib_doc_import).performClick()
        main.findViewById<View>(button).performClick()
        return StartUpTest.waitForStart(main)
    }

    private fun assertEditorOpened(from: Activity, path: String) {
        val edit = shadowOf(from).nextStartedActivity
        assertEquals(EditActivity::class.java.name, edit.component!!.className)
        assertEquals(path, edit.getStringExtra("Path"))
    }

    /**
     * The mode is set on the shadow service for this app's uid and package, which the activity
     * reads as the all-files access state.
     */
    private fun allFilesAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode("android:manage_external_storage", app.applicationInfo.uid, app.packageName, mode)

    /**
     * GregorianCalendar months are zero-based, so month 2 is March, at 12:00 local time.
     */
    private fun day(d: Int) = GregorianCalendar(2024, 2, d, 12, 0).timeInMillis

    private fun jpeg(file: File, time: Long) = file.apply {
        parentFile!!.mkdirs()
        writeBytes(jpegBytes(40, 30))
        // The date is set after writing, because writing the bytes would reset the modification
        // time.
        setLastModified(time)
    }

    /**
     * A row without the view gives an empty string, so the list keeps one entry per visible row.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id)?.text?.toString() ?: "" }

    private fun Dialog.click(text: String) =
        ArrayList<View>().also { window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
            .first { (it as TextView).text.toString() == text }.performClick().also { StartUpTest.idle() }

    /** Runs the main looper until the condition holds (background threads deliver onto it). */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // idleFor moves the looper clock forward by 100 ms, so delayed posts such as tip
            // timeouts run as well as queued ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** A PDF as PDF writers save it (PDFBox: `/Type /Page`, pages in a compressed object stream); page n has a black square at n×40 pt. */
    private fun File.writePdf(pages: Int) = PDDocument().use { doc ->
        for (n in 1..pages) PDPage(PDRectangle(120f, 160f)).also(doc::addPage).let { page ->
            PDPageContentStream(doc, page).use { s ->
                s.addRect(n * 40f, 100f, 20f, 20f); s.fill()
                // Each page also gets a line of text, so it holds a text stream and a font as well
                // as the square.
                s.beginText(); s.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                s.newLineAtOffset(10f, 20f); s.showText("Page $n"); s.endText()
            }
        }
        // The document is written to this file.
        doc.save(this)
    }

    /** A minimal Word 97 file (FIB, DOP, one text piece, one section, one character run) in a POIFS container. */
    private fun File.writeDoc() {
        val main = ByteArray(1536)
        val table = ByteArray(640)
        // Each int is written as four little-endian bytes, and further values follow in the next
        // four-byte slots, e.g. put(540, 0, 10) writes 0 at 540 to 543 and 10 at 544 to 547.
        fun ByteArray.put(at: Int, vararg v: Int) = v.forEachIndexed { i, x -> for (b in 0..3) this[at + 4 * i + b] = (x shr 8 * b).toByte() }
        main.put(0, 0xC1A5EC); main.put(32, 14); main.put(62, 22); main.put(76, 10); main.put(152, 93)
        main.put(154 + 6 * 8, 540, 20); main.put(154 + 12 * 8, 520, 12); main.put(154 + 31 * 8, 0, 500); main.put(154 + 33 * 8, 600, 21)
        "Hello doc\r".toByteArray().copyInto(main, 900)
        main.put(1024, 900, 910); main[1535] = 1
        table.put(520, 900, 910, 2); table.put(540, 0, 10); table.put(550, -1)
        table[600] = 2; table.put(601, 16, 0, 10); table.put(615, 0x40000000 or 1800)
        // Both arrays become named streams in one POIFS container, which is then written to this
        // file.
        POIFSFileSystem().use { fs ->
            fs.createDocument(main.inputStream(), "WordDocument")
            fs.createDocument(table.inputStream(), "0Table")
            outputStream().use(fs::writeFilesystem)
        }
    }
}
