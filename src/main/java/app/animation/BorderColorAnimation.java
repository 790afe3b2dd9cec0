/*
 * Animates a view's border color by interpolating alpha, red, green and blue separately between
 * two packed ARGB ints, then sending the result to setBorderColor. When finish runs with a
 * non-zero native handle, it puts back the border color saved in the AnimationSet, reports
 * completion or cancellation through UIView, and clears the handle.
 */
package app.animation;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.IView;
import com.e1c.mobile.UIView;
import com.e1c.mobile.anim.AnimationSet;

public final class BorderColorAnimation extends Animation implements NativeAnimation {
    /**
     * A non-zero value means the end has not yet been reported; finish sets it to zero after
     * reporting.
     */
    public long nativeHandle;

    public final IView view;
    public final int startColor;
    public final int endColor;
    public int currentColor;

    public BorderColorAnimation(int startColor, int endColor, IView view) {
        this.startColor = startColor;
        this.currentColor = startColor;
        this.endColor = endColor;
        this.view = view;
        setFillBefore(false);
    }

    @Override
    public void setNativeHandle(long handle) {
        nativeHandle = handle;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // ">>>" rather than ">>" is needed for alpha, because a color such as 0x80000000 would
        // otherwise shift to a negative value.
        int startA = startColor >>> 24,
            startR = (startColor >> 16) & 0xff,
            startG = (startColor >> 8) & 0xff,
            startB = startColor & 0xff,
            endA = endColor >>> 24,
            endR = (endColor >> 16) & 0xff,
            endG = (endColor >> 8) & 0xff,
            endB = endColor & 0xff;
        // A worked example: alpha from 255 to 0 at time 0.25 gives (int)(255 + 0.25 * -255) =
        // (int)191.25 = 191.
        int alpha = (int)(startA + interpolatedTime * (endA - startA)),
            red = (int)(startR + interpolatedTime * (endR - startR)),
            green = (int)(startG + interpolatedTime * (endG - startG)),
            blue = (int)(startB + interpolatedTime * (endB - startB));
        int color = Color.argb(alpha, red, green, blue);
        currentColor = color;
        view.setBorderColor(color);
    }

    @Override
    public boolean requiresRedraw() {
        return true;
    }

    @Override
    public void finish(AnimationSet set, boolean cancelled) {
        if (nativeHandle != 0) {
            set.target.setBorderColor(set.savedBorderColor);
            UIView.NativeOnAnimationEnd(nativeHandle, cancelled);
            nativeHandle = 0;
        }
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
