/*
 * Foreground service for screen sharing: startForeground builds a notification from string
 * resources, with no sound requested, and posts it under a fixed id.
 */
package com.e1c.mobile.videocalls;

import android.app.Notification;
import android.os.Build;

import androidx.annotation.Keep;

import com.e1c.mobile.CallNotificationHelper;
import com.e1c.mobile.R;
import com.e1c.mobile.common.NotificationUtils;

@Keep
public class VoIPScreenSharingService extends SimpleForegroundService {

  /**
   * With a fixed id, repeated startForeground calls replace the same notification rather than add
   * another.
   */
  private static final int SCREEN_SHARING_NOTIFICATION = 0x70000004;

  private Notification buildScreenNotification() {

    String title = getString(R.string.screen_sharing_title);
    String text = getString(R.string.screen_sharing_text);

    // The null sound requests a silent notification; from Android O the channel's settings govern
    // sound instead.
    Notification.Builder builder = new Notification.Builder(this)
        .setContentTitle(title)
        .setContentText(text)
        .setSound(null, null);

    // From O each notification is posted to a channel, which CallNotificationHelper assigns; older
    // versions have no channels, so the builder's own priority is set to low.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CallNotificationHelper.setCallChannel(builder);
    } else {
      builder.setPriority(Notification.PRIORITY_LOW);
    }

    NotificationUtils.applyNotificationIcons(this, builder);
    return builder.build();
  }

  public void startForeground() {

    startForeground(SCREEN_SHARING_NOTIFICATION, buildScreenNotification());
  }
}
