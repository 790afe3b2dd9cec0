/*
 * Static helpers that set notification channel ids on builders, configure NotificationChannel
 * objects, choose the audio route of a VoIPConnection, clip a Canvas and query sticky broadcasts.
 * @TargetApi only silences lint and nothing here checks Build.VERSION.SDK_INT, so each caller must
 * guard the call with the API level the annotation names, or the method may be missing on older
 * devices. Channel settings made here take effect only if applied before the channel is registered
 * with NotificationManager, because an app cannot change them afterwards.
 */
package com.e1c.mobile;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.os.Build;
import android.telecom.CallAudioState;

import com.e1c.mobile.videocalls.VoIPConnection;

/**
 * Static wrappers around platform calls that need a newer API level.
 */
public abstract class CallNotificationHelper {

	/**
	 * The same id is used by the push channel factory below; on Android 8 and later a notification
	 * naming a channel that was never created is not shown.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static void setHuaweiPushChannel(Notification.Builder builder) {
		builder.setChannelId("HwPushChannelID");
	}

	/**
	 * A null sound URI makes the channel silent.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static void silenceChannel(NotificationChannel channel) {
		channel.setSound(null, null);
	}

	/**
	 * Each route helper passes one CallAudioState route constant to setAudioRoute on the
	 * connection.
	 */
	@TargetApi(Build.VERSION_CODES.S)
	public static void routeAudioToBluetooth(VoIPConnection connection) {
		connection.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static NotificationChannel createHuaweiPushChannel(String name) {
		return new NotificationChannel("HwPushChannelID", name, NotificationManager.IMPORTANCE_DEFAULT);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
		return new NotificationChannel(id, name, importance);
	}

	/**
	 * With a null receiver nothing is registered: the call only returns the last sticky broadcast
	 * matching the filter, or null if there is none.
	 */
	@TargetApi(Build.VERSION_CODES.TIRAMISU)
	public static Intent registerUnexportedReceiver(Context ctx, IntentFilter filter) {
		return ctx.registerReceiver(null, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	public static void doNothing() {}

	@TargetApi(Build.VERSION_CODES.O)
	public static void setCallChannel(Notification.Builder builder) {
		builder.setChannelId("1c_call_channel");
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void disableVibration(NotificationChannel channel) {
		channel.enableVibration(false);
	}

	/**
	 * The URI is null, so the channel stays silent even though audio attributes are given.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static void setChannelSound(NotificationChannel channel, AudioAttributes audioAttributes) {
		channel.setSound(null, audioAttributes);
	}

	@TargetApi(Build.VERSION_CODES.Q)
	public static void clipCanvasOutRect(Canvas canvas, RectF rectangle) {
		canvas.clipOutRect(rectangle);
	}

	@TargetApi(Build.VERSION_CODES.S)
	public static void routeAudioToSpeaker(VoIPConnection connection) {
		connection.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void setMissedCallChannel(Notification.Builder builder) {
		builder.setChannelId("1c_missed_call_channel");
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void disableLights(NotificationChannel channel) {
		channel.enableLights(false);
	}

	@TargetApi(Build.VERSION_CODES.S)
	public static void routeAudioToWiredHeadset(VoIPConnection connection) {
		connection.setAudioRoute(CallAudioState.ROUTE_WIRED_HEADSET);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void setIncomingCallChannel(Notification.Builder builder) {
		builder.setChannelId("1c_inc_call_channel");
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void enableBypassDnd(NotificationChannel channel) {
		channel.setBypassDnd(true);
	}

	@TargetApi(Build.VERSION_CODES.S)
	public static void routeAudioToEarpiece(VoIPConnection connection) {
		connection.setAudioRoute(CallAudioState.ROUTE_EARPIECE);
	}
}
