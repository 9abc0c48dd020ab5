/*
 * Debounces clicks app-wide with one shared timestamp; a rejected click, e.g. at 1300 ms after one
 * at 1000 ms, doesn't restart the window.
 */
package app.core.net.widget

object ClickUtils {
    private var lastClickTime = 0L

    /** 距上次有效点击不足 500ms 时返回 true */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < 500) return true
        lastClickTime = now
        return false
    }
}
