/*
 * Scales a view along X and Y between start and end factors, writing the scale into the
 * Transformation matrix around the view's pivot. The pivot is multiplied by pivotScale, which the
 * three-argument getTransformation stores before delegating. finish sets the view's saved scale on
 * both axes and sends the native end notification once.
 */
package app.animation;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.IView;
import com.e1c.mobile.UIView;
import com.e1c.mobile.anim.AnimationSet;
import util.StringUtils;

public final class ScaleAnimation2 extends Animation implements NativeAnimation {
    /**
     * This holder is static and shared, so each frame's getPivot call overwrites it before use.
     */
    public static final PointF scratchPivot = new PointF();

    public long nativeHandle;
    public IView view;
    public float currentScaleX, currentScaleY;
    public float startScaleX, endScaleX;
    public float startScaleY, endScaleY;
    public float pivotScale;

    @Override
    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        PointF pivot = scratchPivot;
        view.getPivot(pivot);
        // An axis whose start and end are both 1.0 is held at exactly 1.0 without calling lerp;
        // otherwise the factor is interpolated.
        float scaleX = startScaleX == 1.0f && endScaleX == 1.0f ? 1.0f : StringUtils.lerp(
                endScaleX, startScaleX, interpolatedTime, startScaleX);
        float scaleY = startScaleY == 1.0f && endScaleY == 1.0f ? 1.0f : StringUtils.lerp(
                endScaleY, startScaleY, interpolatedTime, startScaleY);
        // A zero pivot scales about the origin; otherwise the pivot, for example (10, 20) with
        // pivotScale 2, becomes (20, 40).
        if (pivot.x == 0 && pivot.y == 0) {
            t.getMatrix().setScale(scaleX, scaleY);
        } else {
            t.getMatrix().setScale(scaleX, scaleY, pivot.x * pivotScale, pivot.y * pivotScale);
        }
        currentScaleX = scaleX;
        currentScaleY = scaleY;
    }

    @Override
    public boolean requiresRedraw() {
        return false;
    }

    @Override
    public void finish(AnimationSet target, boolean cancelled) {
        if (nativeHandle != 0) {
            // This cast requires the animation target to be a View.
            View v = (View)target.target;
            v.setScaleX(target.savedScaleX);
            v.setScaleY(target.savedScaleY);
            UIView.NativeOnAnimationEnd(nativeHandle, cancelled);
            nativeHandle = 0;
        }
    }

    @Override
    public int getType() {
        return 64;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation,
            float scale) {
        pivotScale = scale;
        return getTransformation(currentTime, outTransformation);
    }
}
