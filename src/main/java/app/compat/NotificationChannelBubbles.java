/*
 * Static pass-through returning canBubble() for the given channel.
 */
package app.compat;

import android.app.NotificationChannel;

public abstract class NotificationChannelBubbles {
   public static boolean canBubble(NotificationChannel channel) {
      return channel.canBubble();
   }
}
