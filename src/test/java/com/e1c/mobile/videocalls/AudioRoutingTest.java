/*
 * Follows one incoming call from the engine's report to its audio route. The engine starts
 * VoIPService, Telecom lets the call in, and the service's AudioRouter then reacts to Bluetooth
 * and wired-headset broadcasts and to the engine's speaker choice. The test reads the router's
 * selectedDevice after each event and compares it with the value that step must leave.
 */
package com.e1c.mobile.videocalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telecom.TelecomManager;

import com.e1c.mobile.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * The audio route of a call: a Bluetooth headset takes it over SCO, else a wired headset, else the
 * earpiece or the speaker as the engine asks.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRoutingTest
{
	private ServiceController<VoIPService> service;

	@After
	public void endService()
	{
		// The service is destroyed only while it still has a shared instance, and the static call
		// states are cleared so the next test starts with no call.
		if (VoIPService.getSharedInstance() != null)
			service.destroy();
		VideoCalls.callStates.clear();
	}

	@Test
	public void headsetTakesTheCallOverScoAndTheEngineChoosesEarpieceOrSpeaker() throws Exception
	{
		Application application = AppHarness.launch().getApplication();
		// Granted before the call starts, so every step below runs with both permissions held.
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.BLUETOOTH_CONNECT);
		AudioManager audio = application.getSystemService(AudioManager.class);
		// Marks SCO as usable outside a phone call, which is the case for a VoIP call.
		shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(headset).addConnectedDevice(device);
		// The headset proxy has one connected device and is registered with the adapter for the
		// HEADSET profile, so a proxy request for that profile gets it.
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);

		// An incoming call that Telecom connects starts the call's audio.
		IncomingCallTest.engine("reportNewIncomingCall", "call-5", "Eve");
		// Reporting the call makes the app start VoIPService; its intent is replayed to build and
		// start the service here.
		Intent start = shadowOf(application).getNextStartedService();
		service = Robolectric.buildService(VoIPService.class, start).create().startCommand(0, 1);
		ShadowTelecomManager telecom = shadowOf(application.getSystemService(TelecomManager.class));
		// Allowing the only pending incoming call is Telecom connecting it, which starts the
		// call's audio.
		telecom.allowIncomingCall(telecom.getOnlyIncomingCall());
		// The router is private to the service and is read by reflection.
		AudioRouter router = routerOf(service.get());
		// Android hands over the headset profile once its service is bound, after the request.
		((BluetoothProfile.ServiceListener) router.bluetoothManager.profileListener).onServiceConnected(BluetoothProfile.HEADSET, headset);
		// Once the profile arrives, SCO is switched on before the headset reports its audio.
		assertTrue(audio.isBluetoothScoOn());

		// The headset reports its SCO audio up: the call goes to it.
		application.sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTED));
		// Broadcasts reach receivers through the main looper, so it is run before each check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, router.selectedDevice);

		// The headset goes away: SCO stops and the engine's choice applies.
		shadowOf(headset).removeDevice(device);
		application.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.isBluetoothScoOn());
		// Without the headset, the route falls back to another value. The engine's
		// setAudioState(false) then moves it again, and a wired headset plugged in later takes
		// precedence over that choice.
		assertEquals(1, router.selectedDevice);
		IncomingCallTest.engine("setAudioState", false);
		assertEquals(3, router.selectedDevice);

		// A wired headset comes before the earpiece.
		application.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, router.selectedDevice);
	}

	private static AudioRouter routerOf(VoIPService voip) throws ReflectiveOperationException
	{
		// The field is looked up by name, so renaming mVoipAudioManager breaks this test at run
		// time rather than at compile time.
		java.lang.reflect.Field field = VoIPService.class.getDeclaredField("mVoipAudioManager");
		field.setAccessible(true);
		return (AudioRouter) field.get(voip);
	}
}
