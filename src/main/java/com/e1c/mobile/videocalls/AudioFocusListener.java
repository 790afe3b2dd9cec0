package com.e1c.mobile.videocalls;

import android.media.AudioManager;

/**
 * Focus changes are ignored; the instance exists only to satisfy requestAudioFocus and abandonAudioFocus.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {}
}
