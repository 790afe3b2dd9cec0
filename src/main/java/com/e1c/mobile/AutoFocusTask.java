package com.e1c.mobile;

import android.os.AsyncTask;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Background task with two jobs: mode 0 opens the TLS connection of a SimpleSSLSocket, any other
 * mode waits the AutoFocusHelper's retry delay and then starts the next autofocus.
 */
public final class AutoFocusTask extends AsyncTask
{
	public final int mode;
	public final Object target;

	public AutoFocusTask(int mode, Object target)
	{
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final Object doInBackground(Object[] params)
	{
		switch (mode)
		{
			case 0:
			{
				SimpleSSLSocket socket = (SimpleSSLSocket)target;
				try
				{
					SSLSocket sslSocket = (SSLSocket)SSLSocketFactory.getDefault().createSocket(socket.host, socket.port);
					sslSocket.startHandshake();
					if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(socket.host, sslSocket.getSession()))
					{
						sslSocket.close();
						throw new SSLPeerUnverifiedException("Hostname not verified: " + socket.host);
					}
					socket.socket = sslSocket;
					socket.input = sslSocket.getInputStream();
					socket.output = sslSocket.getOutputStream();
				}
				catch (IOException e)
				{
					// Connect reports failure while input or output is still null.
				}
				break;
			}
			default:
			{
				AutoFocusHelper helper = (AutoFocusHelper)target;
				try
				{
					Thread.sleep(helper.retryDelay);
				}
				catch (InterruptedException e)
				{
					// cancelAutoFocus interrupts the wait; no new focus is started then.
					return null;
				}
				helper.startAutoFocus();
				break;
			}
		}
		return null;
	}
}
