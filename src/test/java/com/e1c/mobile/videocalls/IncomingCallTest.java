/*
 * Drives calls the way the engine reports them, by reflection into VideoCalls' entry points, and
 * then plays Android's part by hand. It starts the service the app asked for, lets Telecom's
 * shadow accept the pending call request, and builds the incoming screen from the notification's
 * full-screen intent. launch() prepares the app, permissions and Telecom before each test.
 * endService() destroys whatever VoIPService is still live and clears the static call states. The
 * service field is set only by startRequestedService(), so teardown reaches the service started
 * last.
 */
package com.e1c.mobile.videocalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.e1c.mobile.R;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * Incoming and outgoing calls as the engine reports them through VideoCalls and as Android runs
 * them: VoIPService started, Telecom's connection, the incoming call screen and the notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest
{
	private App app;
	private Application application;
	private ShadowTelecomManager telecom;
	/**
	 * Set by startRequestedService() and reassigned on every call, so a test that starts a second
	 * service must destroy the first itself.
	 */
	private ServiceController<VoIPService> service;

	@Before
	public void launch()
	{
		app = AppHarness.launch();
		application = app.getApplication();
		// Granted before any call is reported, so the code under test finds these permissions
		// already held.
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE);
		telecom = shadowOf(application.getSystemService(TelecomManager.class));
		// In MANUAL mode the shadow keeps incoming and outgoing call requests pending until
		// allowIncomingCall or allowOutgoingCall is called, which is how the tests obtain each
		// Connection.
		telecom.setCallRequestMode(ShadowTelecomManager.CallRequestMode.MANUAL);
	}

	@After
	public void endService()
	{
		// Destroys only when a VoIPService instance is still live, for example not after one has
		// already been destroyed.
		if (VoIPService.getSharedInstance() != null)
			service.destroy();
		// callStates is static and outlives a test, so clearing it keeps one test's call ids out
		// of the next.
		VideoCalls.callStates.clear();
	}

	/** Calls a VideoCalls entry point as the engine does (its arguments are strings and booleans). */
	static void engine(String name, Object... args) throws Exception
	{
		// Each argument type is derived from its value: a Boolean maps to boolean.class and
		// anything else to String.class. For example, engine("endCall", "call-3", "RemoteEnded")
		// looks up endCall(String, String).
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = args[i] instanceof Boolean ? boolean.class : String.class;
		Method method = VideoCalls.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		// The receiver is null because the entry points are static. An exception thrown inside the
		// entry point arrives wrapped in InvocationTargetException.
		method.invoke(null, args);
	}

	/** Runs the service that the app last asked to start, as Android does. */
	private VoIPService startRequestedService()
	{
		// Takes the oldest start request queued on the application's shadow. The assertion fails
		// if that request was for some other service.
		Intent intent = shadowOf(application).getNextStartedService();
		assertEquals(VoIPService.class.getName(), intent.getComponent().getClassName());
		// Replays the lifecycle Android would run, create and then onStartCommand with flags 0 and
		// start id 1, with the app's own intent.
		service = Robolectric.buildService(VoIPService.class, intent).create().startCommand(0, 1);
		return service.get();
	}

	/** The engine reports an incoming call; Telecom takes it and has the app show it. */
	private VoIPIncomingCallActivity ring(String callId, String caller) throws Exception
	{
		engine("reportNewIncomingCall", callId, caller);
		VoIPService voip = startRequestedService();
		// The call is already in the INCOMING_REPORTED state before Telecom has accepted it.
		assertEquals(CallEvent.INCOMING_REPORTED, VideoCalls.getCallEvent(callId));
		// getOnlyIncomingCall asserts that exactly one request is pending; allowing it yields the
		// Connection the app created.
		Connection connection = telecom.allowIncomingCall(telecom.getOnlyIncomingCall());
		// Telecom's cue to show the call is given by hand; the foreground notification read next
		// is expected only after it.
		connection.onShowIncomingCallUi();

		Notification incoming = shadowOf(voip).getLastForegroundNotification();
		// The call style shows the caller's name.
		assertEquals(Notification.CATEGORY_CALL, incoming.category);
		assertEquals(caller, incoming.extras.getString(Notification.EXTRA_TITLE));
		// The intent the full-screen notification would launch; the activity is built from it, as
		// the system would do.
		Intent screen = shadowOf(incoming.fullScreenIntent).getSavedIntent();
		VoIPIncomingCallActivity activity = Robolectric.buildActivity(VoIPIncomingCallActivity.class, screen).setup().get();
		assertEquals(caller, ((TextView) activity.findViewById(R.id.userNameTextView)).getText().toString());
		return activity;
	}

	@Test
	public void answeredCallReachesTheEngineAndShowsTheOngoingNotification() throws Exception
	{
		// The ongoing service that the answered call binds, as Android would run it.
		ServiceController<VoIPOngoingService> ongoing = Robolectric.buildService(VoIPOngoingService.class).create();
		// Makes the app's bindService for VoIPOngoingService connect to the instance created
		// above, so its foreground notification can be read afterwards.
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, VoIPOngoingService.class),
				ongoing.get().onBind(null));

		VoIPIncomingCallActivity activity = ring("call-1", "Alice");
		activity.findViewById(R.id.answerButton).performClick();
		// Answering finishes the incoming screen and starts App with the answer intent checked
		// below.
		assertTrue(activity.isFinishing());
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(App.class.getName(), answer.getComponent().getClassName());

		// Android hands the answer to the running App.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app, answer);
		// Runs the work posted to the main thread, which the assertions below depend on.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CallEvent.INCOMING_ANSWER_PRESSED, VideoCalls.getCallEvent("call-1"));
		// Exactly one onAnswerCall reached the engine for this call, so a duplicate would fail the
		// test.
		assertEquals(1, AppHarness.engineCalls("VideoCalls.onAnswerCall(\"call-1\")").size());
		Notification notification = shadowOf(ongoing.get()).getLastForegroundNotification();
		assertNotNull(notification);
		assertEquals("Alice", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app.getString(R.string.end_call_text), notification.actions[0].title.toString());
	}

	@Test
	public void declinedCallDisconnectsAndEndsInTheEngine() throws Exception
	{
		VoIPIncomingCallActivity activity = ring("call-2", "Bob");
		// Read before declining, so the disconnect cause can still be checked after the service
		// has stopped itself.
		Connection connection = VoIPService.getSharedInstance().getConnection();
		activity.findViewById(R.id.declineButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// NOT_FOUND means that no state is left for the call id.
		assertEquals(CallEvent.NOT_FOUND, VideoCalls.getCallEvent("call-2"));
		assertEquals(DisconnectCause.LOCAL, connection.getDisconnectCause().getCode());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(1, AppHarness.engineCalls("VideoCalls.onEndCall(\"call-2\")").size());
	}

	@Test
	public void outgoingCallStartsInTheEngineAndOnlyAnUnwantedEndLeavesAMissedCall() throws Exception
	{
		engine("startOutgoingCall", "call-3", "Carol");
		startRequestedService();
		// The outgoing call is in progress as soon as the engine starts it, before Telecom has
		// allowed the request.
		assertEquals(CallEvent.CALL_IN_PROGRESS, VideoCalls.getCallEvent("call-3"));
		Connection connection = telecom.allowOutgoingCall(telecom.getOnlyOutgoingCall());
		assertEquals(1, AppHarness.engineCalls("VideoCalls.onStartCall(\"call-3\")").size());

		engine("reportCallConnected", "call-3");
		// reportCallConnected moves Telecom's connection to the active state.
		assertEquals(Connection.STATE_ACTIVE, connection.getState());

		NotificationManager notifications = application.getSystemService(NotificationManager.class);
		// The remote side ended it: a missed call is left, with the caller's name.
		engine("endCall", "call-3", "RemoteEnded");
		assertEquals(DisconnectCause.REMOTE, connection.getDisconnectCause().getCode());
		assertEquals(CallEvent.NOT_FOUND, VideoCalls.getCallEvent("call-3"));
		assertEquals(1, shadowOf(notifications).size());
		Notification missed = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.missed_call_title), missed.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Carol", missed.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, AppHarness.engineCalls("VideoCalls.onEndCall(\"call-3\")").size());
		// Destroyed here because the field is reassigned for call-4, and teardown would otherwise
		// reach only the second service.
		service.destroy();

		// Ended by the user: no missed call.
		engine("startOutgoingCall", "call-4", "Dan");
		startRequestedService();
		engine("endCall", "call-4", "End");
		// Still one notification, the missed call of call-3: ending with "End" leaves no new one.
		assertEquals(1, shadowOf(notifications).size());
	}
}
