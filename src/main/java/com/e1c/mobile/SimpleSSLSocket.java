/*
 * Wraps an SSL socket driven by worker threads. Connect runs AutoFocusTask and blocks on its
 * result, while ReadBytes and SendBytes pass a buffer and count to a new IoThread through the
 * shared transfer object and wait on it.
 */
package com.e1c.mobile;

import android.os.AsyncTask;

import androidx.annotation.Keep;

import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

class SimpleSSLSocket
{
	public  SSLSocket socket;
    public InputStream input;
    public OutputStream output;
    public final ReadBuffer transfer;
    public  String host;
	public  int port;

	@Keep
	public SimpleSSLSocket()
	{
		transfer = new ReadBuffer();
	}

    @Keep
    public boolean isReadable()
	{
		return input != null;
	}

	@Keep
	public boolean isWritable()
	{
		return output != null;
	}

	@Keep
	public int ReadBytes(byte[] data, int count)
	{
		int result = -1;
		if (isReadable())
		{
			synchronized (transfer)
			{
				// The worker gets the caller's own array to fill.
				transfer.data = data;
				transfer.count = count;
				// 1 - чтение
				new IoThread(this, 1).start();
				// Дожидаемся результата
				try { transfer.wait(); }
				catch (InterruptedException e) { }
				// An interrupted wait also lands here and returns the count as it was left.
				// Without an input stream the method returns -1.
				result = transfer.count;
			}
		}
		return result;
	}

	@Keep
	public int SendBytes(byte[] data, int count)
	{
		int result = -1;
		if (isWritable())
		{
			synchronized (transfer)
			{
				// The send path works on a copy of the caller's bytes.
				transfer.data = data.clone();
				transfer.count = count;
				// 2 - запись
				new IoThread(this, 2).start();
				// Дожидаемся результата
				try { transfer.wait(); }
				catch (InterruptedException e) { }
				result = transfer.count;
			}
		}
		return result;
	}

    @Keep
    public boolean Connect(String host, int port)
	{
		this.host = host;
		this.port = port;

		boolean result = false;
		try {
			// Пуливаем в поток иничиализцию сокета, чтобы там спокойно мог посидеть
			final AsyncTask task = new AutoFocusTask(0, this);
			task.execute(new Void[0]);
			// Ждем исполнения задачи.
			task.get();
			// The connection counts only if the task left both streams set. Any exception from the
			// task gives false.
			result = !(this.output == null || this.input  == null);
		}
		catch (Exception ex)
		{
		}

		return result;
	}

	/**
	 * Starts the close on a worker and returns without waiting.
	 */
	@Keep
	public void Disconnect()
	{
		// 0 - закрытие
		new IoThread(this, 0).start();
	}
}
