/*
 * Reacts to system audio-focus changes, either for a media player or, when built without one, for
 * the owner's text playback. On gain it resumes the player at full volume. On permanent loss it
 * asks the owner to stop. On transient loss it pauses or stops, and on duck it lowers the volume.
 * Resume, pause and duck act only while the player is still the owner's current audioPlayer.
 */
package com.e1c.mobile;

import android.media.AudioManager;
import android.media.MediaPlayer;

public final class AudioFocusListener
	implements AudioManager.OnAudioFocusChangeListener
{
	public final MultimediaToolsImpl owner;

	public final MediaPlayer player;

	public AudioFocusListener(MultimediaToolsImpl owner, MediaPlayer player)
	{
		this.owner = owner;
		this.player = player;
	}

	public AudioFocusListener(MultimediaToolsImpl owner)
	{
		this.owner = owner;
		this.player = null;
	}

	@Override
	public void onAudioFocusChange(int focus)
	{
		MultimediaToolsImpl owner = this.owner;
		MediaPlayer player = this.player;

		switch (focus)
		{
			case AudioManager.AUDIOFOCUS_GAIN:
				if (player != null && player == owner.audioPlayer)
				{
					player.setVolume(1.0f, 1.0f);
					player.start();
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				if (player != null)
					owner.stopAudioPlayback();
				else
					owner.stopTextPlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (player != null)
				{
					if (player == owner.audioPlayer)
					{
						player.pause();
						// Reports the paused position to native code in whole seconds, e.g. 12500
						// ms becomes 12, then deletes the owner's playback file and clears the
						// reference.
						MultimediaToolsImpl.NativePlayAudioComplete(
							owner.nativeHandle,
							owner.audioPlayer.getCurrentPosition() / 1000); // ms -> sec
	
						if (owner.playbackFile != null)
						{
							owner.playbackFile.delete();
							owner.playbackFile = null;
						}
					}
					else
						player.stop();
				}
				else
					owner.stopTextPlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Ducking keeps playback going at a fifth of full volume; a later gain restores
				// 1.0.
				if (player != null && player == owner.audioPlayer)
					player.setVolume(0.20f, 0.20f);
				break;
		}
	}
}
