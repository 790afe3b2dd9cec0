/*
 * Fills in a playback screen's seek bar range and total-time label once a MediaPlayer finishes
 * preparing, then rewinds the player to the start. The mode chosen at construction decides how
 * target is cast. A mode that doesn't match the target fails with a ClassCastException at the
 * first callback.
 */
package com.e1c.mobile;

import android.media.MediaPlayer;

/** Once the player has prepared, sets the SeekBar range and the total time text
 * from the duration and seeks back to the start.
 *
 *   <ul>
 *     <li>Mode 0: the target is a {@link SurfaceListener}.</li>
 *     <li>Any other mode: the target is a {@link CaptureActivity}.</li>
 *   </ul>
 */
public final class PreparedListener
implements MediaPlayer.OnPreparedListener
{
    /** Selects how {@link #target} is interpreted. */
    public final int mode;
    public final Object target;
    
    public PreparedListener(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }
    
    /** From: MediaPlayer.OnPreparedListener */
    @Override
    public final void onPrepared(MediaPlayer mp)
    {
        switch (mode)
        {
            case 0:
            {
                SurfaceListener surfaceListener = (SurfaceListener) target;
                
                // The duration is read from the activity's player field, not from mp. When
                // SurfaceListener registers this listener, the two are the same player.
                int duration = surfaceListener.activity.player.getDuration();
                // getDuration returns milliseconds, so seek bar progress values map straight onto
                // seekTo positions.
                surfaceListener.activity.seekBar.setMax(duration);
                surfaceListener.activity.totalText.setText(surfaceListener.activity.formatTime(duration));
                
                surfaceListener.activity.player.seekTo(0);
                break;
            }
            default:
            {
                CaptureActivity activity = (CaptureActivity) target;
                
                int duration = activity.player.getDuration();
                activity.seekBar.setMax(duration);
                activity.totalText.setText(activity.formatTime(duration));
                activity.player.seekTo(0);
                break;
            }
        }
    }
}
