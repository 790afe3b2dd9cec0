/*
 * Reacts to a MediaPlayer finishing for a MultimediaToolsImpl owner, with the work chosen by the
 * mode it was built with.
 */
package com.e1c.mobile;

import android.media.MediaPlayer;

import java.io.File;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MultimediaToolsImpl owner;
    public final int mode;

    public PlaybackCompletionListener(MultimediaToolsImpl owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        switch (mode) {
            // Mode 0 gives up audio focus, reports the final position in whole seconds (2500 ms
            // becomes 2), then deletes the playback file and clears the reference. Any other mode
            // only gives up the alert focus.
            case 0: {
                MultimediaToolsImpl owner = this.owner;
                owner.audioManager.abandonAudioFocus(owner.audioFocusListener);
                MultimediaToolsImpl.NativePlayAudioComplete(owner.nativeHandle, mediaPlayer.getCurrentPosition() / 1000);
                if (owner.playbackFile != null) {
                    owner.playbackFile.delete();
                    owner.playbackFile = null;
                }
                return;
            }
            default: {
                MultimediaToolsImpl owner = this.owner;
                owner.audioManager.abandonAudioFocus(owner.alertFocusListener);
                return;
            }
        }
    }
}
