/*
 * Turns a local-notification broadcast into either a hand-off to native code or a system
 * notification. The extras must include non-empty text and may also supply base, title, data,
 * sound and badge; the title defaults to the app name and is replaced by a localized name when one
 * is found. When the App activity exists, a probe call decides whether native processing is
 * available. If it is not, or if the activity has not started, the code posts a notification that
 * opens App. Without an activity, the content travels in the notification's intent extras.
 */
package com.e1c.mobile;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;

import appinfo.AppNameProvider;
import com.e1c.mobile.common.NotificationUtils;

public class LocalNotificationReceiver extends BroadcastReceiver
{

    public LocalNotificationReceiver()
    {
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        BaseBundle bundle;
        String text;
        String base;
        String title;
        String localizedTitle;
        String data;
        String sound;
        int badge;
        PendingIntent pendingintent;
        int notificationId;
        bundle = intent.getExtras();
        // A broadcast without extras, or with missing or empty text, is dropped silently.
        if(bundle == null || bundle.isEmpty())
            return;
        text = bundle.getString("text");
        if(text == null || text.isEmpty())
            return;
        base = bundle.getString("base", "");
        title = bundle.getString("title", AppNameProvider.getAppName(context));
        localizedTitle = AppNameProvider.getLocalizedAppName(context, title);
        if(localizedTitle == null)
            localizedTitle = title;
        data = bundle.getString("data", "");
        sound = bundle.getString("sound");
        badge = bundle.getInt("badge", 0);
        // The id also serves as the PendingIntent request code, so each posted notification keeps
        // its own pending intent instead of replacing an earlier one.
        notificationId = NotificationUtils.newNotificationId();
        if(App.sActivity != null)
        {
            boolean flag1 = !App.sActivity.started;
            boolean flag2;
            try
            {
                // If this probe throws any Throwable, native processing counts as unavailable and
                // the notification path is forced.
                PushNotificationService.NativeFake();
                flag2 = true;
            }
            catch(Throwable throwable)
            {
                flag2 = false;
                flag1 = true;
            }
            if(flag2)
                NotificationUtils.NativeProcessNotification(base, text, localizedTitle, data, true, flag1);
            if(flag1)
            {
                Intent intent1 = new Intent(context, App.class);
                intent1.addFlags(0x24000000);
                // A non-zero flag set is passed from API 23 on; older releases get 0.
                pendingintent = PendingIntent.getActivity(context, notificationId, intent1, Build.VERSION.SDK_INT >= 23 ? 0x0c000000 : 0);
                NotificationUtils.postNotification(context, text, localizedTitle, sound, badge, base, pendingintent, notificationId, 1, data, true);
            }
        }
        else
        {
            // With no activity, text, title, base and data are stored as extras, with local set to
            // true, so the launched App receives the notification's content.
            Intent intent1 = new Intent(context, App.class);
            intent1.addFlags(0x24000000);
            intent1.putExtra("text", text);
            intent1.putExtra("title", localizedTitle);
            intent1.putExtra("base", base);
            intent1.putExtra("data", data);
            intent1.putExtra("local", true);
            pendingintent = PendingIntent.getActivity(context, notificationId, intent1, Build.VERSION.SDK_INT >= 23 ? 0x0c000000 : 0);
            NotificationUtils.postNotification(context, text, localizedTitle, sound, badge, base, pendingintent, notificationId, 1, data, true);
        }
    }
}
