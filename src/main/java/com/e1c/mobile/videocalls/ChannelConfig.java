/*
 * Immutable description of one notification channel: id, importance, name and the sound rule are
 * fixed at construction, and each subclass supplies configureChannel to apply its own settings to
 * a channel and return it.
 */
package com.e1c.mobile.videocalls;

import android.app.NotificationChannel;

/**
 * What one notification channel of the calls is made from; the subclass sets up the new channel.
 */
public abstract class ChannelConfig {
    public final String channelId;
    public final int importance;
    public final String channelName;
    /**
     * An existing channel with this flag is kept only while it has no sound.
     */
    public final boolean soundRequired;

    public ChannelConfig(String channelId, int importance, String channelName, boolean soundRequired) {
        this.channelId = channelId;
        this.importance = importance;
        this.channelName = channelName;
        this.soundRequired = soundRequired;
    }

    public abstract NotificationChannel configureChannel(NotificationChannel channel);
}
