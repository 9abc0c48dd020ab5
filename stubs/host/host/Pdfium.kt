// Stand-in for the host's PDF renderer (PDFium behind android.graphics.pdf.PdfRenderer), which Robolectric lacks:
// the page count is read from the file's own page objects (none: not a PDF, the renderer's error); pages render blank, 120×160.
package host

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileInputStream
import java.io.IOException

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
class Pdfium {
    private var pages = 0

    @Implementation fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        pages = Regex("/Type/Page\\b").findAll(FileInputStream(input.fileDescriptor).readBytes().decodeToString()).count()
        if (pages == 0) throw IOException("file not in PDF format or corrupted")
    }
    @Implementation fun getNumPages() = pages
    @Implementation fun getPageWidth(i: Int) = 120
    @Implementation fun getPageHeight(i: Int) = 160
    @Implementation fun retainPage(i: Int) {}
    @Implementation fun releasePage(i: Int) {}
    @Implementation fun renderPage(i: Int, b: Bitmap, r: Rect?, m: Matrix?, p: RenderParams?, f: Boolean) {}
    @Implementation fun ensurePdfDestroyed() {}
}
