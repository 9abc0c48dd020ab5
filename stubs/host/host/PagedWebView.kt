// Stand-in for the host's browser engine (Chromium measures a WebView and lays out its page), which Robolectric lacks:
// the view takes the size and frame its layout gives it and reports a page 300 px high at scale 1.
package host

import android.view.View
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(WebView::class)
class PagedWebView : ShadowWebView() {
    @RealObject private lateinit var web: WebView

    /**
     * Takes each spec's size whatever its mode, unlike Android's WebView, which sizes to its page
     * when the height is not fixed.
     */
    @Implementation protected fun onMeasure(widthSpec: Int, heightSpec: Int) = ReflectionHelpers.callInstanceMethod<Unit>(
        View::class.java, web, "setMeasuredDimension",
        ClassParameter.from(Int::class.java, View.MeasureSpec.getSize(widthSpec)),
        ClassParameter.from(Int::class.java, View.MeasureSpec.getSize(heightSpec)))

    @Implementation protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        val changed = left != web.left || top != web.top || right != web.right || bottom != web.bottom
        web.left = left; web.top = top; web.right = right; web.bottom = bottom
        return changed
    }

    @Implementation fun getContentHeight() = 300
    @Implementation fun getScale() = 1f
}
