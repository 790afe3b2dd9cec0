/*
 * Passes the stored integer to the callback when an animation ends; since Android follows a cancel
 * with onAnimationEnd, cancelling fires it too.
 */
package app.payment.polling

import android.animation.Animator

class AnimationEndListener(
    @JvmField val callback: Function1<Int, Unit?>,
    @JvmField val value: Int
) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        val integer = this.value
        callback(integer)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
