/*
 * Runs a single HTTP or HTTPS request on behalf of native code, which holds the request's handle
 * and gets every result back through the static native callbacks. Native code creates an instance,
 * sets auth, headers, body, timeout and redirect limit, then calls sendRequest once. sendRequest
 * loops over fresh connections, re-applying settings, auth header, TLS setup and body each time,
 * until the response needs no further 401 retry or redirect. It then passes the status, headers
 * and body chunks to native code in that order. TLS setups are shared across instances through a
 * static cache keyed by a digest of the client-certificate inputs, and NTLM messages are built and
 * parsed here by hand.
 */
package com.e1c.mobile;

import android.os.Build;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.Keep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;

import util.StringUtils;

/**
 * One instance serves one request: sendRequest nulls the connection when it finishes, so later
 * setters and sends on the same instance do nothing.
 */
public class HTTPConnectionImpl {

	public static final Object lock = new Object();
	// Each connection reads and writes through its own buffer, so one stalled transfer holds up no other.
	public final byte[] buffer = new byte[0x2710];
	/**
	 * Shared by every SocketConfig that configureSsl creates.
	 */
	public static final PlatformHostnameVerifier defaultHostnameVerifier = new PlatformHostnameVerifier();
	/**
	 * Keys are Base64 MD5 digests of the certificate inputs to configureSsl, which also prunes
	 * stale entries.
	 */
	public static final HashMap<String, SocketConfig> sslContextCache = new HashMap<String, SocketConfig>();

	/** Drops the cached SSL setups, under the lock that configureSsl takes. */
	public static void clearSslContextCache() {
		synchronized (sslContextCache) {
			sslContextCache.clear();
		}
	}

	/**
	 * Replaced by reconnect for every retry or redirect; null if the constructor could not open
	 * the URL, and after sendRequest returns.
	 */
	public HttpURLConnection connection;
	/**
	 * In milliseconds, as the connection's timeout setters take; zero or negative becomes 1000000
	 * ms in applyRequestSettings.
	 */
	public int timeout;
	/**
	 * reconnect calls reset on this stream before resending, so it must rewind to the body start;
	 * a ByteArrayInputStream does, since its mark starts at 0.
	 */
	public InputStream requestBody;
	/**
	 * Zero disables redirects, a positive value is counted down per redirect, and a negative value
	 * is never decremented, so redirects are not limited.
	 */
	public int redirectsLeft;
	public String username;
	public String password;
	/**
	 * Bitmask as matched in handleUnauthorized: 0x01 allows Basic, 0x04 or 0x80 Negotiate, 0x08 or
	 * 0x40 NTLM. authState holds the chosen bits, and 0 means none chosen yet.
	 */
	public int authMethods;
	public int authState;
	/**
	 * Flat list of alternating name and value; addRequestHeader always appends both, so the size
	 * stays even.
	 */
	public final ArrayList<String> requestHeaders = new ArrayList<String>(10);
	/**
	 * Passed to every native callback so native code can route results to its request.
	 */
	public final long nativeHandle;
	public final String method;

	public static native void NativeAddResponseHeader(long handle, String header);

	public static native void NativeCalcMD4(byte[] i, byte[] o);

	public static native int NativeChooseClientCertificate(long timeout, byte[][] certsChosen);

	public static native void NativeError(long handle, String error, int code);

	public static native void NativeResultStatus(long handle, int status);

	public static native void NativeSetEffectiveAuth(long handle, int effectiveAuth);

	public static native boolean NativeWriteResult(long handle, byte[] data, int length);

	/**
	 * Serializes little-endian with no lengths or separators: byte[] as is, Short as 2 bytes,
	 * Integer as 4, Long as 8 low word first, String as UTF-16LE. Any other type throws
	 * RuntimeException. For example, pack(1, (short)2) gives 01 00 00 00 02 00, so callers pick
	 * field widths by boxing type.
	 */
	public static byte[] pack(Object... objects) {
		ByteArrayOutputStream packer = new ByteArrayOutputStream();
		try {
			for (Object object : objects)
				if (object instanceof byte[])
					packer.write((byte[])object);
				else if (object instanceof Short)
					writeUInt16(packer, (short)object);
				else if (object instanceof Integer)
					writeInt32(packer, (int)object);
				else if (object instanceof Long) {
					long v = (long)object;
					writeInt32(packer, (int)(v & 0xFFFFFFFFL));
					writeInt32(packer, (int)((v >> 32) & 0xFFFFFFFFL));
				} else if (object instanceof String)
					packer.write(((String)object).getBytes(StandardCharsets.UTF_16LE));
				else throw new RuntimeException();
			// Writes to a ByteArrayOutputStream do not fail; the catch exists because the helpers
			// declare IOException.
			packer.close();
		} catch (IOException ignore) {
		}
		return packer.toByteArray();
	}

	/**
	 * Two little-endian 16-bit halves, e.g. bytes 01 00 02 00 give 0x00020001.
	 */
	public static int readInt32(ByteArrayInputStream stream) throws IOException {
		int l = readUInt16(stream);
		int h = readUInt16(stream);
		return h << 16 | l;
	}

	public static long readInt64(ByteArrayInputStream stream) throws IOException {
		// The low word is masked so a negative int does not sign-extend into the high 32 bits.
		long a = readInt32(stream);
		long b = readInt32(stream);
		return b << 32 | (a & 0xFFFFFFFFL);
	}

	/**
	 * Throws IOException at end of stream, which the NTLM token parser relies on to reject
	 * truncated data.
	 */
	public static int readUInt16(ByteArrayInputStream stream) throws IOException {
		int l = stream.read();
		int h = stream.read();

		if (l == -1 || h == -1)
			throw new IOException();

		return h << 8 | l;
	}

	public static void writeInt32(ByteArrayOutputStream stream, int value) throws IOException {
		writeUInt16(stream, (short)(value & 0xFFFF));
		writeUInt16(stream, (short)((value >> 16) & 0xFFFF));
	}

	/**
	 * Low byte first: 0x1234 becomes 34 12.
	 */
	public static void writeUInt16(ByteArrayOutputStream stream, int value) throws IOException {
		stream.write(value & 0xFF);
		stream.write((value >> 8) & 0xFF);
	}

	@Keep
	public static void clearCookies() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			try {
				CookieManager mgr = CookieManager.getInstance();
				mgr.removeAllCookies(new BooleanValueCallback());
				mgr.flush();
			} catch (Throwable ignored) {}
		} else {
			CookieSyncManager mgr = CookieSyncManager.createInstance(App.sActivity);
			mgr.startSync();

			try {
				CookieManager mgr2 = CookieManager.getInstance();
				mgr2.removeAllCookie();
				mgr2.removeSessionCookie();
			} catch (Throwable ignored) {}

			mgr.stopSync();
			mgr.sync();
		}
	}

	@Keep
	public static HTTPConnectionImpl create(long handle, String url, String method) {
		return new HTTPConnectionImpl(handle, url, method);
	}

	public HTTPConnectionImpl(long handle, String url, String httpMethod) {
		nativeHandle = handle;
		method = httpMethod;
		try {
			openConnection2(url);
		} catch (Exception e) {
			reportError(e);
		}
	}

	/**
	 * Runs before every attempt because each reconnect yields a connection without headers.
	 * authState 1 sends Basic with username:password in the default charset. States with any 0xCC
	 * bit send Negotiate if 0x80 or 0x04 is set, otherwise NTLM. An empty negotiateState gives the
	 * type 1 message, and a parsed server challenge gives the type 3 message. For example,
	 * authState 0x08 gives "NTLM <token>".
	 */
	public final void addAuthorizationHeader(Object[] negotiateState) {
		if (username == null || username.isEmpty() || authState == 0)
			return;
		String password = this.password != null ? this.password : "";

		if (authState == 1) {
			connection.addRequestProperty("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
		} else if ((authState & 0xCC) != 0) { // NTLM or Negotiate
			String schemeName = (authState & 0x84) != 0 ? "Negotiate" : "NTLM";

			try {
				byte[] rawAuth;
				if (negotiateState[0] == null) {
					// "NTLMSSP\0" signature, message type 1
					rawAuth = pack(0x005053534D4C544EL, 1, 0x00088207, 0L, 0L);
				} else {
					rawAuth = buildNtlmAuthMessage((TimedPayload)negotiateState[0]);
				}

				String negBase64 = Base64.encodeToString(rawAuth, Base64.NO_WRAP);
				connection.addRequestProperty("Authorization", schemeName + " " + negBase64);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called on each fresh connection, since reconnect discards all earlier settings and headers.
	 */
	public final void applyRequestSettings() throws ProtocolException {
		connection.setRequestMethod(method);

		connection.setConnectTimeout(timeout > 0 ? timeout : 1000000);
		connection.setReadTimeout(timeout > 0 ? timeout : 1000000);

		if (!requestHeaders.isEmpty()) {
			// Steps by two because requestHeaders alternates name and value.
			for (int i = 0; i < requestHeaders.size(); i += 2)
				connection.addRequestProperty(requestHeaders.get(i), requestHeaders.get(i + 1));
		}
	}

	/**
	 * Returns null for plain HTTP. For HTTPS, it reuses or builds a socket factory for the given
	 * client bundle, password, flags and authorities, and installs it on the connection.
	 */
	public final SocketConfig configureSsl(byte[] bundleBytes, String bundlePassword, boolean choose, boolean bundleOnly, byte[][] authorities, byte[][] certImage) throws GeneralSecurityException, IOException {
		boolean https = connection instanceof HttpsURLConnection;
		SocketConfig sslConfig = null;

		if (https) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			if (bundleBytes != null) {
				md.update(bundleBytes);
			}
			if (bundlePassword != null) {
				md.update(bundlePassword.getBytes(StandardCharsets.UTF_8));
			}
			// The two flags are hashed too, so the same bundle with different options gets its own
			// cache entry.
			md.update((byte)(choose ? 1 : 0));
			md.update((byte)(bundleOnly ? 1 : 0));
			if (authorities != null) {
				for (byte[] c : authorities) {
					if (c != null) {
						md.update(c);
					}
				}
			}
			String hash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);

			synchronized (sslContextCache) {
				sslConfig = sslContextCache.get(hash);
				if (sslConfig == null) {
					sslConfig = new SocketConfig();
					sslConfig.hostnameVerifier = defaultHostnameVerifier;
					if (authorities != null) {
						// Given authorities force bundleOnly for the trust manager, but the cache
						// key was already computed from the caller's flag.
						bundleOnly = true;
					}

					SSLContext sc = SSLContext.getInstance("TLS");
					KeyStoreKeyManager keyStoreKeyManager = new KeyStoreKeyManager(bundleBytes, bundlePassword, choose, sslConfig);
					sc.init(new KeyManager[] { keyStoreKeyManager }, new TrustManager[] { new CombinedTrustManager(certImage, authorities, bundleOnly, keyStoreKeyManager.keyStore) }, null);
					sslConfig.socketFactory = sc.getSocketFactory();
					sslContextCache.put(hash, sslConfig);
				}
				// Remember when this configuration was last used and drop entries unused for 30 minutes
				sslConfig.lastUsed = System.currentTimeMillis();
				// Ages are measured from the entry just used, whose age is 0, so that entry
				// survives. One last used 1860000 ms earlier exceeds 1800000 and is removed.
				for (Iterator<Map.Entry<String, SocketConfig>> i = sslContextCache.entrySet().iterator(); i.hasNext();) {
					if (sslConfig.lastUsed - i.next().getValue().lastUsed > 1800000) {
						i.remove();
					}
				}
			}

			HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
			// A null verifier leaves the connection's default in place, while the socket factory
			// is always set.
			if (sslConfig.hostnameVerifier != null)
				httpsConnection.setHostnameVerifier(sslConfig.hostnameVerifier);
			httpsConnection.setSSLSocketFactory(sslConfig.socketFactory);
		}
		return sslConfig;
	}

	@Keep
	public void addRequestHeader(String key, String value) {
		requestHeaders.add(key);
		requestHeaders.add(value);
	}

	@Keep
	public void sendRequest(byte[] bundleBytes, String bundlePassword, boolean choose, boolean bundleOnly, byte[][] authorities, byte[][] certImage) {
		if (connection != null) {
			SocketConfig sockCfg = null;

			try {
				// Retry budget for I/O failures other than connection refusal and timeouts; a
				// redirect restores it.
				int reconnectsLeft = 3;
				// Carries auth progress between attempts: null before any challenge, then the
				// parsed NTLM challenge or this instance for Basic.
				Object[] negotiateState = new Object[1];
				do {
					applyRequestSettings();
					addAuthorizationHeader(negotiateState);
					sockCfg = configureSsl(bundleBytes, bundlePassword, choose, bundleOnly, authorities, certImage);

					if (sockCfg != null) {
						// The cached config is shared, so it carries the handle of the request now
						// using it, and the finally block clears it.
						sockCfg.nativeHandle = nativeHandle;
					}

					writeRequestBody();

					try {
						// This call performs the actual exchange, so network failures surface
						// here.
						connection.getResponseCode();
					} catch (ConnectException | SocketTimeoutException e) {
						throw e;
					} catch (IOException e) {
						if (reconnectsLeft == 0)
							throw e;
						reconnectsLeft--;
						// No drain, since no usable response was received.
						reconnect(connection.getURL().toString(), false);
						continue; // To the start of the loop to send pending body
					}

					// 401 handling comes before redirects, so an unauthorized redirect response is
					// retried with credentials first.
					if (handleUnauthorized(negotiateState))
						continue;
					if (handleRedirect()) {
						// A redirect starts over with a fresh authentication state and retry count
						reconnectsLeft = 3;
						negotiateState = new Object[1];
						continue;
					}

					int rc = connection.getResponseCode();

					// Native code gets the status, then all headers, then the body chunks.
					NativeResultStatus(nativeHandle, rc);
					addResponseHeaders();
					readResponse(rc);
					break;
				} while (true);
			} catch (Exception e) {
				reportError(e);
			} finally {
				if (sockCfg != null) {
					sockCfg.nativeHandle = 0;
				}
				// The connection is always released, even after an error, which ends this
				// instance's use.
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
		}
	}

	public final void openConnection2(String url) throws IOException {
		// A URL whose scheme does not open an HttpURLConnection fails this cast with
		// ClassCastException, which the constructor reports as code 90.
		connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setDefaultUseCaches(false);
		connection.setUseCaches(false);
		// Redirects are followed by handleRedirect instead, so the remaining-redirect count
		// applies.
		connection.setInstanceFollowRedirects(false);
		connection.setDoInput(true);
	}

	@Keep
	public void setAuth(int methods, int startState, String username, String password) {
		authMethods = methods;
		authState = startState;
		this.username = username;
		this.password = password;
	}

	@Keep
	public void setBody(byte[] body) {
		// A null body is ignored. Bodies of 1024 bytes or more are streamed with a fixed
		// Content-Length, and smaller ones keep the connection's default handling.
		if (connection != null && body != null) {
			requestBody = new ByteArrayInputStream(body);

			connection.setDoOutput(true);
			long length = body.length;
			if (length >= 1024)
				connection.setFixedLengthStreamingMode(length);
		}
	}

	@Keep
	public void setBodyFromFile(NativeFileInputStream body, long size) {
		if (connection != null) {
			requestBody = body;

			connection.setDoOutput(true);
			if (size >= 1024)
				connection.setFixedLengthStreamingMode(size);
		}
	}

	@Keep
	public void setRedirectsNum(int num) {
		this.redirectsLeft = num;
	}

	@Keep
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Builds an NTLMv2 type 3 message from the server's parsed type 2 data. The domain starts as
	 * target-info entry 0x02 and is replaced by an explicit one in the user name. The NTLMv2 key
	 * comes from the password's MD4 and HMAC-MD5, then response blobs are computed and laid out
	 * after a 64-byte header.
	 */
	public final byte[] buildNtlmAuthMessage(TimedPayload previousAuthMessage) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
		SecureRandom random = new SecureRandom();
		byte[] localNonce = new byte[8];
		random.nextBytes(localNonce);

		String domain = previousAuthMessage.payload.getEntry(0x02);
		String userName = username;

		// Extract domain and username from the string (if both found)
		int slashIndex = userName.indexOf('\\');
		if (slashIndex != -1) {
			domain = userName.substring(0, slashIndex).toUpperCase();
			userName = userName.substring(slashIndex + 1);
		} else {
			// lastIndexOf makes "user@dom" yield domain "DOM", splitting at the final @.
			int atIndex = username.lastIndexOf('@');
			if (atIndex != -1) {
				domain = userName.substring(atIndex + 1).toUpperCase();
				userName = userName.substring(0, atIndex);
			}
		}

		byte[] passwordHash = new byte[16];
		// Native MD4 over the UTF-16LE password gives the 16-byte key for the HMAC below.
		NativeCalcMD4(password.getBytes(StandardCharsets.UTF_16LE), passwordHash);

		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(passwordHash, mac.getAlgorithm()));
		// HMAC-MD5 over the uppercased user plus domain; the result then re-keys the same Mac for
		// both responses.
		byte[] ntlm2hash = mac.doFinal((userName.toUpperCase() + domain).getBytes(StandardCharsets.UTF_16LE));
		mac.init(new SecretKeySpec(ntlm2hash, mac.getAlgorithm()));

		// Milliseconds plus a fixed offset, times 10000, gives 100-nanosecond ticks.
		long timestamp = (System.currentTimeMillis() + 11644473600000L) * 10000L;
		// Only ids 1 to 5 and 7 are copied from the server's target info. Nulls are skipped below,
		// and id 7 defaults to 0.
		Object[] nativeIncoming = new Object[11];
		CameraTorch targetInfo = previousAuthMessage.payload;
		nativeIncoming[3] = targetInfo.getEntry(0x03);
		nativeIncoming[4] = targetInfo.getEntry(0x04);
		nativeIncoming[1] = targetInfo.getEntry(0x01);
		nativeIncoming[2] = targetInfo.getEntry(0x02);
		nativeIncoming[5] = targetInfo.getEntry(0x05);
		// Read straight from the array, since it is the only entry stored as a Long.
		Object serverTimestamp = ((Object[]) targetInfo.camera)[0x07];
		nativeIncoming[7] = serverTimestamp == null ? 0L : (long) (Long) serverTimestamp;
		ByteArrayOutputStream ccc = new ByteArrayOutputStream();
		// Mirrors the parser in handleUnauthorized: a 2-byte id, a 2-byte length, then the value,
		// in ascending id order.
		for (int i = 0; i < nativeIncoming.length; i++) {
			if (nativeIncoming[i] == null) continue;

			writeUInt16(ccc, i);
			switch (i) {
			case 0x01:
			case 0x02:
			case 0x03:
			case 0x04:
			case 0x05:
			case 0x09:
			{
				byte[] ccxs = ((String) nativeIncoming[i]).getBytes(StandardCharsets.UTF_16LE);
				writeUInt16(ccc, ccxs.length);
				ccc.write(ccxs);
				break;
			}
			case 0x06:
			{
				writeUInt16(ccc, 4);
				writeInt32(ccc, (int) nativeIncoming[i]);
				break;
			}
			case 0x07:
			{
				writeUInt16(ccc, 8);
				long v = (long) nativeIncoming[i];
				writeInt32(ccc, (int) (v & 0xFFFFFFFFL));
				writeInt32(ccc, (int) ((v >> 32) & 0xFFFFFFFFL));
				break;
			}
			case 0x08:
			case 0x0A:
			{
				writeUInt16(ccc, ((byte[])nativeIncoming[i]).length);
				ccc.write((byte[])nativeIncoming[i]);
				break;
			}
			default:
				break;
			}
		}
		// Four zero bytes give id 0 with length 0, the terminator the parse loop stops on.
		writeInt32(ccc, 0);
		ccc.close();
		byte[] clientPayloadToServer = ccc.toByteArray();

		// Integers box as 4 bytes here, so 0x0101 writes 01 01 00 00. Then come 4 zero bytes, the
		// 8-byte time, the 8-byte nonce, 4 zero bytes, the target info and 4 final zero bytes.
		byte[] clientChallengeBlock = pack(0x0101, 0, timestamp, localNonce, 0, clientPayloadToServer, 0);

		// Client NTLM response composition
		byte[] responseNt = mac.doFinal(pack(previousAuthMessage.timestamp, clientChallengeBlock));
		byte[] responseNtv2 = pack(responseNt, clientChallengeBlock);
		// reset keeps the key, so the LM response is HMAC(challenge, nonce) followed by the nonce:
		// 24 bytes.
		mac.reset(); // Just re-use it for the rest part
		byte[] responseLm = pack(mac.doFinal(pack(previousAuthMessage.timestamp, localNonce)), localNonce);
		byte[] domainBytes = domain.getBytes(StandardCharsets.UTF_16LE);
		byte[] userNameBytes = userName.getBytes(StandardCharsets.UTF_16LE);
		// Payload offsets start at 64 because the header is 8 signature + 4 type + five
		// descriptors of 2+2+4 bytes + an 8-byte zero field + 4 flag bytes.
		byte[] workstationNameBytes = "WORKSTATION".getBytes(StandardCharsets.UTF_16LE);

		// "NTLMSSP\0" signature, message type 3
		return pack(
			0x005053534D4C544EL, 3,
			(short)responseLm.length, (short)responseLm.length, 64,
			(short)responseNtv2.length, (short)responseNtv2.length, 64 + responseLm.length,
			(short)domainBytes.length, (short)domainBytes.length, 64 + responseLm.length + responseNtv2.length,
			(short)userNameBytes.length, (short)userNameBytes.length, 64 + responseLm.length + responseNtv2.length + domainBytes.length,
			(short)workstationNameBytes.length, (short)workstationNameBytes.length, 64 + responseLm.length + responseNtv2.length + domainBytes.length + userNameBytes.length,
			0L, 0x00088205, responseLm, responseNtv2, domainBytes, userNameBytes, workstationNameBytes
		);
	}

	/**
	 * A header with several values is sent to native code once per value, as "name: value".
	 */
	public final void addResponseHeaders() {
		Map<String, List<String>> headers = connection.getHeaderFields();
		if (!headers.isEmpty()) {
			Iterator<String> i = headers.keySet().iterator();
			while (i.hasNext()) {
				String key = i.next();
				List<String> values = headers.get(key);
				if (values == null)
					continue;
				for (Iterator<String> j = values.iterator(); j.hasNext();) {
					String value = j.next();
					NativeAddResponseHeader(nativeHandle, StringUtils.concat(key, ": ", value));
				}
			}
		}
	}

	/**
	 * Follows only 301 and 302, and only when the remaining count is nonzero and Location is
	 * non-empty. The old body is drained and Location is opened as given. With redirectsLeft 2,
	 * two redirects are followed, and a third 302 is returned to native code as the final result.
	 */
	public final boolean handleRedirect() throws IOException {
		if (redirectsLeft != 0) {
			int rc = connection.getResponseCode();
			if (rc == 301 || rc == 302) {
				String loc = connection.getHeaderField("Location");

				if (loc != null && !loc.isEmpty()) {
					reconnect(loc, true);

					if (redirectsLeft > 0)
						redirectsLeft--;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns true when the caller should retry on the new connection this method opened. False
	 * means the current response is final.
	 */
	public final boolean handleUnauthorized(Object[] negotiationState) throws IOException {
		if (connection.getResponseCode() == 401 && authMethods != 0) {
			boolean needReconnect = false;

			// Only on the first 401 is a scheme chosen. The first WWW-Authenticate header whose
			// word before the space matches an allowed method wins, in server order. If none
			// match, authState stays 0 and the 401 is final.
			if (authState == 0) {
				List<String> wwwAuths = connection.getHeaderFields().get("WWW-Authenticate");
				if (wwwAuths != null) {
					Iterator<String> iterator = wwwAuths.iterator();

					do {
						if (!iterator.hasNext())
							break;

						String header = iterator.next();
						int headerSpace = header.indexOf(' ');
						if (headerSpace >= 0)
							header = header.substring(0, headerSpace);

						if (header.equals("Negotiate") && ((authMethods & (0x80 | 0x04)) != 0)) {
							authState = (authMethods & (0x80 | 0x04));
							NativeSetEffectiveAuth(nativeHandle, authState);
							break;
						} else if (header.equals("NTLM") && ((authMethods & (0x40 | 0x08)) != 0)) {
							authState = (authMethods & (0x40 | 0x08));
							NativeSetEffectiveAuth(nativeHandle, authState);
							break;
						} else if (header.equals("Basic") && ((authMethods & 0x01) != 0)) {
							authState = (byte)0x01;
							NativeSetEffectiveAuth(nativeHandle, authState);
							break;
						}
					} while (true);
				}

				needReconnect = true;
			}

			if (authState != 0 && username != null && !username.isEmpty()) {
				// ==============
				// Only for the Basic authorization
				// ==============
				if (authState == (byte)0x01) {
					// The first Basic challenge triggers one retry. A later 401, or one where
					// Basic was preset through setAuth so no scheme was chosen here, falls through
					// to false, so wrong credentials end in a 401 instead of a loop.
					if (!needReconnect || negotiationState[0] != null)
						negotiationState[0] = this;
					else {
						reconnect(connection.getURL().toString(), true); // Receive additional auth header after the server response
						negotiationState[0] = this;
						return true;
					}
				} else {
					// NTLM Authorization
					if (needReconnect) { // Receive additional auth header after the server response
						reconnect(connection.getURL().toString(), true);
						return true;
					}

					// Only the first header with a space is parsed; it either returns or throws,
					// including on a bad signature or type.
					List<String> wwwAuths = connection.getHeaderFields().get("WWW-Authenticate");
					if (wwwAuths != null) {
						for (String header : wwwAuths) {
							int spaceIndex = header.indexOf(' ');
							if (spaceIndex == -1) continue;

							byte[] tokenBytes = Base64.decode(header.substring(spaceIndex + 1), Base64.DEFAULT);
							TimedPayload types = new TimedPayload();
							CameraTorch payload = new CameraTorch();
							payload.camera = new Object[11];
							types.payload = payload;
							ByteArrayInputStream token = new ByteArrayInputStream(tokenBytes);

							// "NTLMSSP\0" signature, message type 2
							if (readInt64(token) != 0x005053534D4C544EL)
								throw new IOException();
							if (readInt32(token) != 2)
								throw new IOException();

							int domainLength = readUInt16(token);
							readUInt16(token);
							int offset = readInt32(token);
							if (domainLength > 0)
								new String(tokenBytes, offset, domainLength, StandardCharsets.UTF_16LE);

							// After the flags come the 8-byte server challenge and 8 skipped
							// bytes. Bit 0x00800000 means a target-info buffer descriptor follows.
							int flags = readInt32(token);
							types.timestamp = readInt64(token);

							readInt64(token);

							int targetInfoOffset = 0;
							if ((flags & 0x00800000) != 0) {
								readUInt16(token);
								readUInt16(token);
								targetInfoOffset = readInt32(token);
							}

							if ((flags & 0x02000000) != 0) {
								// Skip the version
								readInt64(token);
							}

							// Without target info, the challenge alone is stored and the type 3
							// message is built from empty entries.
							if ((flags & 0x00800000) == 0) {
								negotiationState[0] = types;
								reconnect(connection.getURL().toString(), true); // Receive additional auth header after the server response.
								return true;
							}

							CameraTorch types2 = types.payload;
							ByteArrayInputStream in = new ByteArrayInputStream(tokenBytes, targetInfoOffset, (tokenBytes.length - targetInfoOffset));
							// Entries run until id 0; a truncated list throws IOException from
							// readUInt16, which reaches reportError. Unknown ids are read and
							// dropped.
							for (;;) {
								int type = readUInt16(in);
								if (type == 0x0000)
									break;

								byte[] bytes = new byte[readUInt16(in)];
								in.read(bytes);

								Object[] entries = (Object[]) types2.camera;
								switch (type) {
								case 0x01:
								case 0x02:
								case 0x03:
								case 0x04:
								case 0x05:
								case 0x09: {
									entries[type] = new String(bytes, StandardCharsets.UTF_16LE);
									break;
								}
								case 0x06: {
									ByteBuffer bb = ByteBuffer.wrap(bytes);
									bb.order(ByteOrder.LITTLE_ENDIAN);
									entries[type] = bb.getInt();
									break;
								}
								case 0x07: {
									ByteBuffer bb = ByteBuffer.wrap(bytes);
									bb.order(ByteOrder.LITTLE_ENDIAN);
									entries[type] = bb.getLong();
									break;
								}
								case 0x08:
								case 0x0A: {
									entries[type] = bytes;
									break;
								}
								default:
									break;
								}
							}
							negotiationState[0] = types;
							reconnect(connection.getURL().toString(), true); // Receive additional auth headers after the server response
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Copies the body to native code in chunks of up to buffer.length, 10000 bytes. Non-2xx
	 * responses use the error stream, but a stream failure on a 2xx result is rethrown. With no
	 * stream, no body is written. Copying stops once NativeWriteResult returns false.
	 */
	public final void readResponse(int rc) throws IOException {
		InputStream is = null;

		try {
			try {
				is = connection.getInputStream();
			} catch (IOException ioex) {
				if (rc < 200 || rc >= 300)
					is = connection.getErrorStream();
				else
					throw ioex;
			}
			if (is == null)
				return;

			boolean keepWriting = true;
			try {
				synchronized (buffer) {
					int len;
					while ((len = is.read(buffer, 0, buffer.length)) != -1 && keepWriting)
						keepWriting = NativeWriteResult(nativeHandle, buffer, len);
				}
			} catch (ProtocolException pex) {
				String connectionVal = connection.getHeaderField("Connection");
				String contentTypeVal = connection.getHeaderField("Content-Type");

				// A closed fastinfoset response is finished with a single 0x02 byte
				if (!"close".equals(connectionVal) ||
					contentTypeVal == null || !contentTypeVal.contains("application/mobile+fastinfoset"))
					throw pex;

				// Skipped when native code had already declined further data.
				if (keepWriting) {
					buffer[0] = 0x02;
					NativeWriteResult(nativeHandle, buffer, 1);
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * With needDrain, the old response body is read to its end before disconnecting, and a failure
	 * to open it for a 2xx result is ignored. The new connection gets the body rewound. Headers,
	 * auth and TLS are re-applied by the sendRequest loop, not here.
	 */
	public final void reconnect(String url, boolean needDrain) throws IOException {
		if (needDrain) {
			int rcx = connection.getResponseCode();
			InputStream is = null;
			try {
				try {
					is = connection.getInputStream();
				} catch (IOException ioex) {
					// Drain the error body for non-2xx results
					if (rcx < 200 || rcx >= 300)
						is = connection.getErrorStream();
				}

				if (is != null) {
					synchronized (buffer) {
						while (is.read(buffer) != -1)
							;
					}
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ignore) {
					}
				}
			}
		}

		if (connection != null) {
			connection.disconnect();
			connection = null;
		}

		openConnection2(url);

		if (requestBody != null) {
			connection.setDoOutput(true);

			// Rewind the body stream so it can be sent again
			requestBody.reset();

			// After reset, a ByteArrayInputStream reports its full size, so a 2048-byte body again
			// gets a fixed length of 2048.
			long available = requestBody.available();
			if (available >= 1024)
				connection.setFixedLengthStreamingMode(available);
		}
	}

	public final void reportError(Exception e) {
		int code;

		// Falls back through the localized message, plain message and toString, so native code
		// always gets non-null text.
		String message = e.getLocalizedMessage();
		if (message == null) message = e.getMessage();
		if (message == null) message = e.toString();

		// Checked first, so a SocketTimeoutException, itself an InterruptedIOException, gets 28.
		if (e instanceof InterruptedIOException)
			code = 28; // timeout
		else if (e instanceof ConnectException || e instanceof UnknownHostException) {
			code = 7; // could not connect
		}
		else if (e instanceof SSLPeerUnverifiedException || e instanceof SSLHandshakeException)
			code = 60; // peer verification failed
		else
			code = 90;

		NativeError(nativeHandle, message, code);
	}

	/**
	 * Sends whatever the body stream yields until its end. A 25000-byte body goes out as writes of
	 * 10000, 10000 and 5000. A retry resends the body only because reconnect rewound the stream
	 * first.
	 */
	public final void writeRequestBody() throws IOException {
		if (requestBody != null && connection.getDoOutput()) {
			try (OutputStream os = connection.getOutputStream()) {
				synchronized (buffer) {
					int size;
					while ((size = requestBody.read(buffer)) != -1) {
						os.write(buffer, 0, size);
					}
					os.flush();
				}
			}
		}
	}
}
