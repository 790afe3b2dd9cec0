/*
 * Shows a sequence of bitmaps on a UIView by picking, from the elapsed time, the first frame whose
 * time in frameTimes is not before it. The view's image changes only when that frame index differs
 * from the one shown last.
 */
package app.animation;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.UIView;
import com.e1c.mobile.anim.AnimationSet;

public final class FrameAnimation extends Animation implements NativeAnimation {
    public Bitmap[] frames;
    public int[] frameTimes;
    public UIView view;

    public int currentFrame;

    @Override
    public void setNativeHandle(long nativeHandle) {

    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // This converts the fraction into elapsed milliseconds of the animation's duration.
        int time = (int)(getDuration() * interpolatedTime);
        int frameIndex = 0;
        // Example: frameTimes {100, 200, 300} and time 150 stop the loop at index 1.
        while (frameIndex < frameTimes.length) {
            if (frameTimes[frameIndex] < time) {
                frameIndex++;
            } else {
                break;
            }
        }
        // This skips setContentImage when the same frame is still current.
        if (frameIndex != currentFrame) {
            currentFrame = frameIndex;
            Bitmap bitmap = frames[frameIndex];
            view.setContentImage(bitmap);
        }
    }

    @Override
    public boolean requiresRedraw() {
        return true;
    }

    @Override
    public void finish(AnimationSet target, boolean cancelled) {

    }

    @Override
    public int getType() {
        return 128;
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
