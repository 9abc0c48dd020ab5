/*
 * Throttles repeated clicks by keeping each view's last accepted click time in its tags and
 * checking it inside a wrapping listener.
 */
package app.core.net.widget

import android.view.View
import android.widget.Checkable

// The last click time is kept in the view's tags under this key.
fun <T : View> T.setClickTime(time: Long) = setTag(1766613352, time)

/**
 * A view with no stored time reads as 0, so its first click always passes.
 */
fun <T : View> T.getClickTime() = getTag(1766613352) as? Long ?: 0L

@JvmName("getClickTimeOf")
fun getClickTime(view: View) = view.getClickTime()

@JvmName("setClickTimeOf")
fun setClickTime(view: View, time: Long) = view.setClickTime(time)

/**
 * Ignores clicks that come within [interval] ms of the previous one; checkable views always pass.
 */
fun <T : View> T.singleClick(onClickListener: View.OnClickListener, interval: Long = 200) =
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        // Only accepted clicks update the stored time; checkable views skip the interval check.
        if (currentTime - getClickTime() > interval || this is Checkable) {
            setClickTime(currentTime)
            onClickListener.onClick(this)
        }
    }
