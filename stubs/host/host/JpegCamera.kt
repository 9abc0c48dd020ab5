// Stand-in for the host's camera device: Robolectric's camera hands the JPEG callback no bytes; this one hands it
// a 90×120 JPEG a moment later, as a camera would. Like a device, it refuses an open without the camera
// permission or while the camera is still held, and a second picture before the preview is started again.
package host

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream

@Implements(Camera::class)
class JpegCamera : ShadowCamera() {
    private var taking = false

    @Implementation
    public override fun takePicture(s: Camera.ShutterCallback?, r: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        if (taking) throw RuntimeException("takePicture failed")
        taking = true
        // The shutter and raw callbacks are ignored and a null jpeg callback throws here, unlike
        // Android's Camera, which calls whichever callbacks it is given and accepts null for any
        // of them.
        Handler(Looper.getMainLooper()).post { jpeg!!.onPictureTaken(jpegBytes(90, 120), null) }
    }

    @Implementation
    public override fun startPreview() {
        super.startPreview()
        taking = false
    }

    companion object {
        /** The last camera opened, with the application (each test has its own) that opened it */
        private var held: Pair<Any, Camera>? = null

        @Suppress("ACCIDENTAL_OVERRIDE") // hides ShadowCamera's static open, as a shadow's static does
        @JvmStatic
        @Implementation
        fun open(cameraId: Int): Camera {
            val app = RuntimeEnvironment.getApplication()
            val granted = app.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            if (!granted || held?.let { it.first === app && !Shadow.extract<ShadowCamera>(it.second).isReleased } == true) {
                throw RuntimeException("Fail to connect to camera service")
            }
            return ReflectionHelpers.callStaticMethod<Camera>(ShadowCamera::class.java, "open", ClassParameter.from(Int::class.javaPrimitiveType, cameraId))
                .also { held = app to it }
        }

        fun jpegBytes(w: Int, h: Int): ByteArray = ByteArrayOutputStream().also {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
    }
}
