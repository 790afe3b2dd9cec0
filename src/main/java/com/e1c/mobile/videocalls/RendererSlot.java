/*
 * Groups a frame description with a bitmap and a screen renderer view.
 */
package com.e1c.mobile.videocalls;

import android.graphics.Bitmap;

import com.e1c.mobile.UIRTCScreenRendererView;

public final class RendererSlot {
    public FrameInfo frame;
    public Bitmap bitmap;
    public UIRTCScreenRendererView view;

}
