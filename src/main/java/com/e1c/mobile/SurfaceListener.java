/*
 * Creates the activity's MediaPlayer as soon as its TextureView surface exists, pointing it at the
 * activity's output file and drawing onto that surface. It registers VideoSizeListener so the view
 * learns the video size, and PreparedListener in mode 0 so the seek bar and total time get filled
 * in. prepare is synchronous, and the prepared callback follows from it. The size-changed and
 * updated callbacks do nothing.
 */
package com.e1c.mobile;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/** Listener for the player's backing {@link android.view.TextureView}: once the surface is
 * available, builds and prepares a {@link MediaPlayer} for the activity's output file.
 */
public final class SurfaceListener
implements TextureView.SurfaceTextureListener
{
    public final CaptureActivity activity;
    /** Used to update {@link CaptureActivity.TextureViewEx#videoWidth} / {@link CaptureActivity.TextureViewEx#videoHeight} */
    public final CaptureActivity.TextureViewEx textureView;
    
    public SurfaceListener(CaptureActivity activity, CaptureActivity.TextureViewEx textureViewEx)
    {
        this.activity = activity;
        this.textureView = textureViewEx;
    }
    
    /** From: {@link TextureView.SurfaceTextureListener} */
    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        // Each time a surface becomes available, a new player replaces whatever activity.player
        // held.
        activity.player = new MediaPlayer();
        try {
            activity.player.setSurface(new Surface(surfaceTexture));
            activity.player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            activity.player.setDataSource(activity.outputPath);
            activity.player.setOnPreparedListener(new PreparedListener(0, this));
            
            // Prepare synchronously so duration becomes available.
            activity.player.prepare();
        } catch (IOException e) {
            // A failed data source or prepare is only logged. activity.player stays set but
            // unprepared, and no duration is published.
            e.printStackTrace();
        }
    }
    
    /** From: {@link TextureView.SurfaceTextureListener} */
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }
    
    /** From: {@link TextureView.SurfaceTextureListener} */
    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    
    }
    
    /** From: {@link TextureView.SurfaceTextureListener} */
    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    
    }
    
}
