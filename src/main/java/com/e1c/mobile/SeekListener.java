/*
 * Lets the user scrub media playback in a CaptureActivity with a seek bar. A change is acted on
 * only when it comes from the user and a player exists. It then sets the activity's play position
 * and start time, updates the elapsed-time label and seeks the player. Mode 0 stores the position
 * rounded up to whole seconds, other modes store it exactly, and the tracking callbacks do
 * nothing.
 */
package com.e1c.mobile;

import android.widget.SeekBar;

public final class SeekListener
	implements SeekBar.OnSeekBarChangeListener
{
	public final int $mode;
	public final CaptureActivity activity;

	public SeekListener(CaptureActivity activ, int index)
	{
		$mode = index;
		activity = activ;
	}

	private final void trackingStartedRounded(SeekBar seekBar) {
	}

	private final void trackingStoppedRounded(SeekBar seekBar) {
	}

	private final void trackingStartedExact(SeekBar seekBar) {
	}

	private final void trackingStoppedExact(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch ($mode) {
			case 0: {
				CaptureActivity activity = this.activity;
				// Progress set by code (fromUser false) or a missing player is ignored, so
				// programmatic updates never re-seek.
				if (fromUser && activity.player != null) {
					// Position is rounded up to whole seconds
					int time = (progress + 999) / 1000 * 1000;
					// Only the stored position is rounded. Progress 1001 stores 2000, yet the
					// label and seekTo still use the raw 1001.
					activity.playPosition = time;
					// Position and start time are written together, so both refer to the moment of
					// this seek.
					activity.playStartTime = System.currentTimeMillis();
					activity.elapsedText.setText(activity.formatTime(progress));
					activity.player.seekTo(progress);
				}
				return;
			}
			default: {
				CaptureActivity activity = this.activity;
				if (fromUser && activity.player != null) {
					CaptureActivity snap = this.activity;
					// Unlike mode 0, the stored position matches the seek exactly; progress 1001
					// stores 1001.
					snap.playPosition = (long)progress;
					snap.playStartTime = System.currentTimeMillis();
					snap.elapsedText.setText(this.activity.formatTime((long)progress));
					this.activity.player.seekTo(progress);
				}
				return;
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		switch ($mode) {
			default:
				break;
		}

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		switch ($mode) {
			default:
				break;
		}
	}
}
