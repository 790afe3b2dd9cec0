/*
 * Tests SimpleSSLSocket against a local TLS server. startServer runs one accept on a daemon thread
 * and reports, through an AtomicInteger, what its last read returned; the test waits on that value
 * after Disconnect. The first test makes the default SSLContext trust the test CA and restores the
 * saved default afterwards. The second keeps the default context, and the connection to the test
 * server is expected to fail.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * The engine's TLS socket (SimpleSSLSocket: the connect task, IoThread's reads, writes and close)
 * against a TLS server on 127.0.0.1 that the test starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleSSLSocketTest
{
	/** Starts a server that answers the first bytes it reads in upper case, then waits for the end of the stream. */
	private static SSLServerSocket startServer(AtomicInteger endOfStream) throws Exception
	{
		// Port 0 takes any free port, which the tests read back with getLocalPort. The backlog is
		// 5, and only the loopback address is bound.
		SSLServerSocket server = (SSLServerSocket)TestCertificates.serverContext().getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() ->
		{
			try (Socket client = server.accept())
			{
				// A client that goes silent fails the read after 10 seconds instead of holding the
				// thread.
				client.setSoTimeout(10000);
				InputStream in = client.getInputStream();
				OutputStream out = client.getOutputStream();
				byte[] buffer = new byte[64];
				int n = in.read(buffer);
				out.write(new String(buffer, 0, n, StandardCharsets.UTF_8).toUpperCase().getBytes(StandardCharsets.UTF_8));
				out.flush();
				// -1 here means the client closed its side in an orderly way.
				endOfStream.set(in.read());
			}
			catch (Exception e)
			{
				// -2 marks any failure, a refused handshake included, so it can't be mistaken for
				// a clean close.
				endOfStream.set(-2);
			}
		});
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	@Test
	public void connectSendsAndReadsOverTlsThenDisconnects() throws Exception
	{
		AppHarness.launch();
		SSLContext system = SSLContext.getDefault();
		// The device trusts the test CA, as it would trust a public one
		SSLContext.setDefault(TestCertificates.clientContext(TestCertificates.ca));
		// 1 means the server thread has not recorded a result yet; waitFor below polls until the
		// value changes.
		AtomicInteger endOfStream = new AtomicInteger(1);
		try (SSLServerSocket server = startServer(endOfStream))
		{
			SimpleSSLSocket socket = new SimpleSSLSocket();
			assertTrue(socket.Connect("127.0.0.1", server.getLocalPort()));
			assertTrue(socket.isReadable() && socket.isWritable());

			assertEquals(5, socket.SendBytes("hello".getBytes(StandardCharsets.UTF_8), 5));
			byte[] buffer = new byte[64];
			int n = socket.ReadBytes(buffer, buffer.length);
			assertEquals("HELLO", new String(buffer, 0, n, StandardCharsets.UTF_8));

			socket.Disconnect();
			AppHarness.waitFor(() -> endOfStream.get() != 1);
			assertEquals(-1, endOfStream.get());
			assertFalse(socket.isReadable() || socket.isWritable());
		}
		finally
		{
			SSLContext.setDefault(system);
		}
	}

	@Test
	public void connectFailsForAServerThatTheDeviceDoesNotTrustAndReadsAndWritesThenFail() throws Exception
	{
		AppHarness.launch();
		AtomicInteger endOfStream = new AtomicInteger(1);
		try (SSLServerSocket server = startServer(endOfStream))
		{
			SimpleSSLSocket socket = new SimpleSSLSocket();
			// The handshake fails because the default context used here does not trust the test
			// server.
			assertFalse(socket.Connect("127.0.0.1", server.getLocalPort()));
			assertEquals(-1, socket.SendBytes(new byte[] { 1 }, 1));
			assertEquals(-1, socket.ReadBytes(new byte[8], 8));
		}
	}
}
