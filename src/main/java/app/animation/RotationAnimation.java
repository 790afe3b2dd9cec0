/*
 * Rotates a view from startAngle to endAngle by writing a rotation into the Transformation matrix
 * rather than changing the view itself. The pivot comes from the view and is multiplied by the
 * scale passed to the three-argument getTransformation. finish sets the view's saved rotation,
 * then notifies native code.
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

public final class RotationAnimation extends Animation implements NativeAnimation {
    /**
     * This one PointF is shared by every instance and overwritten by each getPivot call, so it is
     * read right after being filled.
     */
    public static final PointF scratchPivot = new PointF();

    public long nativeHandle;
    public IView view;
    public float startAngle, endAngle;
    public float currentAngle;
    public float pivotScale;

    @Override
    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        float angle = StringUtils.lerp(endAngle, startAngle, interpolatedTime, startAngle);
        PointF pivot = scratchPivot;
        view.getPivot(pivot);
        // A pivot of (0, 0) rotates about the origin; any other pivot is scaled by pivotScale
        // first.
        if (pivot.x == 0 && pivot.y == 0) {
            t.getMatrix().setRotate(angle);
        } else {
            t.getMatrix().setRotate(angle, pivot.x * pivotScale, pivot.y * pivotScale);
        }
        currentAngle = angle;
    }

    @Override
    public boolean requiresRedraw() {
        return false;
    }

    @Override
    public void finish(AnimationSet target, boolean cancelled) {
        if (nativeHandle != 0) {
            ((View)target.target).setRotation(target.savedRotation);
            UIView.NativeOnAnimationEnd(nativeHandle, cancelled);
            nativeHandle = 0;
        }
    }

    @Override
    public int getType() {
        return 32;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation,
            float scale) {
        pivotScale = scale;
        return getTransformation(currentTime, outTransformation);
    }
}
