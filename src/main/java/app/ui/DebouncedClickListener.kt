/*
 * Forwards a click only when at least 300 ms have passed, measured on the monotonic
 * elapsedRealtime clock.
 */
package app.ui

import android.os.SystemClock
import android.view.View
import app.click.ClickAction

class DebouncedClickListener(@JvmField val listener: ClickAction) : View.OnClickListener {

    @JvmField
    var lastClickTime: Long = 0

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < 300L) {
            // Click happened too soon after previous one. Ignore it
            return
        }
        // Only accepted clicks update the time: for clicks at 1000, 1200 and 1350 ms, the first
        // and third are forwarded.
        lastClickTime = now
        listener.onClick(view)
    }
}
