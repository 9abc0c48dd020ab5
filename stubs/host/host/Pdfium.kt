// Stand-in for the host's PDF renderer (PDFium behind android.graphics.pdf.PdfRenderer), which Robolectric lacks:
// PDFBox reads the document (not a PDF: PDFBox's IOException, as the renderer's error) and draws each page to fill the bitmap it is given.
package host

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.FileInputStream

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
class Pdfium {
    private var doc: PDDocument? = null

    @Implementation fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        doc = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }
    @Implementation fun getNumPages() = doc!!.numberOfPages
    @Implementation fun getPageWidth(i: Int) = size(i).first
    @Implementation fun getPageHeight(i: Int) = size(i).second
    @Implementation fun retainPage(i: Int) {}
    @Implementation fun releasePage(i: Int) {}
    /**
     * The clip, matrix, render params and last flag are ignored, unlike Android's PdfRenderer,
     * which draws through the given transform into the given clip and honours the render mode.
     */
    @Implementation fun renderPage(i: Int, b: Bitmap, r: Rect?, m: Matrix?, p: RenderParams?, f: Boolean) {
        val (w, h) = size(i)
        val image = BufferedImage(b.width, b.height, BufferedImage.TYPE_INT_ARGB)
        val g = image.createGraphics().apply { background = Color(0, true) } // PDFBox clears the page with it: keep it see-through
        PDFRenderer(doc).renderPageToGraphics(i, g, b.width.toFloat() / w, b.height.toFloat() / h)
        g.dispose()
        b.setPixels(image.getRGB(0, 0, b.width, b.height, null, 0, b.width), 0, b.width, 0, 0, b.width, b.height)
    }
    @Implementation fun ensurePdfDestroyed() { doc?.close() }

    /** The page's size in points: its crop box, turned with the page. */
    private fun size(i: Int) = doc!!.getPage(i).let { page ->
        val box = page.cropBox
        if (page.rotation % 180 == 0) box.width.toInt() to box.height.toInt() else box.height.toInt() to box.width.toInt()
    }
}
