package com.e1c.mobile.recogn

import android.animation.Animator

// Mode 0: target is a CaptureActivity; any other mode: target is a function run when the animation ends
class AnimatorCallbackListener(@JvmField val mode: Int, @JvmField val target: Any) : Animator.AnimatorListener {
    override fun onAnimationEnd(animator: Animator) {
        when (mode) {
            0 -> {
                // Mode 0 defers the removal of the faded notification to the root view's message
                // queue, so it runs on the UI thread after the current frame rather than inside the
                // end callback.
                val activity = target as CaptureActivity
                activity.rootLayout.post { activity.cancelNotification() }
            }
            else -> {
                // Any non-zero mode is treated the same, so the target must be a function or this
                // cast throws.
                val block = target as () -> Unit
                block.invoke()
            }
        }
    }

    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
