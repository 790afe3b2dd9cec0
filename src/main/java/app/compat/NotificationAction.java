/*
 * Builds a notification action from a title and a PendingIntent with a fixed resource icon, a new
 * extras Bundle, and both showsUserInterface and allowGeneratedReplies set to true.
 */
package app.compat;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction {
   public final PendingIntent actionIntent;
   public boolean allowGeneratedReplies = true;
   public IconCompat icon;
   public int iconResId;
   public final Bundle extras;
   public final boolean showsUserInterface;
   public final CharSequence title;

   public NotificationAction(String title, PendingIntent actionIntent) {
      IconCompat icon = IconCompat.createWithResource(null, "", 2131230957);
      Bundle extras = new Bundle();
      this.allowGeneratedReplies = true;
      this.icon = icon;
      // iconResId is copied only when getType() returns 2; otherwise it stays 0.
      if(icon.getType() == 2) {
         this.iconResId = icon.getResId();
      }

      // The title is stored as VerificationTask.b returns it, not as passed.
      this.title = VerificationTask.b(title);
      this.actionIntent = actionIntent;
      this.extras = extras;
      this.showsUserInterface = true;
      this.allowGeneratedReplies = true;
   }

}
