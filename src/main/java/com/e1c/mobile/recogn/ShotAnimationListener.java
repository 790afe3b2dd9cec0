/*
 * Only onAnimationEnd acts: it posts a runnable to the root layout that clears the animation,
 * takes previewImage off overlayLayout and sets the field to null.
 */
package com.e1c.mobile.recogn;

import android.view.animation.Animation;

/**
 * End of the shot animation (ShotAnimationRunnable): the shrinking frame is taken off the overlay,
 * which lets the next shot animate.
 */
public final class ShotAnimationListener implements Animation.AnimationListener
{
    public final CaptureActivity activity;

    public ShotAnimationListener(CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // The view is removed after the current frame: removing it inside its own animation
        // callback is not safe.
        activity.rootLayout.post(new Runnable() {
            @Override
            public void run()
            {
                // Checked when the runnable runs, not when it was posted, so a preview that has
                // already been removed is skipped.
                if (activity.previewImage != null)
                {
                    activity.previewImage.clearAnimation();
                    if (activity.overlayLayout != null)
                        activity.overlayLayout.removeView(activity.previewImage);
                    // Set to null even when there is no overlay layout, so the next shot finds no
                    // preview in flight.
                    activity.previewImage = null;
                }
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
