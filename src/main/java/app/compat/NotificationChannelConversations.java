/*
 * Static pass-throughs that read or set a NotificationChannel's conversation fields on the object
 * passed in, and nothing else.
 */
package app.compat;

import android.app.NotificationChannel;

public abstract class NotificationChannelConversations {
   public static String getConversationId(NotificationChannel channel) {
      return channel.getConversationId();
   }

   public static String getParentChannelId(NotificationChannel channel) {
      return channel.getParentChannelId();
   }

   public static boolean isImportantConversation(NotificationChannel channel) {
      return channel.isImportantConversation();
   }

   public static void setConversationId(NotificationChannel channel, String parentChannelId, String conversationId) {
      // Argument order matters: the parent channel id comes first and the conversation id second.
      channel.setConversationId(parentChannelId, conversationId);
   }
}
