/*
 * Moves a view from (startX, startY) to (endX, endY), computing each coordinate with
 * StringUtils.lerp and calling setPosition every frame. finish restores the position saved in the
 * AnimationSet and reports to native code once, with the handle cleared afterwards.
 */
package app.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.IView;
import com.e1c.mobile.UIView;
import com.e1c.mobile.anim.AnimationSet;
import util.StringUtils;

public final class PositionAnimation extends Animation implements NativeAnimation {
    public long nativeHandle;

    public IView view;
    public float startX, endX;
    public float startY, endY;
    public float currentX, currentY;

    @Override
    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Both coordinates are recomputed on every frame, even if start and end are equal.
        currentX = StringUtils.lerp(endX, startX, interpolatedTime, startX);
        currentY = StringUtils.lerp(endY, startY, interpolatedTime, startY);
        view.setPosition(currentX, currentY);
    }

    @Override
    public boolean requiresRedraw() {
        return false;
    }

    @Override
    public void finish(AnimationSet target, boolean cancelled) {
        if (nativeHandle != 0) {
            // The saved position is applied before NativeOnAnimationEnd so the view is settled
            // when native code is told.
            target.target.setPosition(target.positionX, target.positionY);
            UIView.NativeOnAnimationEnd(nativeHandle, cancelled);
            nativeHandle = 0;
        }
    }

    @Override
    public int getType() {
        return 16;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }
}
