// Stand-in for the host's camera device: Robolectric's camera hands the JPEG callback no bytes; this one hands it
// a 90×120 JPEG, as a camera would.
package host

import android.graphics.Bitmap
import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream

@Implements(Camera::class)
class JpegCamera : ShadowCamera() {
    @Implementation
    public override fun takePicture(s: Camera.ShutterCallback?, r: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) =
        jpeg!!.onPictureTaken(jpegBytes(90, 120), null)

    companion object {
        fun jpegBytes(w: Int, h: Int): ByteArray = ByteArrayOutputStream().also {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
    }
}
