/*
 * Drives WebSocketClientConnection against a real Java-WebSocket server bound to 127.0.0.1. The
 * engine's callbacks arrive on other threads, so each step waits, through AppHarness.waitFor, for
 * the exact engine call it expects. start binds a free port and waits until the server is
 * listening. The server keeps a record of each close it sees for the test thread to read. tearDown
 * stops any server that a test started.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The engine's WebSocket client against a WebSocket server (Java-WebSocket's) on 127.0.0.1 that the
 * test starts: it echoes text and binary messages and closes the connection when asked "bye".
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientConnectionTest
{
	/**
	 * Set by start, and still null in a test that never starts a server, which is why tearDown
	 * checks it.
	 */
	private WebSocketServer server;
	/**
	 * Written on the server's thread and read on the test thread, hence a copy-on-write list. Each
	 * entry is the close code and whether the far side closed.
	 */
	private final List<String> closes = new CopyOnWriteArrayList<>();

	@Before
	public void setUp()
	{
		AppHarness.launch();
	}

	@After
	public void tearDown() throws Exception
	{
		if (server != null)
			server.stop(1000);
	}

	private int start(boolean tls) throws Exception
	{
		CountDownLatch started = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, and getPort reports the one it picked.
		server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0))
		{
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake)
			{
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote)
			{
				closes.add(code + " " + remote);
			}

			@Override
			public void onMessage(WebSocket conn, String message)
			{
				// bye makes the server close with code 1001 and reason going. Every other text is
				// echoed with an echo: prefix.
				if (message.equals("bye"))
					conn.close(1001, "going");
				else
					conn.send("echo:" + message);
			}

			@Override
			public void onMessage(WebSocket conn, ByteBuffer message)
			{
				conn.send(message);
			}

			@Override
			public void onError(WebSocket conn, Exception ex)
			{
			}

			@Override
			public void onStart()
			{
				started.countDown();
			}
		};
		if (tls)
			server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(TestCertificates.serverContext()));
		server.start();
		// Connecting before onStart could find the port not yet listening, so the test waits up to
		// 10 seconds.
		assertTrue(started.await(10, TimeUnit.SECONDS));
		return server.getPort();
	}

	private static void waitForCall(String call)
	{
		// Matches a whole call string and not a prefix, so the arguments must agree exactly.
		AppHarness.waitFor(() -> AppHarness.engineCalls().contains(call));
	}

	@Test
	public void messagesGoBothWaysAndTheServersCloseReachesTheEngine() throws Exception
	{
		int port = start(false);
		WebSocketClientConnection client = WebSocketClientConnection.connect("ws://127.0.0.1:" + port, 42);
		assertNotNull(client);
		waitForCall("WebSocketClientConnection.NativeOnWebSocketOnOpenEvent(42)");

		client.send("hi");
		waitForCall("WebSocketClientConnection.NativeOnWebSocketOnMessageEvent(42, \"echo:hi\")");
		client.send(new byte[] { 1, 2, 3 });
		// A byte array is recorded by its type and length, not its contents.
		waitForCall("WebSocketClientConnection.NativeOnWebSocketOnBinaryMessageEvent(42, <[B length 3>)");

		client.send("bye");
		// The reason the server gave, going, is what the engine hears.
		waitForCall("WebSocketClientConnection.NativeOnWebSocketClose(42, \"going\")");
	}

	@Test
	public void closeByTheEngineClosesNormallyAndCallsNothingBack() throws Exception
	{
		int port = start(false);
		WebSocketClientConnection client = WebSocketClientConnection.connect("ws://127.0.0.1:" + port, 43);
		waitForCall("WebSocketClientConnection.NativeOnWebSocketOnOpenEvent(43)");

		// The server sees code 1000, and remote is true because the client began the close. No
		// close goes back to the engine.
		client.close();
		AppHarness.waitFor(() -> !closes.isEmpty());
		assertEquals("[1000 true]", closes.toString());
		AppHarness.waitFor(client::isClosed);
		assertTrue(AppHarness.engineCalls("WebSocketClientConnection.NativeOnWebSocketClose(").isEmpty());
	}

	@Test
	public void aConnectionThatFailsReportsTheErrorAndCloseAndSendingOnItAnError() throws Exception
	{
		int closedPort;
		// Binding and then closing a socket leaves a port that nothing listens on, so the connect
		// is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			closedPort = socket.getLocalPort();
		}
		WebSocketClientConnection client = WebSocketClientConnection.connect("ws://127.0.0.1:" + closedPort, 44);
		waitForCall("WebSocketClientConnection.NativeOnWebSocketClose(44, \"Connection refused\")");
		// The refusal is reported twice, once as an error and once as a close, with the same
		// message.
		assertEquals(1, AppHarness.engineCalls("WebSocketClientConnection.NativeOnWebSocketError(44, \"Connection refused\")").size());

		// Sending on the failed connection does not throw. It reports one error with a null
		// message.
		client.send("lost");
		assertEquals(1, AppHarness.engineCalls("WebSocketClientConnection.NativeOnWebSocketError(44, null)").size());
	}

	@Test
	public void secureConnectionTrustsTheCertificatesOfTheCryptoStore() throws Exception
	{
		int port = start(true);
		CryptoStore store = CryptoStore.create("net-ws", "store");
		byte[] ca = TestCertificates.der(TestCertificates.ca);
		// The test CA is imported into the crypto store so that the wss handshake can trust the
		// server. Removing it in finally keeps the store as it was for other tests.
		store.importCertificate(ca);
		try
		{
			WebSocketClientConnection.connect("wss://127.0.0.1:" + port, 45);
			waitForCall("WebSocketClientConnection.NativeOnWebSocketOnOpenEvent(45)");
		}
		finally
		{
			store.deleteCertificate(ca, false);
		}
	}
}
