/*
 * Static pass-throughs to three Notification.BigPictureStyle setters, each acting on the style
 * object the caller passes in. The class is abstract and holds only static methods.
 */
package app.compat;

import android.app.Notification;
import android.graphics.drawable.Icon;

public abstract class BigPictureStyleHelper {
   public static void setBigPicture(Notification.BigPictureStyle style, Icon picture) {
      style.bigPicture(picture);
   }

   public static void setContentDescription(Notification.BigPictureStyle style, CharSequence description) {
      style.setContentDescription(description);
   }

   public static void showBigPictureWhenCollapsed(Notification.BigPictureStyle style, boolean show) {
      style.showBigPictureWhenCollapsed(show);
   }
}
