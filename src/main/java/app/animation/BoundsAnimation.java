/*
 * Moves a view's four edges from start to end values, calling setBounds on every frame with the
 * current edges. Callers fill in the public start, end and current fields and the view before the
 * animation runs. finish restores the bounds held by the AnimationSet and sends the end
 * notification to native code once.
 */
package app.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.IView;
import com.e1c.mobile.UIView;
import com.e1c.mobile.anim.AnimationSet;
import util.StringUtils;

public final class BoundsAnimation extends Animation implements NativeAnimation {
    public long nativeHandle;

    public float startLeft, startTop, startRight, startBottom;
    public float endLeft, endTop, endRight, endBottom;

    /**
     * Edges whose start equals their end are never written by applyTransformation, so these must
     * already hold the value to use for them.
     */
    public float currentLeft, currentTop, currentRight, currentBottom;

    public IView view;

    @Override
    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Each edge whose start and end differ is recomputed by StringUtils.lerp from its end,
        // start and the interpolated time; unchanged edges keep their current value.
        if (startLeft != endLeft)
            currentLeft = StringUtils.lerp(endLeft, startLeft, interpolatedTime, startLeft);
        if (startTop != endTop)
            currentTop = StringUtils.lerp(endTop, startTop, interpolatedTime, startTop);
        if (startRight != endRight)
            currentRight = StringUtils.lerp(endRight, startRight, interpolatedTime, startRight);
        if (startBottom != endBottom)
            currentBottom = StringUtils.lerp(endBottom, startBottom, interpolatedTime, startBottom);
        view.setBounds(currentLeft, currentTop, currentRight, currentBottom);
    }

    @Override
    public boolean requiresRedraw() {
        return false;
    }

    @Override
    public void finish(AnimationSet target, boolean cancelled) {
        if (nativeHandle != 0) {
            // Puts the view back at the bounds stored in the set before the native side is
            // notified.
            target.target.setBounds(target.boundsLeft, target.boundsTop, target.boundsRight,
                    target.boundsBottom);
            UIView.NativeOnAnimationEnd(nativeHandle, cancelled);
            nativeHandle = 0;
        }
    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public void setFillAfter(boolean fillAfter) {
        // Fill-after is ignored for this animation
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }
}
