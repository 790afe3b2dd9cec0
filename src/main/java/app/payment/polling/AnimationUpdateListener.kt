/*
 * Animator update listener that either forwards each animated value to a callback or scales a
 * toggle button's thumb; kind, fixed at construction, picks the branch, and target holds the
 * callback or button to cast.
 */
package app.payment.polling

import android.animation.ValueAnimator
import com.obvator.welritec.paylibnative.ui.common.view.WelritecToggleButton

class AnimationUpdateListener : ValueAnimator.AnimatorUpdateListener {
    @JvmField val kind: Int
    @JvmField val target: Any

    constructor(callback: Function1<*, Unit?>, kind: Int) {
        this.kind = kind
        this.target = callback
    }

    constructor(button: WelritecToggleButton) {
        // Kind 2 sends every update to the else branch, so only the thumb's horizontal scale
        // follows the animation.
        this.kind = 2
        this.target = button
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // kinds 0 and 1 forward the animated value, any other kind scales the toggle's thumb
        when (kind) {
            // Kind 0 needs an animator producing Float values and kind 1 one producing Int, or the
            // cast throws ClassCastException.
            0 -> (this.target as Function1<Float, Unit?>)(
                animation.getAnimatedValue() as Float
            )
            1 -> (this.target as Function1<Int, Unit?>)(
                animation.getAnimatedValue() as Int
            )
            else -> {
                val button = this.target as WelritecToggleButton
                val value = animation.getAnimatedValue() as Float
                val thumb = button.thumb
                thumb.setScaleX(value)
            }
        }
    }
}
