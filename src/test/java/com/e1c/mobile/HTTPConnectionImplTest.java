package com.e1c.mobile;

import static com.e1c.mobile.LoopbackHttpServer.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.webkit.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * HTTP(S) requests as the engine makes them (create, headers, auth, body, timeout, redirects, send),
 * against HTTP and HTTPS servers on 127.0.0.1 that the tests start.
 */
@RunWith(RobolectricTestRunner.class)
public class HTTPConnectionImplTest
{
	private LoopbackHttpServer server;
	private String base;

	@Before
	public void setUp()
	{
		AppHarness.launch();
	}

	@After
	public void tearDown() throws IOException
	{
		// Needed for tests that never call start, such as the cookie test.
		if (server != null)
			server.close();
	}

	/**
	 * Keeps the server for tearDown and its base URL for building request URLs.
	 */
	private void start(boolean https, boolean needClientCertificate, LoopbackHttpServer.Reply reply) throws IOException
	{
		server = new LoopbackHttpServer(https, needClientCertificate, reply);
		base = server.base;
	}

	private static void assertCall(String call)
	{
		// The whole recorded list goes into the failure message, so a mismatch shows every call
		// the engine received.
		assertTrue("engine calls: " + AppHarness.engineCalls(), AppHarness.engineCalls().contains(call));
	}

	@Test
	public void requestWithHeadersAndBodyReachesTheServerAndTheResponseTheEngine() throws Exception
	{
		// The reply echoes the request's x-test header, proving that the header reached the
		// server; the server looks names up in lower case.
		start(false, false, request -> response(201, "pong", "X-Reply: " + request.headers.get("x-test") + "!"));
		HTTPConnectionImpl connection = HTTPConnectionImpl.create(11, base + "/echo", "POST");
		connection.setTimeout(5000);
		connection.addRequestHeader("X-Test", "one");
		connection.setBody("hello".getBytes(StandardCharsets.UTF_8));
		connection.sendRequest(null, null, false, false, null, null);

		assertEquals("[POST /echo]", server.lines());
		assertEquals("hello", server.requests.get(0).body);
		assertCall("HTTPConnectionImpl.NativeResultStatus(11, 201)");
		assertCall("HTTPConnectionImpl.NativeAddResponseHeader(11, \"X-Reply: one!\")");
		// The body arrives through a 10000-byte buffer together with the count of valid bytes: 4
		// for pong.
		assertCall("HTTPConnectionImpl.NativeWriteResult(11, <[B length 10000>, 4)");
		assertTrue(AppHarness.engineCalls("HTTPConnectionImpl.NativeError(").isEmpty());
	}

	@Test
	public void redirectsAreFollowedWithTheRequestWhileAllowedElseTheRedirectIsTheResult() throws Exception
	{
		// Only /from redirects, and its Location points back at this server's /to.
		start(false, false, request -> request.path.equals("/from")
			? response(302, "moved", "Location: " + base + "/to")
			: response(200, "here"));
		HTTPConnectionImpl connection = HTTPConnectionImpl.create(12, base + "/from", "PUT");
		connection.setRedirectsNum(5);
		connection.setBody("data".getBytes(StandardCharsets.UTF_8));
		connection.sendRequest(null, null, false, false, null, null);
		// The PUT and its body are repeated at the redirect target rather than turned into a GET.
		assertEquals("[PUT /from, PUT /to]", server.lines());
		assertEquals("data", server.requests.get(1).body);
		assertCall("HTTPConnectionImpl.NativeResultStatus(12, 200)");

		connection = HTTPConnectionImpl.create(13, base + "/from", "GET");
		connection.setRedirectsNum(0);
		connection.sendRequest(null, null, false, false, null, null);
		// With no redirects allowed, only one request is made (two earlier plus this one), and the
		// 302 itself is the result.
		assertEquals(3, server.requests.size());
		assertCall("HTTPConnectionImpl.NativeResultStatus(13, 302)");

		// The last redirect allowed is followed with the request too.
		connection = HTTPConnectionImpl.create(14, base + "/from", "PUT");
		connection.setRedirectsNum(1);
		connection.setBody("data".getBytes(StandardCharsets.UTF_8));
		connection.sendRequest(null, null, false, false, null, null);
		// The log keeps every request since start: two from the first send, one GET from the
		// second and two from this one.
		assertEquals("[PUT /from, PUT /to, GET /from, PUT /from, PUT /to]", server.lines());
		assertEquals("data", server.requests.get(4).body);
		assertCall("HTTPConnectionImpl.NativeResultStatus(14, 200)");
	}

	@Test
	public void basicAuthAnswersTheChallengeAndAWrongPasswordEndsWithThe401() throws Exception
	{
		// NO_WRAP keeps the Base64 on one line, so it can match the header the client sends.
		String good = "Basic " + Base64.encodeToString("user:pw".getBytes(), Base64.NO_WRAP);
		start(false, false, request -> good.equals(request.headers.get("authorization"))
			? response(200, "in")
			: response(401, "who?", "WWW-Authenticate: Basic realm=\"test\""));
		HTTPConnectionImpl connection = HTTPConnectionImpl.create(21, base + "/private", "GET");
		connection.setAuth(0x01, 0, "user", "pw");
		connection.sendRequest(null, null, false, false, null, null);
		// The first request goes without credentials (null), and the client answers the 401
		// challenge with the Basic header.
		assertEquals("[null, " + good + "]", server.header("authorization").toString());
		// The scheme reported as effective is the bit given to setAuth, 0x01 here.
		assertCall("HTTPConnectionImpl.NativeSetEffectiveAuth(21, 1)");
		assertCall("HTTPConnectionImpl.NativeResultStatus(21, 200)");

		connection = HTTPConnectionImpl.create(22, base + "/private", "GET");
		connection.setAuth(0x01, 0, "user", "wrong");
		connection.sendRequest(null, null, false, false, null, null);
		// Two more requests: the unauthenticated one and the one with the wrong password. The
		// second 401 is not retried.
		assertEquals(4, server.requests.size());
		assertCall("HTTPConnectionImpl.NativeResultStatus(22, 401)");
	}

	@Test
	public void ntlmNegotiatesThenAuthenticatesAsTheUserOfTheDomain() throws Exception
	{
		// A three-step exchange: a request without the header gets a bare NTLM challenge, a type-1
		// message gets a type-2 challenge, and anything else (the type-3 message) is let in.
		start(false, false, request ->
		{
			String auth = request.headers.get("authorization");
			if (auth == null)
				return response(401, "who?", "WWW-Authenticate: NTLM");
			// Bytes 8 to 11 of an NTLM message hold its type.
			if (message(auth).getInt(8) == 1)
				return response(401, "prove it", "WWW-Authenticate: NTLM " + Base64.encodeToString(challenge(), Base64.NO_WRAP));
			return response(200, "in");
		});
		HTTPConnectionImpl connection = HTTPConnectionImpl.create(23, base + "/ntlm", "GET");
		connection.setAuth(0x08, 0, "CORP\\user", "pw");
		connection.sendRequest(null, null, false, false, null, null);

		List<String> authorizations = server.header("authorization");
		// Three requests: without auth, with negotiate and with authenticate; entry 0 is null.
		assertEquals(3, authorizations.size());
		assertCall("HTTPConnectionImpl.NativeSetEffectiveAuth(23, 8)");
		assertCall("HTTPConnectionImpl.NativeResultStatus(23, 200)");
		ByteBuffer negotiate = message(authorizations.get(1));
		assertEquals(1, negotiate.getInt(8));
		ByteBuffer authenticate = message(authorizations.get(2));
		assertEquals(3, authenticate.getInt(8));
		assertEquals("CORP", field(authenticate, 28));
		assertEquals("user", field(authenticate, 36));
		assertEquals("WORKSTATION", field(authenticate, 44));
		// The NTLMv2 response: a 16-byte proof, then the client's blob that carries the server's target info
		assertTrue(field(authenticate, 20).contains("SRV"));
	}

	/** An NTLM message from an Authorization header ("NTLM base64"), checked for its signature. */
	private static ByteBuffer message(String header)
	{
		assertTrue(header, header.startsWith("NTLM "));
		// Strips the 5-character "NTLM " prefix and reads fields little-endian, as the message
		// format requires.
		ByteBuffer message = ByteBuffer.wrap(Base64.decode(header.substring(5), Base64.DEFAULT)).order(ByteOrder.LITTLE_ENDIAN);
		// The first 8 bytes must be the protocol's signature, the same constant that challenge()
		// writes.
		assertEquals(0x005053534D4C544EL, message.getLong(0));
		return message;
	}

	/** A UTF-16LE field of an NTLM message, found by its length and offset at the position given. */
	private static String field(ByteBuffer message, int position)
	{
		// The length is an unsigned 16-bit value. The 32-bit offset at position + 4 counts from
		// the start of the message, and the maximum-length field between them is skipped.
		int length = message.getShort(position) & 0xFFFF;
		int offset = message.getInt(position + 4);
		return new String(message.array(), offset, length, StandardCharsets.UTF_16LE);
	}

	/** A challenge (type 2) with target info: the NetBIOS domain and computer names and a time stamp. */
	private static byte[] challenge()
	{
		// In UTF-16LE, SRVDOM takes 12 bytes and SRV takes 6.
		byte[] domain = "SRVDOM".getBytes(StandardCharsets.UTF_16LE);
		byte[] computer = "SRV".getBytes(StandardCharsets.UTF_16LE);
		ByteBuffer info = ByteBuffer.allocate(4 * 4 + domain.length + computer.length + 12).order(ByteOrder.LITTLE_ENDIAN);
		// Each pair is id, length and value: ids 2 and 1 are the names, 7 is the 8-byte time
		// stamp, and the closing zero int ends the list.
		info.putShort((short)2).putShort((short)domain.length).put(domain);
		info.putShort((short)1).putShort((short)computer.length).put(computer);
		info.putShort((short)7).putShort((short)8).putLong(0x01D0000000000000L);
		info.putInt(0);
		ByteBuffer message = ByteBuffer.allocate(48 + info.capacity()).order(ByteOrder.LITTLE_ENDIAN);
		// The header is the signature, then type 2, then an empty target name whose offset 48
		// points just past the 48-byte header.
		message.putLong(0x005053534D4C544EL).putInt(2);
		message.putShort((short)0).putShort((short)0).putInt(48);
		message.putInt(0x00800000 | 0x00088205);
		// The 8-byte server challenge, then 8 reserved zero bytes.
		message.putLong(0x0123456789ABCDEFL).putLong(0);
		// The target info length is written twice (length and maximum) with offset 48, followed by
		// the pairs themselves.
		message.putShort((short)info.capacity()).putShort((short)info.capacity()).putInt(48);
		message.put(info.array());
		return message.array();
	}

	@Test
	public void failuresReachTheEngineWithTheirCodes() throws Exception
	{
		start(false, false, request ->
		{
			// The reply stalls 3000 ms, far past the 300 ms timeout set below, so the read times
			// out first.
			Thread.sleep(3000);
			return response(200, "late");
		});
		HTTPConnectionImpl connection = HTTPConnectionImpl.create(31, base + "/slow", "GET");
		connection.setTimeout(300);
		connection.sendRequest(null, null, false, false, null, null);
		assertTrue(AppHarness.engineCalls().toString(), AppHarness.engineCalls().toString().contains("HTTPConnectionImpl.NativeError(31, \"Read timed out\", 28)"));

		int closedPort;
		// Binding port 0 gets a free port. Closing the socket at the end of the try leaves that
		// port closed, so a connect there is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			closedPort = socket.getLocalPort();
		}
		HTTPConnectionImpl.create(32, "http://127.0.0.1:" + closedPort + "/", "GET").sendRequest(null, null, false, false, null, null);
		assertEquals(1, AppHarness.engineCalls("HTTPConnectionImpl.NativeError(32, ").size());
		// Only the trailing code 7 is checked; the message text is left free.
		assertTrue(AppHarness.engineCalls("HTTPConnectionImpl.NativeError(32, ").get(0).endsWith(", 7)"));
	}

	@Test
	public void aStalledResponseHoldsUpNoOtherConnection() throws Exception
	{
		start(false, false, request -> response(200, "quick"));
		// Holds back the second half of the stalled reply until the quick request has been
		// checked.
		CountDownLatch resume = new CountDownLatch(1);
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			// Sends the head and half of the body, then waits before the rest.
			Thread staller = new Thread(() ->
			{
				try (Socket client = stalled.accept())
				{
					// Reads once to consume the request before answering.
					client.getInputStream().read(new byte[4096]);
					OutputStream out = client.getOutputStream();
					// Content-Length is 8 but only the 4 bytes of slow are sent, so the reader
					// must block waiting for the rest.
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 8\r\n\r\nslow".getBytes(StandardCharsets.UTF_8));
					out.flush();
					resume.await();
					out.write("rest".getBytes(StandardCharsets.UTF_8));
				}
				catch (Exception e)
				{
				}
			});
			staller.start();
			Thread slow = new Thread(() -> HTTPConnectionImpl.create(51, "http://127.0.0.1:" + stalled.getLocalPort() + "/", "GET")
				.sendRequest(null, null, false, false, null, null));
			slow.start();
			// Waits until connection 51 has delivered its first chunk, so it is blocked mid-body
			// before the second request starts.
			AppHarness.waitFor(() -> !AppHarness.engineCalls("HTTPConnectionImpl.NativeWriteResult(51, ").isEmpty());

			Thread quick = new Thread(() -> HTTPConnectionImpl.create(52, base + "/q", "GET").sendRequest(null, null, false, false, null, null));
			quick.start();
			// The quick request gets 3 s. Its state is taken before resume is released, so a quick
			// request that ended only after the slow one would fail.
			quick.join(3000);
			boolean quickEnded = !quick.isAlive();
			// Releases the rest so the slow thread can end and the server socket can close.
			resume.countDown();
			slow.join(5000);
			assertTrue(quickEnded);
			assertCall("HTTPConnectionImpl.NativeWriteResult(52, <[B length 10000>, 5)");
			assertFalse(slow.isAlive());
		}
	}

	@Test
	public void httpsTrustsTheAuthoritiesGivenAndRefusesAServerThatTheyDidNotSign() throws Exception
	{
		start(true, false, request -> response(200, "secure"));
		HTTPConnectionImpl connection = HTTPConnectionImpl.create(41, base + "/s", "GET");
		// The DER of the test CA is given as the list of trusted authorities.
		connection.sendRequest(null, null, false, false, new byte[][] { TestCertificates.der(TestCertificates.ca) }, null);
		assertCall("HTTPConnectionImpl.NativeResultStatus(41, 200)");

		connection = HTTPConnectionImpl.create(42, base + "/s", "GET");
		connection.sendRequest(null, null, false, false, new byte[][] { TestCertificates.der(TestCertificates.otherCa) }, null);
		// The handshake fails before any HTTP request is sent, so the server still has only the
		// first request.
		assertEquals(1, server.requests.size());
		assertTrue(AppHarness.engineCalls().toString(), AppHarness.engineCalls("HTTPConnectionImpl.NativeError(42, ").get(0).endsWith(", 60)"));
	}

	@Test
	public void clientCertificateOfTheBundleOrTheCryptoStoreIsChosenByTheEngineAndShownToTheServer() throws Exception
	{
		start(true, true, request -> response(200, "you"));
		byte[] bundle = TestCertificates.pkcs12(TestCertificates.clientKey, TestCertificates.client, "bundle");
		HTTPConnectionImpl connection = HTTPConnectionImpl.create(51, base + "/me", "GET");
		// The PKCS#12 bundle and its password are passed directly, with the test CA as trusted
		// authority, while the server demands a client certificate.
		connection.sendRequest(bundle, "bundle", false, true, new byte[][] { TestCertificates.der(TestCertificates.ca) }, null);
		// the engine chooses among the bundle's keys that the server's authorities issued
		assertEquals(1, AppHarness.engineCalls("HTTPConnectionImpl.NativeChooseClientCertificate(51, ").size());
		assertCall("HTTPConnectionImpl.NativeResultStatus(51, 200)");
		// The server saw the subject of the bundle's client certificate.
		assertEquals("CN=Net Client,O=Net Test", server.requests.get(0).clientSubject);

		// the key of a container imported into the crypto store, offered from the device's storage as the engine chooses
		CryptoStore store = CryptoStore.create("net-http", "store");
		store.importCryptoKeysContainer(bundle, "bundle", new char[0]);
		try
		{
			connection = HTTPConnectionImpl.create(52, base + "/me", "GET");
			// No bundle is passed this time, so the certificate the server sees must come from the
			// container imported above.
			connection.sendRequest(null, null, true, true, new byte[][] { TestCertificates.der(TestCertificates.ca) }, null);
			assertEquals(1, AppHarness.engineCalls("HTTPConnectionImpl.NativeChooseClientCertificate(52, ").size());
			assertCall("HTTPConnectionImpl.NativeResultStatus(52, 200)");
			assertEquals("CN=Net Client,O=Net Test", server.requests.get(1).clientSubject);
		}
		finally
		{
			// The container is deleted in finally, so a failed assertion does not leave it in the
			// store.
			store.deleteCryptoKeysContainer(bundle, "bundle");
		}
	}

	@Test
	public void bodyFromFileIsReadFromTheEnginesStream() throws Exception
	{
		start(false, false, request -> response(200, "got"));
		HTTPConnectionImpl connection = HTTPConnectionImpl.create(61, base + "/upload", "POST");
		connection.setBodyFromFile(new NativeFileInputStream(77), 0);
		connection.sendRequest(null, null, false, false, null, null);
		assertEquals("[POST /upload]", server.lines());
		// The body sent is exactly what the engine stream gave, which is empty here.
		assertEquals("", server.requests.get(0).body);
		// The stream is read through a 10000-byte buffer.
		assertCall("NativeFileInputStream.NativeReadFull(77, <[B length 10000>)");
		assertCall("HTTPConnectionImpl.NativeResultStatus(61, 200)");
	}

	@Test
	public void clearCookiesEmptiesTheCookieStore()
	{
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie("http://127.0.0.1/", "session=1");
		HTTPConnectionImpl.clearCookies();
		// clearCookies is static and acts on the shared CookieManager, so the cookie set directly
		// above is gone afterwards.
		assertNull(cookies.getCookie("http://127.0.0.1/"));
	}
}
