/*
 * Self-reposting runnable: each run updates the elapsed label and the seek bar from the player
 * state and then schedules itself again, so one instance posted once keeps ticking. Setting
 * activity.handler to null is what stops it.
 */
package com.e1c.mobile;

/**
 * Playback progress of the capture review, reposted every 50 ms on the activity's handler until the
 * handler is dropped: mode 0 is the video review, any other mode the audio review.
 */
public final class DelayedUpdate implements Runnable
{
	public final CaptureActivity activity;
	public final int mode;

	public DelayedUpdate(CaptureActivity activity, int mode)
	{
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public final void run()
	{
		CaptureActivity activity = this.activity;
		if (activity.handler == null)
			return;
		if (activity.playing && activity.player != null)
		{
			if (activity.player.isPlaying())
			{
				// The position is kept by wall clock time since the last start, like the pause
				// branch of onClick, and capped at the duration.
				long position = activity.playPosition + System.currentTimeMillis() - activity.playStartTime;
				// Example: playPosition 2000, started 1500 ms ago, with a duration of 3000 gives
				// 3500, which is capped to 3000.
				position = Math.min(position, activity.player.getDuration());
				activity.elapsedText.setText(activity.formatTime(position));
				activity.seekBar.setProgress((int) position);
			}
			else
			{
				// The player stopped by itself at the end: back to the start, with the play icon.
				activity.playPosition = 0;
				activity.player.seekTo(0);
				activity.elapsedText.setText(activity.formatTime(0));
				activity.seekBar.setProgress(0);
				if (mode == 0)
					activity.resetPlayButton();
				else
					activity.showPlayIcon();
			}
		}
		// Reposts even while paused or with no player, so the loop runs until the handler is
		// dropped.
		activity.handler.postDelayed(this, 50);
	}
}
