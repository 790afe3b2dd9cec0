/*
 * Fades by setting the Transformation's alpha, computed with StringUtils.lerp from fromAlpha,
 * toAlpha and the interpolated time. The view's own alpha property is left unchanged during the
 * animation. finish applies the alpha saved in the AnimationSet to the view, then reports
 * completion or cancellation to native code and clears the handle.
 */
package app.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.UIView;
import com.e1c.mobile.anim.AnimationSet;
import util.StringUtils;

public final class ViewAlphaAnimation extends Animation implements NativeAnimation {
    public long nativeHandle;

    public float toAlpha, fromAlpha;
    public float currentAlpha;

    @Override
    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        float alpha = StringUtils.lerp(toAlpha, fromAlpha, interpolatedTime, fromAlpha);
        // The same value is kept in currentAlpha and written to the transformation.
        t.setAlpha(currentAlpha = alpha);
    }

    @Override
    public boolean requiresRedraw() {
        return true;
    }

    @Override
    public void finish(AnimationSet target, boolean cancelled) {
        if (nativeHandle != 0) {
            ((View)target.target).setAlpha(target.savedAlpha);
            UIView.NativeOnAnimationEnd(nativeHandle, cancelled);
            nativeHandle = 0;
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
