/*
 * ChannelConfig variant that adjusts a NotificationChannel by an integer type. Type 0 builds audio
 * attributes for the ring stream with voice-communication usage, passes them to setChannelSound,
 * then calls disableVibration, disableLights and enableBypassDnd. Type 1 calls silenceChannel and
 * disableVibration. Any other type returns the channel unchanged.
 */
package com.e1c.mobile.videocalls;

import android.app.NotificationChannel;
import android.media.AudioAttributes;
import android.media.AudioManager;

import com.e1c.mobile.CallNotificationHelper;

public final class VoipChannelConfig extends ChannelConfig {

  public final int channelType;

  public VoipChannelConfig(String channelId, String name, int importance, int type, boolean showBadge) {

    // The superclass takes importance before name, the reverse of this constructor's parameter
    // order.
    super(channelId, importance, name, showBadge);
    channelType = type;
  }

  @Override
  public final NotificationChannel configureChannel(NotificationChannel channel) {

    switch (channelType) {
      case 0: {
        AudioAttributes attrs = new AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setLegacyStreamType(AudioManager.STREAM_RING)
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .build();

        // A failure while setting the sound is swallowed, so the vibration, light and Do Not
        // Disturb steps still run.
        try {
          CallNotificationHelper.setChannelSound(channel, attrs);
        } catch (Exception ex) {
        }

        CallNotificationHelper.disableVibration(channel);
        CallNotificationHelper.disableLights(channel);
        CallNotificationHelper.enableBypassDnd(channel);
        break;
      }

      case 1: {
        CallNotificationHelper.silenceChannel(channel);
        CallNotificationHelper.disableVibration(channel);
        break;
      }
    }

    return channel;
  }
}
