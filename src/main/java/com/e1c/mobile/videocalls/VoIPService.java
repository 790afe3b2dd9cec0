/*
 * Runs a started Android service that handles one VoIP call at a time. It takes the call type,
 * call id, caller name and infobase id from the start intent, keeps them in fields, and publishes
 * itself through a static shared instance that the static entry points and getSharedInstance
 * reach. On API 26+ calls go through the Telecom framework via a registered phone account, and the
 * service supplies the VoIPConnection from getConnection; below that it rings with its own
 * notification and routes audio itself. Incoming calls ring with a full-screen notification, sound
 * and vibration until answered, declined or ended. doEndCall and doDeclineCall both finish by
 * stopping the service and releasing the call, and onDestroy tears down ringing, binding, audio
 * and the shared instance.
 */
package com.e1c.mobile.videocalls;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.annotation.Keep;

import com.e1c.mobile.BiometricApiCompat.BiometricApiHelper;
import app.credential.AndroidHelpers;

import com.e1c.mobile.App;
import com.e1c.mobile.AudioDeviceUtils;
import com.e1c.mobile.CallNotificationHelper;
import com.e1c.mobile.PermissionRequest2;
import com.e1c.mobile.PermissionResultConsumer;
import com.e1c.mobile.R;
import com.e1c.mobile.SystemUtils;
import com.e1c.mobile.Utils;
import com.e1c.mobile.common.NotificationUtils;

import java.util.HashMap;
import java.util.Random;

@Keep
public class VoIPService extends Service 
{
	public static final String ONGOING_NOTIFICATION_CHANNEL_ID = "1c_call_channel";
	private static final String INCOMING_NOTIFICATION_CHANNEL_ID = "1c_inc_call_channel";
	private static final String MISSED_NOTIFICATION_CHANNEL_ID = "1c_missed_call_channel";
	private static final int ONGOING_CALL_NOTIFICATION = 1879048194;	// magic number: 0x70000002
	private static final int INCOMING_CALL_NOTIFICATION = 1879048195;	// magic number: 0x70000003

	private static final String DEFAULT_ACTION_ID = "1C.ECS.VoIP";
	private static final String DECLINE_ACTION_ID = "1C.ECS.DECLINE_CALL";
	private static final String ANSWER_ACTION_ID = "1C.ECS.ANSWER_CALL";
	private static final String END_ACTION_ID = "1C.ECS.END_CALL";

	public static final String OUTGOING_CALL_TYPE = "outgoing";
	public static final String INCOMING_CALL_TYPE = "incoming";
	public static final String PUSH_INCOMING_CALL_TYPE = "push_incoming";

	public static final String CALL_TYPE_EXTRA = "type";
	public static final String CALL_ID_EXTRA = "callId";
	public static final String USERNAME_EXTRA = "userName";
	public static final String IB_ID_EXTRA = "infobaseId";

	/**
	 * Set in onStartCommand only after the permission and extras checks pass, and cleared in
	 * onDestroy. While it is non-null, onStartCommand treats any other call id as a second call,
	 * and startOutgoingCall refuses to start one.
	 */
	private static VoIPService sSharedInstance;

	/**
	 * Chooses between the Telecom path and the service's own notification and audio path; almost
	 * every call-flow method branches on it.
	 */
	static final boolean CONNECTION_SERVICE_AVAILABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O; // API 26.

	private String mCallType = "";
	private String mCallId = "";
	private String mRemoteName = "";
	private String mInfobaseId = "";

	/**
	 * ongoingServiceIsConnected reads this object's service field, so binding state is known only
	 * through it; it is passed to both bindService and unbindService.
	 */
	private ForegroundServiceConnection mOngoingConnection = new ServiceAction(1, this);
	private VoIPConnection mCurrentConnection;
	private AudioRouter mVoipAudioManager;
	private MediaPlayer mRingtonePlayer;
	/**
	 * A static lock guarding creation and release of mRingtonePlayer, shared by
	 * startRingAndVibrate and stopRinging.
	 */
	private static final Object audioSync = new Object();
	private Vibrator vibrator;
	private EcsConnection mEcsClient;

	@Override
	public void onCreate()
	{
		Utils.logDebug("VoIPService onCreate");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Utils.logDebug("VoIPService onStartCommand");

		// On API 31+ the service stops before reading any extras when the read-phone-numbers
		// permission is missing; on older versions the check always passes.
		if (!checkReadNumbersPermission())
		{
			Utils.logDebug("-> there's no permissions - STOPPING");
			stopSelf();
			return START_NOT_STICKY;
		}

		Bundle arguments = intent.getExtras();
		// Without extras there is no call data, so the service returns without touching its fields
		// or the shared instance.
		if (arguments == null)
		{
			return START_NOT_STICKY;
		}

		String callType = arguments.getString(CALL_TYPE_EXTRA, "");
		String callId = arguments.getString(CALL_ID_EXTRA, "");
		String userName = arguments.getString(USERNAME_EXTRA);
		Utils.consoleLog("->", callType, userName);

		// A second start while a call is live: a different call id only posts a missed-call
		// notification for that caller. The same id goes on only as an "incoming" start whose
		// recorded event is INCOMING_ANDROID_PUSH. For example, a push starts call A, the app
		// reports INCOMING_ANDROID_PUSH for A, and then reportNewIncomingCall(A) arrives and
		// reaches placeIncomingCall.
		if (sSharedInstance != null)
		{
			Utils.logWithTag("-> instance NOT NULL with callId", sSharedInstance.mCallId);

			if (!callId.equals(sSharedInstance.mCallId))
			{
				showMissedCall(userName);
				return START_NOT_STICKY;
			}
			
			if (!(callType.equals(INCOMING_CALL_TYPE)
					&& VideoCalls.getCallEvent(callId).equals(CallEvent.INCOMING_ANDROID_PUSH)))
			{
				return START_NOT_STICKY;
			}
		}

		// On API 26+ the audio router is created later in getConnection, tied to the Telecom
		// connection; here it runs without one.
		if (!CONNECTION_SERVICE_AVAILABLE)
		{
			mVoipAudioManager = new AudioRouter(this, null);
			mVoipAudioManager.start();
		}

		sSharedInstance = this;
		mCallType = callType;
		mCallId = callId;
 		mRemoteName = userName;
		mInfobaseId = arguments.getString(IB_ID_EXTRA, "");

		switch (mCallType)
		{
			case OUTGOING_CALL_TYPE:
			{
				placeOutgoingCall();
				break;
			}
			case INCOMING_CALL_TYPE:
			{
				placeIncomingCall();
				break;
			}
			case PUSH_INCOMING_CALL_TYPE:
			{
				// On MIUI, if either of the two app-op checks fails, the call is replaced by a
				// missed-call notification and the service stops.
				if (SystemUtils.isMiui() && (!SystemUtils.checkAppOp(this, 10020) || !SystemUtils.checkAppOp(this, 10021)))
				{
					showMissedCall();
					stopSelf();
					break;
				}

				// With an activity alive, the push is reported as an event and the infobase is
				// activated in-process. Otherwise an EcsConnection is opened and kept, so that
				// answering, declining or onDestroy can close it or reject its invitation.
				if (App.sActivity != null)
				{
					VideoCalls.reportCallEvent(mCallId, CallEvent.INCOMING_ANDROID_PUSH);
					VideoCalls.activateInfobase(mInfobaseId);
				}
				else
				{
					mEcsClient = new EcsConnection(this, mInfobaseId);
					mEcsClient.connect();
				}
				break;
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		Utils.logDebug("VoIPService onDestroy");
		// Unbinding and ending the ringing state come first; the shared instance is cleared last,
		// so startOutgoingCall accepts a new call and the static endCall stops reaching this
		// service.
		unbindOngoingService();
		endRingingState();
		if (mVoipAudioManager != null)
		{
			mVoipAudioManager.stop();
		}

		if (mEcsClient != null)
		{
			mEcsClient.close();
		}
		mVoipAudioManager = null;
		mEcsClient = null;
		sSharedInstance = null;
		super.onDestroy();
	}

	/**
	 * The full-screen intent opens VoIPIncomingCallActivity for the current call. On API 31+ a
	 * CallStyle sends decline as a broadcast and answer as an activity intent; older versions get
	 * the same two choices as plain actions. The notification is shown through startForeground in
	 * showIncomingNotification.
	 */
	private Notification buildIncomingNotification()
	{
		String title = getString(R.string.IDS_INCOMING_CALL_TITLE);
		Notification.Builder builder = new Notification.Builder(this)
				.setContentTitle(title)
				.setFullScreenIntent(createFSIntent(), true)
				.setPriority(Notification.PRIORITY_MAX)
				.setVibrate(new long[0])
				.setCategory(Notification.CATEGORY_CALL)
				.setShowWhen(false)
				.setAutoCancel(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			// An empty caller name is replaced with "-" so the CallStyle person always has a name.
			final String callerName = mRemoteName.isEmpty() ? "-" : mRemoteName;
			final Person caller = BiometricApiHelper.newPersonBuilder()
					.setName(callerName).build();
			final Notification.CallStyle incomingCallStyle = Notification.CallStyle.forIncomingCall(caller,
					createBroadcastIntent(CallAction.eDeclineCall),
					createAppIntent(CallAction.eAnswerCall));
			builder.setStyle(incomingCallStyle);
		}
		else
		{
			builder.setContentText(mRemoteName);
			builder.addAction(createNotificationAction(CallAction.eAnswerCall));
			builder.addAction(createNotificationAction(CallAction.eDeclineCall));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			CallNotificationHelper.setIncomingCallChannel(builder);
		}
		else
		{
			builder.setPriority(Notification.PRIORITY_MAX);
		}

		NotificationUtils.applyNotificationIcons(this, builder);
		return builder.build();
	}
	
	/**
	 * updateOngoingNotification posts this under ONGOING_CALL_NOTIFICATION. Tapping it opens App
	 * with the default action, and its single End action is a broadcast to VoIPActionsReceiver.
	 */
	final Notification buildOngoingNotification()
	{
		String title = getString(R.string.IDS_INCOMING_CALL_TITLE);
		Notification.Builder builder = new Notification.Builder(this)
			.setContentTitle(title)
			.setContentText(mRemoteName)
			.setSound(null, null)
			.setContentIntent(createAppIntent(CallAction.eDefault))
			.addAction(createNotificationAction(CallAction.eEndCall));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			CallNotificationHelper.setCallChannel(builder);
		}
		else
		{
			builder.setPriority(Notification.PRIORITY_LOW);
		}

		builder.setOngoing(true);
		NotificationUtils.applyNotificationIcons(this, builder);
		return builder.build();
	}

	private boolean checkReadNumbersPermission()
	{
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
				|| (TelecomApi.checkReadPhoneNumbersPermission(this) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * createAppIntent, createBroadcastIntent and createFSIntent all use request code 0 with
	 * FLAG_UPDATE_CURRENT. A later PendingIntent with the same target and action therefore
	 * replaces the extras of an earlier one, while different actions, such as answer and default,
	 * stay distinct.
	 */
	private PendingIntent createAppIntent(CallAction actionType)
	{
		return PendingIntent.getActivity(this, 0, createAppActionIntent(actionType),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
						: 0);
	}

	private PendingIntent createBroadcastIntent(CallAction actionType)
	{
		return PendingIntent.getBroadcast(this, 0, createActionIntent(actionType),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
						: 0);
	}

	private PendingIntent createFSIntent()
	{
		final Intent intent = new Intent(this, VoIPIncomingCallActivity.class);
		intent.putExtra(CALL_ID_EXTRA, mCallId);
		intent.putExtra(IB_ID_EXTRA, mInfobaseId);
		intent.putExtra(USERNAME_EXTRA, mRemoteName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		return PendingIntent.getActivity(this, 0, intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
						: 0);
	}

	private void createIncomingNotificationChannelIfNeed()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		ChannelConfig spec = new VoipChannelConfig(INCOMING_NOTIFICATION_CHANNEL_ID,
										   getString(R.string.incoming_call_channel),
										   NotificationManager.IMPORTANCE_HIGH,
										   0,
										   true);
		createNotificationChannelIfNeed(spec);
	}

	private void createMissedNotificationChannelIfNeed()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		ChannelConfig spec = new VoipChannelConfig(MISSED_NOTIFICATION_CHANNEL_ID,
											getString(R.string.missed_call_channel),
											NotificationManager.IMPORTANCE_HIGH,
											2,
											false);
		createNotificationChannelIfNeed(spec);
	}

	private Notification.Action createNotificationAction(CallAction actionType)
	{
		PendingIntent intent = (actionType == CallAction.eAnswerCall)
				? createAppIntent(actionType)
				: createBroadcastIntent(actionType);
		String title = actionTitle(actionType);

		return new Notification.Action(0, title, intent);
	}

	/**
	 * An existing channel is kept when its importance matches and either the spec has
	 * soundRequired false or the channel has no sound. Otherwise it is deleted and recreated,
	 * because an app cannot change a channel's importance or sound after creation.
	 */
	private void createNotificationChannelIfNeed(ChannelConfig spec)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = manager.getNotificationChannel(spec.channelId);

		String channelId = spec.channelId;
		final int importance = spec.importance;

		if (channel != null)
		{
			if ((channel.getImportance() == importance)
					&& (!spec.soundRequired || channel.getSound() == null))
				return;

			manager.deleteNotificationChannel(channelId);
		}

		CallNotificationHelper.doNothing();
		NotificationChannel newChannel = spec.configureChannel(CallNotificationHelper.createChannel(channelId, spec.channelName, importance));

		manager.createNotificationChannel(newChannel);
	}

	private void createOngoingNotificationChannelIfNeed()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		ChannelConfig spec = new VoipChannelConfig(ONGOING_NOTIFICATION_CHANNEL_ID,
				getString(R.string.outgoing_call_channel),
				NotificationManager.IMPORTANCE_DEFAULT,
				1,
				true);
		createNotificationChannelIfNeed(spec);
	}

	/**
	 * The handle points at VoIPConnectionService with the id "<package>.connectionService", so it
	 * is the same on every call.
	 */
	private PhoneAccountHandle createPhoneAccountHandle()
	{
		ComponentName componentName = new ComponentName(this, VoIPConnectionService.class.getName());
		String serviceSpecificId = serviceId();
		AudioDeviceUtils.prepareTelecomAccounts();
		return AudioDeviceUtils.buildPhoneAccountHandle(componentName, serviceSpecificId);
	}

	private void doAnswerCall(String callId, String ibId)
	{
		// Ignored unless both the call id and the infobase id match the current call.
		if (!mCallId.equals(callId) || !mInfobaseId.equals(ibId)) return;

		VideoCalls.reportCallEvent(callId, CallEvent.INCOMING_ANSWER_PRESSED);
		// Ringing, the incoming activity and the foreground notification are cleared first. The
		// ongoing service is then bound, and any EcsConnection opened for the push is closed
		// before the call is accepted.
		endRingingState();
		tryBindOngoingService();

		if (mEcsClient != null)
		{
			mEcsClient.close();
			mEcsClient = null;
		}

		VideoCalls.acceptCall(mCallId);
		VideoCalls.activateInfobase(mInfobaseId);
	}

	private void doDeclineCall(String callId)
	{
		if (!mCallId.equals(callId)) return;

		VideoCalls.reportCallEvent(callId, null);
		// On the Telecom path the connection is marked locally disconnected and destroyed. A
		// push-time client that holds a non-empty invitation id also sends rejectInvitation.
		if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null)
		{
			mCurrentConnection.setDisconnected(TelecomApi.createLocalDisconnectCause());
			mCurrentConnection.destroy();
			mCurrentConnection = null;
		}
		if (mEcsClient != null)
		{
			String invitationId = mEcsClient.getInvitationId();
			if (invitationId != null && !invitationId.isEmpty())
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("invitationId", mEcsClient.getInvitationId());
				mEcsClient.sendMessage("rejectInvitation", params);
			}
		}

		// stopSelf only schedules destruction, so mCallId is still set when releaseCall reads it
		// on the next line.
		stopSelf();
		VideoCalls.releaseCall(mCallId);
	}

	private void doEndCall(String callId, String reason)
	{
		Utils.logDebug("VoIPService doEndCall");
		if (!mCallId.equals(callId)) return;

		// Maps the reason to a Telecom disconnect cause. For example, "Unanswered" becomes BUSY,
		// and "DeclinedElsewhere" becomes CALL_PULLED on API 25+ but ERROR below that. Unknown
		// reasons, including "Failed" and "Closed", become ERROR.
		if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null)
		{
			final int disconnectCause;
			if (reason.equals("End"))
			{
				disconnectCause = DisconnectCause.LOCAL;
			}
			else if (reason.equals("Unanswered"))
			{
				disconnectCause = DisconnectCause.BUSY;
			}
			else if (reason.equals("RemoteEnded"))
			{
				disconnectCause = DisconnectCause.REMOTE;
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
			{
				if (reason.equals("AnsweredElsewhere"))
				{
					disconnectCause = DisconnectCause.ANSWERED_ELSEWHERE;
				}
				else if (reason.equals("DeclinedElsewhere"))
				{
					disconnectCause = DisconnectCause.CALL_PULLED;
				}
				else
				{
					disconnectCause = DisconnectCause.ERROR;
				}
			}
			else
			{
				disconnectCause = DisconnectCause.ERROR;
			}

			mCurrentConnection.setDisconnected(TelecomApi.createDisconnectCause(disconnectCause));
			mCurrentConnection.destroy();
			mCurrentConnection = null;
		}

		// Every reason except "AnsweredElsewhere", "End" and "Closed" also leaves a missed-call
		// notification, including "Failed", "Unanswered" and "RemoteEnded".
		if (!reason.equals("AnsweredElsewhere") && !reason.equals("End") && !reason.equals("Closed"))
		{
			showMissedCall();
		}

		VideoCalls.reportCallEvent(callId, null);
		stopSelf();
		VideoCalls.releaseCall(mCallId);
	}

	/**
	 * The null event is reported even when no service instance exists. doEndCall ignores ids that
	 * are not the current call's.
	 */
	static public void endCall(String callId, String reason)
	{
		Utils.logWithTag("VoIPService.endCall", callId);
		if (sSharedInstance != null)
		{
			sSharedInstance.doEndCall(callId, reason);
		}

		VideoCalls.reportCallEvent(callId, null);
	}

	/**
	 * Can run both on answer and again in onDestroy; stopRinging skips what is already stopped.
	 */
	private void endRingingState()
	{
		Utils.logDebug("VoIPService end ringing state");
		stopRinging();
		Activity activity = VoIPIncomingCallActivity.getSharedInstance();
		if (activity != null)
		{
			// A push-started call finishes the incoming activity and removes its task; other call
			// types only finish it. stopForeground(true) then removes the incoming notification.
			if (mCallType.equals(PUSH_INCOMING_CALL_TYPE))
			{
				activity.finishAndRemoveTask();
			}
			else
			{
				activity.finish();
			}
		}
		stopForeground(true);
	}

	/**
	 * The inverse of getActionType: "1C.ECS.ANSWER_CALL" maps to and from eAnswerCall, and any
	 * unknown string becomes eDefault.
	 */
	private String actionName(CallAction actionType)
	{
		switch (actionType)
		{
			case eDefault:
				return DEFAULT_ACTION_ID;
			case eEndCall:
				return END_ACTION_ID;
			case eAnswerCall:
				return ANSWER_ACTION_ID;
			case eDeclineCall:
				return DECLINE_ACTION_ID;
			default:
				return DEFAULT_ACTION_ID;
		}
	}

	private String actionTitle(CallAction actionType)
	{
		switch (actionType)
		{
			case eEndCall:
				return getString(R.string.end_call_text);
			case eAnswerCall:
				return getString(R.string.answer_call_text);
			case eDeclineCall:
				return getString(R.string.decline_call_text);
			default:
				return "";
		}
	}

	private TelecomManager telecomManager()
	{
		return (TelecomManager)getSystemService(Context.TELECOM_SERVICE);
	}

	private CallAction getActionType(String actionName)
	{
		if (actionName.equals(END_ACTION_ID))
			return CallAction.eEndCall;
		if (actionName.equals(ANSWER_ACTION_ID))
			return CallAction.eAnswerCall;
		if (actionName.equals(DECLINE_ACTION_ID))
			return CallAction.eDeclineCall;
		return CallAction.eDefault;
	}

	/**
	 * The phone account is registered only when Telecom does not already know the handle.
	 * Capabilities are applied only on API 26+.
	 */
	private PhoneAccountHandle getPhoneAccountHandle() {
		TelecomManager telecomManager = telecomManager();
		PhoneAccountHandle handle = createPhoneAccountHandle();
		if (telecomManager.getPhoneAccount(handle) == null)
		{
			TelecomApi.placeholder();
			PhoneAccount.Builder builder = TelecomApi.newPhoneAccountBuilder(handle, getPackageName());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				AudioDeviceUtils.applyPhoneAccountCapabilities(builder);
			}
			telecomManager.registerPhoneAccount(builder.build());
		}
		return handle;
	}

	public static VoIPService getSharedInstance()
	{
		return sSharedInstance;
	}

	private boolean ongoingServiceIsConnected()
	{
		return mOngoingConnection.service != null;
	}

	/**
	 * On API 26+ Telecom is asked to add the incoming call with empty extras; below that the
	 * service shows its own ringing notification.
	 */
	private void placeIncomingCall()
	{
		Utils.consoleLog("VoIPService.placeIncomingCall", mCallId, mRemoteName);

		VideoCalls.reportCallEvent(mCallId, CallEvent.INCOMING_REPORTED);
		if (CONNECTION_SERVICE_AVAILABLE)
		{
			TelecomManager telecomManager = telecomManager();
			PhoneAccountHandle handle = getPhoneAccountHandle();
			Bundle extras = new Bundle();
			telecomManager.addNewIncomingCall(handle, extras);
		}
		else
		{
			showIncomingCallUI();
		}
	}

	/**
	 * On API 26+ the destination is a Uri with an empty scheme and the remote name as its body.
	 * VideoCalls.startCall waits until getConnection runs. Below API 26 the ongoing service is
	 * bound and the call starts at once.
	 */
	private void placeOutgoingCall()
	{
		Utils.consoleLog("VoIPService.placeOutgoingCall", mCallId, mRemoteName);

		VideoCalls.reportCallEvent(mCallId, CallEvent.CALL_IN_PROGRESS);
		if (CONNECTION_SERVICE_AVAILABLE)
		{
			TelecomManager telecomManager = telecomManager();
			PhoneAccountHandle handle = getPhoneAccountHandle();
			Uri dest = Uri.fromParts("", mRemoteName, null);
			Bundle extras = new Bundle();
			extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, handle);
			telecomManager.placeCall(dest, extras);
		}
		else
		{
			tryBindOngoingService();
			VideoCalls.startCall(mCallId);
		}
	}

	/**
	 * Only type, call id and user name are put in the intent, and onStartCommand reads any missing
	 * infobase id as an empty string.
	 */
	static public void reportNewIncomingCall(Context context, String callId, String userName)
	{
		Utils.consoleLog("VoIPService.reportNewIncomingCall", callId, userName);

		Intent intent = new Intent(context, VoIPService.class);
		intent.putExtra(CALL_TYPE_EXTRA, INCOMING_CALL_TYPE);
		intent.putExtra(CALL_ID_EXTRA, callId);
		intent.putExtra(USERNAME_EXTRA, userName);
		context.startService(intent);
	}

	private String serviceId()
	{
		return getPackageName() + ".connectionService";
	}

	/**
	 * The channel is created before the notification is built. startForeground makes the service
	 * foreground with the incoming notification, and then ringing starts.
	 */
	private void showIncomingNotification()
	{
		createIncomingNotificationChannelIfNeed();
		Notification notification = buildIncomingNotification();
		startForeground(INCOMING_CALL_NOTIFICATION, notification);
		startRingAndVibrate();
	}

	private void showMissedCall()
	{
		showMissedCall(mRemoteName);
	}

	static public void startOutgoingCall(Activity activity, String callId, String userName)
	{
		Utils.consoleLog("VoIPService.startOutgoingCall", callId, userName);

		// Does nothing while another call owns the service.
		if (sSharedInstance != null) return;

		Intent intent = new Intent(activity, VoIPService.class);
		intent.putExtra(CALL_TYPE_EXTRA, OUTGOING_CALL_TYPE);
		intent.putExtra(CALL_ID_EXTRA, callId);
		intent.putExtra(USERNAME_EXTRA, userName);
		activity.startService(intent);
	}

	private void startRingAndVibrate()
	{
		AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		// The ringtone plays only in normal ringer mode. The null check is repeated inside the
		// lock so that two callers cannot both create a player.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
		{
			if (mRingtonePlayer != null) return;
			synchronized(audioSync)
			{
				if (mRingtonePlayer != null) return;
				
				mRingtonePlayer = new MediaPlayer();
				// Playback starts only after asynchronous preparation completes; setLooping makes
				// it repeat until stopRinging.
				mRingtonePlayer.setOnPreparedListener((mp) -> {
					try
					{
						mRingtonePlayer.start();
					}
					catch (Throwable th)
					{
						Utils.logDebug(th.getLocalizedMessage());
					}
				});
                mRingtonePlayer.setLooping(true);
				try
				{
					AssetFileDescriptor afd = getAssets().openFd("platform_sounds/ringin.wav.mp3");
					mRingtonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// The descriptor can be closed as soon as setDataSource returns.
					afd.close();
					mRingtonePlayer.prepareAsync();
				}
				catch (Exception ex)
				{
					Utils.logDebug(ex.getLocalizedMessage());
					// On failure the player is released and set to null, so a later call can try
					// again.
					if (mRingtonePlayer != null)
					{
						mRingtonePlayer.release();
						mRingtonePlayer = null;
					}
				}
			}
		}
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
				|| audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
		{
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// The pattern is 0 ms delay, then 200 on, 250 off, 300 on, 350 off, 400 on and 450
			// off. Repeat index 0 loops it from the start until cancel is called.
			vibrator.vibrate(new long[]{0, 200, 250, 300, 350, 400, 450}, 0);
		}
	}

	private void stopRinging()
	{
		synchronized(audioSync)
		{
			if (mRingtonePlayer != null)
			{
				mRingtonePlayer.stop();
				mRingtonePlayer.release();
				mRingtonePlayer = null;
			}
		}
		if (vibrator != null)
		{
			vibrator.cancel();
			vibrator = null;
		}
	}

	/**
	 * Does nothing if the service is already bound. On API 23+ it returns silently unless camera
	 * and phone-state permissions, checked against App.sActivity, are both granted.
	 * BIND_AUTO_CREATE creates VoIPOngoingService if it is not running.
	 */
	private void tryBindOngoingService()
	{
		Utils.logDebug("VoIPService TRY to bind ONGOING service");
		if (ongoingServiceIsConnected()) return;
		
		createOngoingNotificationChannelIfNeed();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (AndroidHelpers.checkCameraPermission(App.sActivity) != PackageManager.PERMISSION_GRANTED
					|| AudioDeviceUtils.checkPhoneStatePermission(App.sActivity) != PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
		}

		Utils.logDebug("VoIPService BINDING ONGOING service");
		bindService(new Intent(this, VoIPOngoingService.class), mOngoingConnection, BIND_AUTO_CREATE);
	}

	private void updateOngoingNotification()
	{
		Utils.logDebug("VoIPService update ongoing notification");
		// When the service is not bound, binding is tried instead and no notification is posted.
		if (!ongoingServiceIsConnected())
		{
			tryBindOngoingService();
			return;
		}

		Notification notification = buildOngoingNotification();
		NotificationManager notificationManager =
				(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id makes each update replace the previous ongoing notification.
		notificationManager.notify(ONGOING_CALL_NOTIFICATION, notification);
	}

	private void unbindOngoingService()
	{
		if (ongoingServiceIsConnected())
		{
			unbindService(mOngoingConnection);
		}
	}

	/**
	 * The broadcast carries only the call id; handleVoIPAction acts on mCallId, not on this extra.
	 */
	public Intent createActionIntent(CallAction actionType)
	{
		Intent intent = new Intent(this, VoIPActionsReceiver.class);
		intent.setAction(actionName(actionType));
		intent.putExtra(CALL_ID_EXTRA, mCallId);
		return intent;
	}

	/**
	 * Carries the call and infobase ids that processAnswerIntent reads back and doAnswerCall
	 * checks.
	 */
	public Intent createAppActionIntent(CallAction actionType)
	{
		Intent intent = new Intent(this, App.class);
		intent.setAction(actionName(actionType));
		intent.putExtra(CALL_ID_EXTRA, mCallId);
		intent.putExtra(IB_ID_EXTRA, mInfobaseId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public void failConnection()
	{
		Utils.logDebug("VoIPService.failConnection");
		// Ends the call as "Failed", which also posts a missed-call notification.
		if (mCallId != null)
		{
			doEndCall(mCallId, "Failed");
		}
	}

	private void showMissedCall(String remoteName)
	{
		Utils.logDebug("VoIPService show missed call notification");
		createMissedNotificationChannelIfNeed();

		String title = getString(R.string.missed_call_title);

		Notification.Builder builder = new Notification.Builder(this)
				.setContentTitle(title)
				.setContentText(remoteName)
				.setContentIntent(createAppIntent(CallAction.eDefault));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			CallNotificationHelper.setMissedCallChannel(builder);
		}
		else
		{
			builder.setPriority(Notification.PRIORITY_HIGH);
		}

		NotificationUtils.applyNotificationIcons(this, builder);
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Time-seeded random ids keep earlier missed-call notifications from being replaced. For
		// example, nextFloat 0.5 gives 1073741824 + 1; the float product tops out below 2^31, so
		// ids stay positive.
		int id = (int) (new Random(System.currentTimeMillis()).nextFloat() * 2_147_483_647) + 1; // nextFloat() returns a value in range [0,1)
		notificationManager.notify(id , builder.build());
	}

	public VoIPConnection getConnection()
	{
		Utils.logDebug("VoIPService.getConnection");
		// One connection is created per service and reused afterwards; the audio router is bound
		// to it. An outgoing call starts only here, and an incoming call gets the caller name as
		// its address.
		if (mCurrentConnection == null)
		{
			mCurrentConnection = new VoIPConnection();
			mVoipAudioManager = new AudioRouter(this, mCurrentConnection);
			mVoipAudioManager.start();

			mCurrentConnection.setInitializing();
			TelecomApi.setConnectionCallerName(mCurrentConnection, mRemoteName);
			if (mCallType.equals(OUTGOING_CALL_TYPE))
			{
				VideoCalls.startCall(mCallId);
			}
			else
			{
				Uri remoteUri = Uri.fromParts("", mRemoteName, null);
				TelecomApi.setConnectionAddress(mCurrentConnection, remoteUri);
			}
		}

		return mCurrentConnection;
	}

	public void handleEcsVoIPConnectionFailed(boolean closing)
	{
		Utils.logDebug("VoIPService.handleConnectionFailed FAILED");
		// doEndCall posts the missed-call notification for "Failed"; a closing connection fails
		// the call as "Closed", without one.
		doEndCall(mCallId, closing ? "Closed" : "Failed");
	}

	public void handleInvitationActive(String callId)
	{
		Utils.logWithTag("VoIPService.handleInvitationActive", callId);
		if (!mCallId.equals(callId))
		{
			doEndCall(callId, "Failed");
		}
		else
		{
			// A matching id moves the push-started call onto the regular incoming path.
			placeIncomingCall();
		}

	}

	public void handleInvitationEnd(String callId, String reason)
	{
		Utils.consoleLog("VoIPService.handleInvitationEnd", callId, reason);

		doEndCall(callId, reason);
	}

	/**
	 * Acts on mCallId, so the broadcast always targets the current call. Answer is not handled
	 * here; it arrives as an activity intent through processAnswerIntent.
	 */
	public void handleVoIPAction(Intent intent)
	{
		Utils.logDebug("VoIPService.handleVoIPAction");
		final String action = intent.getAction();
		if (action == null) return;

		Utils.logWithTag("-> action", action);
		switch (getActionType(action))
		{
			case eEndCall:
				doEndCall(mCallId, "End");
				break;
			case eDeclineCall:
				doDeclineCall(mCallId);
				break;
			default:
				return;
		}
	}

	/**
	 * A Telecom-side disconnect ends the call as "End", which posts no missed-call notification.
	 */
	public void onDisconnectCallFromConnection() {
		Utils.logDebug("VoIPService.failConnection");
		if (mCallId != null)
		{
			doEndCall(mCallId, "End");
		}
	}

	public void onRtcStreamCreated()
	{
		// Stays true unless a Bluetooth permission request is pending. If
		// requestPermissionsWithRationale returns false, the method waits on awaitResult and takes
		// the consumer's answer.
		boolean enable = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			String permissionRationale = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_BLUETOOTH_CONNECT");
			String[] permissions = { Manifest.permission.BLUETOOTH_CONNECT };
			boolean[] result = { true };
			PermissionRequest2 request = new PermissionRequest2(0);
			request.beginRequest();
			PermissionResultConsumer consumer = new PermissionResultConsumer(result, request);
			if (!App.requestPermissionsWithRationale(
					0L,
					permissions,
					permissionRationale,
					0x3048 /*PERMISSION_REQUEST_BLUETOOTH_CONNECT*/,
					false,
					consumer))
			{
				request.awaitResult();
				enable = result[0];
			}
		}

		// Audio is activated only when the router has started and, on API 31+, Bluetooth
		// permission is actually granted. The ongoing service is bound in every case.
		if (enable
				&& mVoipAudioManager != null
				&& mVoipAudioManager.isStarted()
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
					|| AudioDeviceUtils.checkBluetoothPermission(this) == PackageManager.PERMISSION_GRANTED))
		{
			mVoipAudioManager.activateAudio();
		}

		tryBindOngoingService();
	}

	public void reportCallConnectingStarted(String callId)
	{
		Utils.logWithTag("VoIPService.reportCallConnectingStarted", callId);

		mCallId.equals(callId);
	}

	public void reportCallConnected(String callId)
	{
		Utils.logWithTag("VoIPService.reportCallConnected", callId);

		// Only the Telecom path with a live connection marks it active.
		if (!mCallId.equals(callId) || !CONNECTION_SERVICE_AVAILABLE
				|| mCurrentConnection == null) return;

		mCurrentConnection.setActive();
	}

	public void processAnswerIntent(Intent intent)
	{
		Utils.logDebug("VoIPService.processAnswerIntent");

		final String action = intent.getAction();
		final String callId = intent.getStringExtra(CALL_ID_EXTRA);
		final String infobaseId = intent.getStringExtra(IB_ID_EXTRA);
		// Other actions are ignored; doAnswerCall checks the ids again against the current call.
		if (action != null && getActionType(action) == CallAction.eAnswerCall)
		{
			doAnswerCall(callId, infobaseId);
		}
	}

	public void setAudioState(boolean isIncallUi)
	{
		Utils.logDebug("VoIPService.setAudioState");
		if (mVoipAudioManager != null)
		{
			// The flag is inverted, so isIncallUi true passes false to the router.
			mVoipAudioManager.setAudioState(!isIncallUi);
		}
	}

	public void showIncomingCallUI()
	{
		Utils.logDebug("VoIPService.showIncomingCallUI");
		// On the Telecom path the connection is set ringing before the service's own notification
		// is shown.
		if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null)
		{
			mCurrentConnection.setRinging();
		}
		showIncomingNotification();
	}

	public void updateCallerInfo(String callId, String userName)
	{
		Utils.consoleLog("VoIPService.updateCallerInfo", callId, userName);

		if (!mCallId.equals(callId)) return;

		// The new name reaches the ongoing notification or, if the service is not yet bound,
		// triggers a bind; on the Telecom path it also becomes the connection address.
		mRemoteName = userName;

		updateOngoingNotification();

		if (CONNECTION_SERVICE_AVAILABLE && mCurrentConnection != null)
		{
			Uri remoteUri = Uri.fromParts("", mRemoteName, null);
			TelecomApi.setConnectionAddress(mCurrentConnection, remoteUri);
		}
	}
}
