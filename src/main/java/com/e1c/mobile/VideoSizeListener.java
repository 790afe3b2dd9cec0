/*
 * Copies each video size the MediaPlayer reports into the TextureViewEx held by SurfaceListener,
 * then asks the view to lay out again so its measuring uses the new dimensions.
 */
package com.e1c.mobile;

import android.media.MediaPlayer;

/** Listener for {@link MediaPlayer#setOnVideoSizeChangedListener}; forwards the new
 * dimensions into the owner's TextureViewEx so it triggers a relayout.
 */
public final class VideoSizeListener
implements MediaPlayer.OnVideoSizeChangedListener
{
    /** The surface listener whose TextureViewEx is updated on each event */
    public final SurfaceListener target;
    
    public VideoSizeListener(SurfaceListener target)
    {
        this.target = target;
    }
    
    /** From: MediaPlayer.OnVideoSizeChangedListener */
    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int newWidth, int newHeight)
    {
        // Both fields and the layout request belong to the wrapper, not to us.
        CaptureActivity.TextureViewEx textureView = target.textureView;
        textureView.videoWidth = newWidth;
        textureView.videoHeight = newHeight;
        // Both fields are written before requestLayout, so the next layout pass sees a matching
        // width and height.
        textureView.requestLayout();
    }
    
}
