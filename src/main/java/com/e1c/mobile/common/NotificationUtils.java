/*
 * Turns an incoming push payload into either a VoIP service start or a status-bar notification,
 * and keeps Android notification channels matched to the wanted sound and vibration.
 * showPushNotification sorts the payload into a type by keys in its JSON data and reads per-type
 * sound and vibration switches from the "notifications" preferences. It then hands the payload to
 * the native method, and calls postNotification when the app is not in front or the native call
 * throws. On Android O and later, postNotification picks a channel through getChannelId and
 * ensureChannel. Both use the same preferences file to map a base channel id to the versioned id
 * that is actually registered.
 */
package com.e1c.mobile.common;

import notifications.NotificationChannelHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import androidx.annotation.Keep;

import com.e1c.mobile.App;
import com.e1c.mobile.videocalls.VoIPService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import arrays.ArrayUtils;

import appinfo.AppNameProvider;

/**
 * Builds and posts push notifications and manages their notification channels.
 */
public class NotificationUtils {
    /**
     * Channel type codes passed as notifyType; getChannelIdPrefix accepts only these three values.
     */
    public static final int NOTIFICATION_CHANNEL_DEFAULT = 1;
    public static final int NOTIFICATION_CHANNEL_ECS_MESSAGES = 2;
    public static final int NOTIFICATION_CHANNEL_ECS_CALLS = 3;

    private static String getChannelIdPrefix(int ntfType) {
        String ntfName;

        switch (ntfType) {
            case NOTIFICATION_CHANNEL_DEFAULT:
                ntfName = "Default";
                break;

            case NOTIFICATION_CHANNEL_ECS_MESSAGES:
                ntfName = "EcsMessages";
                break;

            case NOTIFICATION_CHANNEL_ECS_CALLS:
                ntfName = "EcsCalls";
                break;

            default:
                // Any other type ends here, so getChannelId and ensureChannel throw
                // NullPointerException for an unknown type.
                throw new NullPointerException();

        }

        // Example: NOTIFICATION_CHANNEL_ECS_MESSAGES gives "1c_mobile_channel_ecsmessages".
        return "1c_mobile_channel_" + ntfName.toLowerCase();
    }

    /**
     * Returns the sound for a type and sound name, or null for no sound; the ECS types use the
     * platform sounds under fixed asset names.
     */
    public static Uri getSoundUri(Context context, int notifyType, String type) {
        if (notifyType == NOTIFICATION_CHANNEL_ECS_MESSAGES && type != null) {
            return Uri.parse("content://" + context.getPackageName() + ".soundasset/platform_sounds/" + "newMessage.wav.mp3");
        } else if (notifyType == NOTIFICATION_CHANNEL_ECS_CALLS) {
            // Calls get the ring sound even when type is null, so a call channel is never silent
            // here.
            return Uri.parse("content://" + context.getPackageName() + ".soundasset/platform_sounds/" + "ringin.wav.mp3");
        }

        if (type == null) {
            return null;
        }

        if (type.compareTo("default") == 0) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        return Uri.parse("content://" + context.getPackageName() + ".soundasset/sounds/" + type);
    }

    /**
     * Builds the base channel id before any remapping; ensureChannel and postNotification look
     * this value up as a key in the preferences.
     */
    public static String getChannelId(int notifyType, String type) {
        String channelPrefix = getChannelIdPrefix(notifyType);
        String typeName;

        if ((notifyType == NOTIFICATION_CHANNEL_ECS_MESSAGES && type != null) || (notifyType == NOTIFICATION_CHANNEL_ECS_CALLS)) {
            typeName = channelPrefix;
        } else if (type == null) {
            // With no sound the id is the same shared silent channel no matter what the prefix is.
            // Call types are checked first, so they never end up here.
            typeName = "1c_mobile_channel_silent";
        } else if (type.compareTo("default") == 0) {
            typeName = channelPrefix;
        } else {
            // Example: the default type with sound "bell.mp3" gives
            // "1c_mobile_channel_default_bell.mp3", so each custom sound gets its own channel.
            typeName = channelPrefix + "_" + type;
        }

        return typeName;
    }

    /**
     * Used as notification id, PendingIntent request code and channel version suffix; it scales a
     * float in [0,1) by Integer.MAX_VALUE and adds one, so a draw of zero gives 1.
     */
    public static int newNotificationId() {
        Random generator = new Random(System.currentTimeMillis());
        return (int) (generator.nextFloat() * (float) Integer.MAX_VALUE) + 1;
    }

    /**
     * Returns the channel for the given type and sound. A channel whose settings differ is deleted
     * and created again under a new id, which is remembered in the preferences.
     */
    public static NotificationChannel ensureChannel(final Context context, final NotificationManager notificationManager, int notifyType, String type) {
        final String ChannelsSharedPrefs = "notifications";
        int channelImportance;
        // The preferences map each base channel id to the id that is currently registered; an
        // unmapped id maps to itself.
        final SharedPreferences prefs = context.getSharedPreferences(ChannelsSharedPrefs, Context.MODE_PRIVATE);
        String typeName = getChannelId(notifyType, type);
        SharedPreferences spref = context.getSharedPreferences(ChannelsSharedPrefs, Context.MODE_PRIVATE);
        String existingChannelName = typeName;
        typeName = spref.getString(existingChannelName, existingChannelName);
        // Android keeps a channel's sound and vibration fixed after creation, so the current
        // settings are read back and compared instead of being set again.
        NotificationChannel existingChannel = notificationManager.getNotificationChannel(typeName);
        
        boolean channelUpdate;
        String channelName;
        // With no existing channel, this string resource becomes the name used for the default
        // type.
        String existingName = context.getString(2131820554);
        Uri existingSound = null;
        AudioAttributes existingAudioAttributes = null;
        long[] existingPatern = null;
        
        if (existingChannel != null) {
            existingName = existingChannel.getName().toString();
            existingSound = existingChannel.getSound();
            existingAudioAttributes = existingChannel.getAudioAttributes();
            existingPatern = existingChannel.getVibrationPattern();
        }
        
        Uri uri = getSoundUri(context, notifyType, type);
        AudioAttributes audioAttributes = null;
        if (uri != null) {
            audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        }
        // Non-call types inherit the existing pattern, so only the call branch can make the
        // pattern comparison below differ.
        long[] patern = existingPatern;

        if (notifyType == NOTIFICATION_CHANNEL_ECS_MESSAGES) {
            // Message and call channels are rebuilt only when their name differs from the string
            // resource; their sound is not compared.
            channelUpdate = !existingName.equals(context.getString(2131820556));
            channelName = context.getString(2131820556);
        } else if (notifyType == NOTIFICATION_CHANNEL_ECS_CALLS) {
            channelUpdate = !existingName.equals(context.getString(2131820553));
            channelName = context.getString(2131820553);
            channelImportance = 500;
            // Gives 500 ms and 1000 ms values alternating, ten entries in all; an existing call
            // channel with any other pattern is rebuilt.
            patern = new long[] {
                channelImportance,
                channelImportance * 2,
                channelImportance,
                channelImportance * 2,
                channelImportance,
                channelImportance * 2,
                channelImportance,
                channelImportance * 2,
                channelImportance,
                channelImportance * 2
            };
        } else {
            // Default channels are rebuilt when the sound URI or audio attributes differ, e.g.
            // after switching from "default" to a custom file.
            channelUpdate = (!Objects.equals(existingSound, uri) || !Objects.equals(existingAudioAttributes, audioAttributes));
            channelName = existingName;
        }

        if (!Arrays.equals(existingPatern, patern)) {
            channelUpdate = true;
        }

        if (existingChannel != null && !channelUpdate) {
            return existingChannel;
        }

        // The old channel is deleted and a new one is registered under a fresh id, because changed
        // settings cannot be applied to the existing channel.
        if (existingChannel != null) {
            notificationManager.deleteNotificationChannel(typeName);

            // typeName still holds the mapped id at this point, so the base id is computed again
            // to serve as the preferences key.
            typeName = getChannelId(notifyType, type);
            String oldNotificationChannelName = typeName;
            String baseNameForPreferences = typeName + "_v_";
            // Example: base "1c_mobile_channel_default" with id 12345 is saved as
            // "1c_mobile_channel_default_v_12345".
            String saveChannelName = baseNameForPreferences + String.valueOf(newNotificationId());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(oldNotificationChannelName, saveChannelName);
            editor.apply();
            typeName = saveChannelName;
        }

        NotificationChannel channel = NotificationChannelHelper.createChannel(typeName, channelName);

        if (uri != null && audioAttributes == null) {
            audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        }
        channel.setSound(uri, audioAttributes);

        if (patern != null) {
            channel.setVibrationPattern(patern);
        }

        NotificationChannelHelper.setupChannel(channel);
        // The new channel is returned; a first-time channel keeps its base id with no preferences
        // entry.
        notificationManager.createNotificationChannel(channel);

        return channel;
    }

    @Keep
    public static native void NativeProcessNotification(String infobase, String text, String title, String data, boolean local, boolean wake);

    /**
     * Returns without posting when args is empty, when a call is handed to VoIPService, or when
     * the text is missing or empty.
     */
    public static void showPushNotification(Service context, Map<String, String> args) {
        
        if (args.keySet().isEmpty()) {
            return;
        }
        
        String text = args.get("text");
        // A localized value found for "localText" replaces the plain text; "localTitle" works the
        // same way for the title below.
        String textLocalizable = AppNameProvider.getLocalizedAppName(context, args.get("localText"));
        if (textLocalizable != null) {
            text = textLocalizable;
        }

        String base = args.get("base");
        if (base == null) {
            base = "";
        }

        String title = args.get("title");
        String titleLocalizable = AppNameProvider.getLocalizedAppName(context, args.get("localTitle"));
        if (titleLocalizable != null) {
            title = titleLocalizable;
        }
        if (title == null) {
            title = AppNameProvider.getAppName(context);
        }

        String data = args.get("data");
        if (data == null) {
            data = "";
        }
        String sound = args.get("sound");
        String badgeString = args.get("badge");
        int badge = 0;
        if (badgeString != null) {
            try {
                // A badge that is not a number stays 0, and postNotification then sets no number.
                badge = Integer.parseInt(badgeString);
            } catch (NumberFormatException e) {
            }
        }

        int outID = newNotificationId();

        JSONObject jsondata;
        jsondata = null;
        try {
            // Data that is not a JSON object leaves jsondata null, so the notification keeps the
            // default type.
            jsondata = new JSONObject(data);
        } catch (JSONException e) {
        }
        int type = NOTIFICATION_CHANNEL_DEFAULT;
        if (jsondata != null && jsondata.has("conversationId")) {
            type = NOTIFICATION_CHANNEL_ECS_MESSAGES;
        }

        // This check runs after the conversation check, so a payload holding both keys is treated
        // as a call.
        if (jsondata != null && jsondata.has("conferenceId")) {
            type = NOTIFICATION_CHANNEL_ECS_CALLS;
        }

        // On O and later a call never reaches postNotification; VoIPService receives it, and any
        // failure to start it is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && type == NOTIFICATION_CHANNEL_ECS_CALLS) {
            try {
                Intent intent = new Intent(context, VoIPService.class);
                intent.putExtra("type", "push_incoming");
                intent.putExtra("callId", jsondata.getString("conferenceId"));
                intent.putExtra("userName", text);
                intent.putExtra("infobaseId", base);
                context.startService(intent);
            } catch (Throwable ignored) {
            }
            return;
        }

        if (text == null || text.isEmpty()) {
            return;
        }

        boolean vibration = true;
        // Only pre-O calls reach this branch; either type can turn its sound off by nulling it and
        // can turn vibration off.
        if (type == NOTIFICATION_CHANNEL_ECS_CALLS) {
            SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("ecsvideosound", true)) {
                sound = null;
            }
            vibration = prefs.getBoolean("ecsvideovibro", true);
        } else if (type == NOTIFICATION_CHANNEL_ECS_MESSAGES) {
            SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("ecsntfsound", true)) {
                sound = null;
            }
            vibration = prefs.getBoolean("ecsntfvibro", true);
        }
 
        Class<?> activity = null;
        try {
            // loads and initializes the application class
            activity = Class.forName(App.class.getName());
        } catch (Throwable e) {
        }

        boolean front = false;

        try {
            if (activity != null) {
                
                Method m;
                Field f;

                // Reads the static sActivity field and asks it isActive; any reflection failure
                // counts as the app not being in front.
                f = activity.getDeclaredField("sActivity");
                f.setAccessible(true);
                Object instance = f.get(null);
                if (instance != null) {
                    m = activity.getDeclaredMethod("isActive");
                    m.setAccessible(true);
                    Object ret = m.invoke(instance);
                    front = (ret != null) && (Boolean)ret;
                } else {
                    front = false;
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            front = false;
        }

        boolean needShow = !front;
        boolean fail = true;
        try {
            // The last argument asks native code to wake when the app is not in front; when the
            // app is in front and this call succeeds, no notification is shown.
            NativeProcessNotification(base, text, title, data, false, !front);
            fail = false;
        }
        catch (Throwable e) {
            fail = true;
            // When native processing throws, the notification is shown even with the app in front,
            // and the payload goes into the intent extras.
            needShow = true;
        }

        if (needShow) {

            Intent intent = new Intent(context, activity);        
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Extras are attached only on failure or for the ECS types; a default notification
            // processed natively opens the activity without them.
            if ((fail) || (type == NOTIFICATION_CHANNEL_ECS_MESSAGES) || (type == NOTIFICATION_CHANNEL_ECS_CALLS)) {
                intent.putExtra("text", text);
                intent.putExtra("title", title);
                intent.putExtra("base", base);
                intent.putExtra("data", data);
                intent.putExtra("local", false);
                intent.putExtra("runid", outID);
            }
            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // Using outID as request code keeps each notification's PendingIntent separate, so
            // FLAG_UPDATE_CURRENT does not overwrite another notification's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, outID, intent, flags);
            postNotification(context, text, title, sound, badge, base, contentIntent, outID, type, data, vibration);
        }
    }

    public static void applyNotificationIcons(Context context, Notification.Builder builder) {
        Context ctx = context;
        int iconID;
        
        iconID = context.getResources().getIdentifier("pushlargeicon", "drawable", ctx.getPackageName());
        if (iconID != 0) {
            // use possibly provided "pushlargeicon"
            builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), iconID));
        }

        iconID = context.getResources().getIdentifier("pushsmallicon", "drawable", ctx.getPackageName());
        if (iconID != 0) {
            // use possibly provided "pushsmallicon"
            builder.setSmallIcon(iconID);
        } else {
            // use default "icon"
            iconID = context.getResources().getIdentifier("icon", "drawable", ctx.getPackageName());
            if (iconID != 0) {
                builder.setSmallIcon(iconID);
            }
        }
    }

    /**
     * Builds the notification, applies sound through defaults before O or through a channel from O
     * on, trims older active notifications and posts it under outID.
     */
    public static void postNotification(Context context, String text, String title, String sound, int badge, String infobase, PendingIntent contentIntent, int outID, int type, String data, boolean vibration) {
        String channelName;
        Notification.Builder builder;
        Notification.BigTextStyle bigTextStyle;
        NotificationChannel notifyChannel;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context);
            // notification with sound and high importance notification
            if (sound != null && !sound.isEmpty()) {
                if (sound.compareTo("default") == 0) { // for the "default" sound
                    builder.setDefaults(Notification.DEFAULT_ALL);
                } else {
                    builder.setSound(getSoundUri(context, type, sound));
                }
                // Before channels existed, only a notification with a sound is raised to high
                // priority.
                builder.setPriority(Notification.PRIORITY_HIGH);
            }
            int mask;
            if (vibration) {
                mask = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
            } else {
                mask = Notification.DEFAULT_LIGHTS;
            }
            if (sound != null && sound.compareTo("default") == 0) {
                mask |= Notification.DEFAULT_SOUND;
            }
            // setDefaults replaces the flags set earlier, so DEFAULT_ALL for the "default" sound
            // gets narrowed to sound and lights, plus vibration when it is enabled.
            builder.setDefaults(mask);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
                
                // Stored channel version, 0 when unset; while it is below 18, the channels are
                // rebuilt once and the version is saved.
                float cv = prefs.getFloat("notificationchannelversion", 0.0f);
                float nv = (float)18;
                
                if (cv < nv) {
                
                    // Each type yielded by ArrayUtils.values(3) gets its "default" sound channel
                    // checked, which deletes and recreates channels whose settings differ.
                    for (int chtype : ArrayUtils.values(3)) {
                        ensureChannel(context, notificationManager, chtype, "default");
                    }
                    
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putFloat("notificationchannelversion", nv);
                    // commit writes synchronously, so the version is stored before the channel
                    // lookup below.
                    editor.commit();
                }
            }

            SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
            channelName = getChannelId(type, sound);
            String sharedPreferencesTag = channelName;
            // Maps the base id to the registered versioned id, e.g. "1c_mobile_channel_default" to
            // "1c_mobile_channel_default_v_12345".
            sharedPreferencesTag = prefs.getString(sharedPreferencesTag, sharedPreferencesTag);

            notifyChannel = notificationManager.getNotificationChannel(sharedPreferencesTag);
            
            // ensureChannel runs only when no channel is found, so an existing channel is reused
            // without comparing its settings.
            if (notifyChannel == null) {
                notifyChannel = ensureChannel(context, notificationManager, type, sound);
            }
            
            channelName = notifyChannel.getId();
            // The builder gets the id the channel actually has, which may be the versioned one.
            builder = NotificationChannelHelper.createBuilder(context, channelName);
        }

        bigTextStyle = new Notification.BigTextStyle();

        applyNotificationIcons(context, builder);

        // With a null title, no title is set and the notification shows only the text.
        if (title != null) {
            bigTextStyle.setBigContentTitle(title);
            builder.setContentTitle(title);
        }

        bigTextStyle.bigText(text);

        builder.setContentText(text);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (badge > 0) {
            builder.setNumber(badge);
        }
        builder.setStyle(bigTextStyle);
        builder.setAutoCancel(true);
        builder.setTicker(text);
        builder.setShowWhen(true); // for "25 minutes ago!" labels in notifications

        // Extras carry the data and base strings, so they can be read back from the active
        // notification later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Bundle ntfData = new Bundle();
            if (data != null && !data.isEmpty()) {
                ntfData.putString("data", data);
            }
            if (infobase != null) {
                ntfData.putString("base", infobase);
            }
            builder.setExtras(ntfData);

            try {
                StatusBarNotification[] alist = notificationManager.getActiveNotifications();
                // Cancels the first length minus 48 entries of the returned array, leaving at most
                // 48 before this one is posted; with 50 active, entries 0 and 1 are cancelled.
                for (int i = 0; i < alist.length - 48; i++) {
                    notificationManager.cancel(alist[i].getTag(), alist[i].getId());
                }
            } catch (Exception e) {
            }
        }

        Notification notification = builder.build();
        // Posting under outID means every call adds a new notification instead of replacing an
        // earlier one.
        notificationManager.notify(outID, notification);
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
            // The timeout releases the partial wake lock after 5000 ms; no explicit release
            // follows, and errors getting it are ignored.
            m_wakeLock.acquire(5 * 1000);
        } catch (Exception e) {
        }

    }
}
