/*
 * Static pass-throughs to NotificationChannel. One factory method builds a channel from an id, a
 * name and an importance, and each other method reads or writes one property of the channel passed
 * in. Nothing is cached or checked here, so every value comes straight from the platform object,
 * and a null channel throws NullPointerException from the call itself. The class is abstract and
 * holds only static methods.
 */
package app.compat;

import android.app.NotificationChannel;
import android.media.AudioAttributes;
import android.net.Uri;

public abstract class NotificationChannelHelper {
   public static boolean canBypassDnd(NotificationChannel channel) {
      return channel.canBypassDnd();
   }

   public static boolean canShowBadge(NotificationChannel channel) {
      return channel.canShowBadge();
   }

   public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
      // The importance is passed on unchanged. The channel is only this object until it is given
      // to NotificationManager.createNotificationChannel.
      return new NotificationChannel(id, name, importance);
   }

   public static void enableLights(NotificationChannel channel, boolean enabled) {
      channel.enableLights(enabled);
   }

   public static void enableVibration(NotificationChannel channel, boolean enabled) {
      channel.enableVibration(enabled);
   }

   public static AudioAttributes getAudioAttributes(NotificationChannel channel) {
      return channel.getAudioAttributes();
   }

   public static String getDescription(NotificationChannel channel) {
      return channel.getDescription();
   }

   public static String getGroup(NotificationChannel channel) {
      return channel.getGroup();
   }

   public static String getId(NotificationChannel channel) {
      return channel.getId();
   }

   public static int getImportance(NotificationChannel channel) {
      return channel.getImportance();
   }

   public static int getLightColor(NotificationChannel channel) {
      return channel.getLightColor();
   }

   public static int getLockscreenVisibility(NotificationChannel channel) {
      return channel.getLockscreenVisibility();
   }

   public static CharSequence getName(NotificationChannel channel) {
      return channel.getName();
   }

   public static Uri getSound(NotificationChannel channel) {
      return channel.getSound();
   }

   public static long[] getVibrationPattern(NotificationChannel channel) {
      // Returns the platform's array as is; its length and contents are whatever was last set on
      // this channel.
      return channel.getVibrationPattern();
   }

   public static void setDescription(NotificationChannel channel, String description) {
      // Like every setter here, this changes only the channel object passed in and returns
      // nothing.
      channel.setDescription(description);
   }

   public static void setGroup(NotificationChannel channel, String groupId) {
      channel.setGroup(groupId);
   }

   public static void setLightColor(NotificationChannel channel, int color) {
      channel.setLightColor(color);
   }

   public static void setShowBadge(NotificationChannel channel, boolean show) {
      channel.setShowBadge(show);
   }

   public static void setSound(NotificationChannel channel, Uri sound, AudioAttributes attributes) {
      // Sound and its AudioAttributes are set together in one call, while getSound and
      // getAudioAttributes read them back separately.
      channel.setSound(sound, attributes);
   }

   public static void setVibrationPattern(NotificationChannel channel, long[] pattern) {
      channel.setVibrationPattern(pattern);
   }

   public static boolean shouldShowLights(NotificationChannel channel) {
      return channel.shouldShowLights();
   }

   public static boolean shouldVibrate(NotificationChannel channel) {
      return channel.shouldVibrate();
   }
}
