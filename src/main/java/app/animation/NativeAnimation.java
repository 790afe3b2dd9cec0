package app.animation;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Common contract for animations that report their end to native code through a handle.
 */
public interface NativeAnimation {
    /**
     * Sets the handle of the native animation that is notified when this animation ends.
     */
    void setNativeHandle(long nativeHandle);

    /**
     * Each implementation returns a distinct power of two.
     */
    int getType();

    boolean requiresRedraw();

    /**
     * Finishes the animation for the given animation set.
     */
    void finish(AnimationSet target, boolean cancelled);
}
