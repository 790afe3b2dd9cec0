/*
 * Runs a throwaway HTTP/1.1 server on the loopback address for tests. The constructor binds a free
 * port and starts a daemon acceptor thread, which gives each connection its own daemon worker. A
 * worker reads the head byte by byte up to the blank line and parses the method, path and headers.
 * It then reads a Content-Length body, records the Request in the shared requests list, and writes
 * whatever the test's Reply returns, with the protocol prefixed and a Connection: close header
 * added. Tests read the records through lines and header, which lock requests as the workers do,
 * and close stops the acceptor.
 */
package com.e1c.mobile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * Test helper: an HTTP/1.1 server on 127.0.0.1, plain or TLS (the test CA's server certificate,
 * optionally asking for a client certificate), that records each request, hands it to the test's
 * reply and closes the connection after the response. Header names are sent as the reply writes them.
 */
final class LoopbackHttpServer implements AutoCloseable
{
	/**
	 * Filled in by serve, then added to requests before it is handed to the reply.
	 */
	static final class Request
	{
		String method;
		String path;
		/** Header names in lower case. */
		final Map<String, String> headers = new HashMap<>();
		String body;
		/** The subject of the client's certificate, or null. */
		String clientSubject;
	}

	interface Reply
	{
		/** The response: the status line's code and text, header lines, an empty line and the body. */
		String answer(Request request) throws Exception;
	}

	/**
	 * Shared between the worker threads and the test; every access in this class synchronizes on
	 * the list itself.
	 */
	final List<Request> requests = new ArrayList<>();
	/**
	 * Scheme, loopback address and the port the system picked, with no trailing slash, so tests
	 * append paths such as /a to it.
	 */
	final String base;
	private final ServerSocket socket;
	private final Reply reply;

	LoopbackHttpServer(boolean tls, boolean needClientCertificate, Reply reply) throws IOException
	{
		this.reply = reply;
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		if (tls)
		{
			// Port 0 lets the system choose a free port; 50 is the accept backlog.
			SSLServerSocket secure = (SSLServerSocket)TestCertificates.serverContext().getServerSocketFactory().createServerSocket(0, 50, loopback);
			// When this is true, a client without a certificate fails the handshake; serve catches
			// the failure and answers nothing.
			secure.setNeedClientAuth(needClientCertificate);
			socket = secure;
		}
		else
			socket = new ServerSocket(0, 50, loopback);
		base = (tls ? "https" : "http") + "://127.0.0.1:" + socket.getLocalPort();
		// accept blocks until close shuts the socket, and the resulting IOException ends the loop;
		// daemon threads let the JVM exit if a test never closes the server.
		Thread acceptor = new Thread(() ->
		{
			try
			{
				while (true)
				{
					Socket client = socket.accept();
					Thread worker = new Thread(() -> serve(client));
					worker.setDaemon(true);
					worker.start();
				}
			}
			catch (IOException closed)
			{
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** A response with a body of text. */
	static String response(int status, String body, String... headers)
	{
		// The reason phrase is always Status, and serve adds the HTTP/1.1 prefix. For example,
		// response(200, "ok", "X-A: 1") gives 200 Status, then X-A: 1, then Content-Length: 2, a
		// blank line and ok.
		StringBuilder text = new StringBuilder().append(status).append(" Status\r\n");
		for (String header : headers)
			text.append(header).append("\r\n");
		// Content-Length counts UTF-8 bytes, not chars, so a body of "é" is given as 2.
		return text.append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(body).toString();
	}

	private void serve(Socket client)
	{
		try (Socket s = client)
		{
			// Ten seconds: a client that stalls mid-request makes read throw, and the worker ends
			// quietly.
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			Request request = new Request();
			// The head comes without its blank line, so lines[0] is the request line and the rest
			// are headers; a request line of GET /a HTTP/1.1 gives method GET and path /a.
			String[] lines = readHead(in).split("\r\n");
			String[] first = lines[0].split(" ");
			request.method = first[0];
			request.path = first[1];
			for (int i = 1; i < lines.length; i++)
			{
				int colon = lines[i].indexOf(':');
				// The line is split at the first colon only, so a value with colons, such as
				// host:port, stays whole; a repeated header keeps its last value.
				request.headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
			}
			String length = request.headers.get("content-length");
			// With no Content-Length, no body is read.
			byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
			// read may return fewer bytes than asked, so the loop goes on until the whole body is
			// in.
			for (int read = 0; read < body.length; )
				read += in.read(body, read, body.length - read);
			request.body = new String(body, StandardCharsets.UTF_8);
			// Only TLS sockets have a peer chain. getPeerCertificates throws
			// SSLPeerUnverifiedException, an IOException, when the client sent no certificate,
			// which leaves clientSubject null.
			if (s instanceof SSLSocket)
			{
				try
				{
					request.clientSubject = ((X509Certificate)((SSLSocket)s).getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
				}
				catch (IOException none)
				{
				}
			}
			// The request is recorded before the reply runs, so a reply that throws still leaves
			// it visible to the test.
			synchronized (requests)
			{
				requests.add(request);
			}
			String answer = reply.answer(request);
			// The Connection: close header goes after the reply's last header line. A reply
			// without the blank line makes substring throw, and the client gets no response.
			int headEnd = answer.indexOf("\r\n\r\n");
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + answer.substring(0, headEnd) + "\r\nConnection: close" + answer.substring(headEnd)).getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		catch (Exception e)
		{
			// The client went away (a refused certificate, a timeout): nothing to answer
		}
	}

	private static String readHead(InputStream in) throws IOException
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		// matched counts how far the latest bytes reach into CR LF CR LF; a CR that breaks a
		// partial match restarts the count at 1, because it may begin a new terminator.
		while (matched < 4)
		{
			int c = in.read();
			if (c == -1)
				throw new IOException("closed");
			head.write(c);
			matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : (c == '\r' ? 1 : 0);
		}
		// ISO-8859-1 maps each byte to one char, so the four terminator bytes are exactly the four
		// chars cut off.
		String text = head.toString("ISO-8859-1");
		return text.substring(0, text.length() - 4);
	}

	/** The requests so far, each as "METHOD path". */
	String lines()
	{
		// List.toString formats the result, for example [GET /a, POST /b].
		List<String> lines = new ArrayList<>();
		synchronized (requests)
		{
			for (Request request : requests)
				lines.add(request.method + " " + request.path);
		}
		return lines.toString();
	}

	/** One header (lower-case name) of each request so far. */
	List<String> header(String name)
	{
		// A request without that header contributes null; the name must be in lower case to match.
		List<String> values = new ArrayList<>();
		synchronized (requests)
		{
			for (Request request : requests)
				values.add(request.headers.get(name));
		}
		return values;
	}

	@Override
	public void close() throws IOException
	{
		// Closing makes the acceptor's accept throw and stop; workers already serving finish on
		// their own.
		socket.close();
	}
}
