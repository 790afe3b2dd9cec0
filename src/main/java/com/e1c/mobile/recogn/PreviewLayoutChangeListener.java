/*
 * Resizes the camera preview to the full new bounds of the view this listener is attached to,
 * centered, each time that view's layout changes. This overrides the size openCamera set, and
 * nothing happens while the activity has no preview.
 */
package com.e1c.mobile.recogn;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public final class PreviewLayoutChangeListener
    implements View.OnLayoutChangeListener
{
    public final CaptureActivity activity;

    public PreviewLayoutChangeListener(CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        if (activity.cameraPreview != null)
        {
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(right - left, bottom - top);
            layoutparams.gravity = Gravity.CENTER;
            activity.cameraPreview.setLayoutParams(layoutparams);
        }
    }
}
