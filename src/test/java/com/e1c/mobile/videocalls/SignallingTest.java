/*
 * Tests the pushed-call signalling against an ECS server on this machine. An in-memory
 * AndroidKeyStore and BouncyCastle are installed, and the infobases' tokens are written encrypted
 * into the app's preferences. VoIPService is then started with a push intent while no activity
 * exists. The test answers as the server step by step: next() waits for the client's frame, and
 * send() pushes an event to the client. Frames are "42" followed by a JSON array. Teardown stops
 * the service and the server, removes both providers and clears the call states.
 */
package com.e1c.mobile.videocalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.util.Base64;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * The signalling of a pushed call: VoIPService, started for the push while the app is not running,
 * opens the infobase's ECS connection to a server on this machine, authenticates with the stored
 * token, subscribes to invitations and follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignallingTest
{
	/**
	 * Used both as the key's alias in the key store and as the preference key of the stored
	 * tokens.
	 */
	private static final String TOKEN_KEY = "ECS/TokenForInfobase";

	/** The device's key store, which Robolectric lacks: keys kept in memory under their alias. */
	public static final class DeviceKeyStore extends KeyStoreSpi
	{
		/**
		 * Static, because the key store is instantiated by class name and every instance must see
		 * the key that storeTokens() puts here. Entries stay between tests until they are
		 * overwritten or deleted.
		 */
		static final Map<String, Key> keys = new HashMap<>();

		@Override
		public Key engineGetKey(String alias, char[] password)
		{
			// The password is ignored; an unknown alias gives null.
			return keys.get(alias);
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias)
		{
			// Only secret keys are kept, so every certificate lookup gives null.
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias)
		{
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias)
		{
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
		{
			keys.put(alias, key);
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
		{
			// Only Key objects are accepted; raw key bytes are rejected.
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineDeleteEntry(String alias)
		{
			keys.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases()
		{
			return Collections.enumeration(keys.keySet());
		}

		@Override
		public boolean engineContainsAlias(String alias)
		{
			return keys.containsKey(alias);
		}

		@Override
		public int engineSize()
		{
			return keys.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias)
		{
			return keys.containsKey(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias)
		{
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert)
		{
			return null;
		}

		/**
		 * Storing and loading do nothing, so KeyStore.load succeeds and the keys live only in the
		 * static map.
		 */
		@Override
		public void engineStore(OutputStream stream, char[] password)
		{
		}

		@Override
		public void engineLoad(InputStream stream, char[] password)
		{
		}
	}

	/** The ECS server: keeps what the client sends. */
	private static final class EcsServer extends WebSocketServer
	{
		final BlockingQueue<String> received = new LinkedBlockingQueue<>();
		final CountDownLatch started = new CountDownLatch(1);
		volatile WebSocket client;

		EcsServer()
		{
			// Port 0 lets the system pick a free port, which getPort() later puts into the token's
			// server URL.
			super(new InetSocketAddress("127.0.0.1", 0));
		}

		@Override
		public void onOpen(WebSocket connection, ClientHandshake handshake)
		{
			// Written on the server's thread and read by send() on the test thread, hence
			// volatile.
			client = connection;
		}

		@Override
		public void onClose(WebSocket connection, int code, String reason, boolean remote)
		{
		}

		@Override
		public void onMessage(WebSocket connection, String message)
		{
			// The queue hands frames from the server's thread to the test thread in the order they
			// arrived.
			received.add(message);
		}

		@Override
		public void onError(WebSocket connection, Exception ex)
		{
		}

		@Override
		public void onStart()
		{
			started.countDown();
		}

		/** The next frame from the client, as [event, request info, data]. */
		JSONArray next() throws Exception
		{
			// Waits up to 10 seconds; a null frame fails the test instead of blocking it. For
			// example, 42["authenticate",{"correlationId":"1"},{...}] becomes a three-element
			// array once the prefix is stripped.
			String frame = received.poll(10, TimeUnit.SECONDS);
			assertNotNull("no frame from the client", frame);
			assertTrue(frame.startsWith("42"));
			return new JSONArray(frame.substring(2));
		}

		void send(String event, String data)
		{
			// Wraps data, which must already be JSON text, in the same frame shape with empty
			// request info. It must be called only after onOpen, since client is null until then.
			client.send("42[\"" + event + "\",{}," + data + "]");
		}
	}

	private final Provider keyStoreProvider = new Provider("AndroidKeyStore", "1", "device key store")
	{
		{
			// Maps KeyStore.getInstance("AndroidKeyStore") to DeviceKeyStore.
			put("KeyStore.AndroidKeyStore", DeviceKeyStore.class.getName());
		}
	};
	private EcsServer server;
	private ServiceController<VoIPService> service;

	@Before
	public void startServer() throws Exception
	{
		Security.addProvider(keyStoreProvider);
		// BouncyCastle supplies the "AES/CBC/PKCS7Padding" transformation that storeTokens() asks
		// for, which the JVM's default providers do not name.
		Security.addProvider(new BouncyCastleProvider());
		server = new EcsServer();
		server.start();
		// The client is started only once the server is listening, or the test fails after 10
		// seconds.
		assertTrue(server.started.await(10, TimeUnit.SECONDS));
	}

	@After
	public void stop() throws Exception
	{
		if (VoIPService.getSharedInstance() != null)
			service.destroy();
		server.stop(1000);
		// Providers are global to the JVM, so they are removed by name to keep them out of later
		// tests.
		Security.removeProvider(keyStoreProvider.getName());
		Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
		VideoCalls.callStates.clear();
	}

	/** Stores the infobases' ECS tokens as the engine does: JSON encrypted with the device key. */
	private static void storeTokens(Context context, String json) throws Exception
	{
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(256);
		SecretKey key = generator.generateKey();
		// A fresh 256-bit key replaces any earlier one under the same alias.
		DeviceKeyStore.keys.put(TOKEN_KEY, key);
		// A random 16-byte IV is put in front of the ciphertext. For example, 100 bytes of JSON
		// pad to 112, so 128 bytes are stored.
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] text = cipher.doFinal(json.getBytes("UTF-8"));
		byte[] stored = new byte[iv.length + text.length];
		System.arraycopy(iv, 0, stored, 0, iv.length);
		System.arraycopy(text, 0, stored, iv.length, text.length);
		// Stored in the "com.e1c.mobile.App" preferences as "1," followed by the Base64 of the IV
		// and the ciphertext. commit() writes it before the service starts.
		context.getSharedPreferences("com.e1c.mobile.App", Context.MODE_PRIVATE).edit()
				.putString(TOKEN_KEY, "1," + Base64.encodeToString(stored, Base64.DEFAULT)).commit();
	}

	@Test
	public void pushedCallAuthenticatesSubscribesAndFollowsTheInvitation() throws Exception
	{
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf(application.getSystemService(TelecomManager.class)).setCallRequestMode(ShadowTelecomManager.CallRequestMode.MANUAL);
		// Two infobases, of which only ib-1, the push's infobase, points to this server.
		storeTokens(application, "[{\"infobaseId\":\"other\",\"token\":\"t0\",\"server\":\"ws://127.0.0.1:1\"},"
				+ "{\"infobaseId\":\"ib-1\",\"token\":\"tok-1\",\"server\":\"ws://127.0.0.1:" + server.getPort() + "/ecs\"}]");

		// The push arrives while the app is not running.
		App.sActivity = null;
		Intent push = new Intent(application, VoIPService.class)
				.putExtra(VoIPService.CALL_TYPE_EXTRA, VoIPService.PUSH_INCOMING_CALL_TYPE)
				.putExtra(VoIPService.CALL_ID_EXTRA, "conf-1")
				.putExtra(VoIPService.USERNAME_EXTRA, "Alice")
				.putExtra(VoIPService.IB_ID_EXTRA, "ib-1");
		service = Robolectric.buildService(VoIPService.class, push).create().startCommand(0, 1);

		JSONArray authenticate = server.next();
		assertEquals("authenticate", authenticate.getString(0));
		// Requests carry correlation ids counted from "1", so subscribing comes next as "2".
		assertEquals("1", authenticate.getJSONObject(1).getString("correlationId"));
		JSONObject credentials = authenticate.getJSONObject(2);
		assertEquals("tok-1", credentials.getString("token"));
		assertEquals("MOBILE", credentials.getString("clientType"));

		// Subscribing is expected only after authentication has succeeded.
		server.send(EcsEventNames.AUTHENTICATE_OK_EVENT, "{}");
		JSONArray subscribe = server.next();
		assertEquals("subscribeInvitation", subscribe.getString(0));
		assertEquals("2", subscribe.getJSONObject(1).getString("correlationId"));

		server.send(EcsEventNames.SUBSCRIBE_INVITATION_NOTIFY_EVENT,
				"{\"type\":\"ACTIVE\",\"invitation\":{\"conferenceId\":\"conf-1\",\"id\":\"inv-1\"}}");
		// The call is reported to Telecom as incoming.
		AppHarness.waitFor(() -> shadowOf(application.getSystemService(TelecomManager.class)).getAllIncomingCalls().size() == 1);
		assertEquals(CallEvent.INCOMING_REPORTED, VideoCalls.getCallEvent("conf-1"));

		// The end of another invitation changes nothing; this one answered on another device ends
		// the call without a missed call.
		server.send(EcsEventNames.SUBSCRIBE_INVITATION_NOTIFY_EVENT,
				"{\"type\":\"REJECTED\",\"invitation\":{\"conferenceId\":\"conf-1\",\"id\":\"inv-0\"}}");
		server.send(EcsEventNames.SUBSCRIBE_INVITATION_NOTIFY_EVENT,
				"{\"type\":\"ACCEPTED\",\"invitation\":{\"conferenceId\":\"conf-1\",\"id\":\"inv-1\"}}");
		// The accepted invitation makes the service stop itself.
		AppHarness.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals(CallEvent.NOT_FOUND, VideoCalls.getCallEvent("conf-1"));
		// No notification at all, so no missed call was left.
		assertEquals(0, shadowOf(application.getSystemService(NotificationManager.class)).size());
	}
}
