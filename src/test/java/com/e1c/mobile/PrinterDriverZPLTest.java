package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * ZPL label printing as the engine drives it: a Bluetooth printer (Robolectric's shadow device)
 * connected over RFCOMM, the printer's status asked with ~HS and its reply read by
 * ZplResponseReader, the label commands sent when the job closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterDriverZPLTest
{
	/** A ~HS reply (80 bytes): the second field of its first line (index 5) is the paper-out flag. */
	private static byte[] status(boolean paperOut)
	{
		String reply = "\u0002030," + (paperOut ? 1 : 0) + ",0,1245,000,0,0,0,000,0,0,0\u0003\r\n"
			+ "\u0002000,0,0,0,0,2,4,0,00000000,1,000\u0003\r\n"
			+ "\u00021234,0\u0003\r\n";
		return reply.substring(0, 80).getBytes(StandardCharsets.US_ASCII);
	}

	/** A printer that answers each ~HS 300 ms later, while ZplResponseReader polls for the reply. */
	private static final class Printer
	{
		volatile boolean paperOut;
		final Replies replies = new Replies();
		final ByteArrayOutputStream commands = new ByteArrayOutputStream()
		{
			@Override
			public synchronized void write(byte[] b, int off, int len)
			{
				super.write(b, off, len);
				if (new String(b, off, len, StandardCharsets.US_ASCII).equals("~HS"))
					replies.answer(status(paperOut));
			}
		};
	}

	private static final class Replies extends InputStream
	{
		private byte[] data = new byte[0];
		private int position;
		private long readyAt = Long.MAX_VALUE;

		synchronized void answer(byte[] reply)
		{
			data = reply;
			position = 0;
			readyAt = System.currentTimeMillis() + 300;
		}

		@Override
		public synchronized int available()
		{
			return System.currentTimeMillis() >= readyAt ? data.length - position : 0;
		}

		@Override
		public synchronized int read()
		{
			return position < data.length ? data[position++] & 0xFF : -1;
		}
	}

	@Test
	public void transferToABluetoothPrinterAsksItsStatusAndReadsTheReply() throws Exception
	{
		App app = AppHarness.launch();
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothConnection.defaultAdapter).setEnabled(true);

		BluetoothConnection connection = new BluetoothConnection("00:11:22:33:44:55");
		assertTrue(connection.isConnected());
		BluetoothSocket socket = connection.socket;
		assertEquals("00:11:22:33:44:55", connection.remoteDevice.getAddress());
		InputStream in = connection.openInputStream();
		OutputStream out = connection.openOutputStream();
		PipedOutputStream printer = shadowOf(socket).getInputStreamFeeder();
		PipedInputStream printed = shadowOf(socket).getOutputStreamSink();

		// the printer answers a moment later, while ZplResponseReader waits for it
		Thread reply = new Thread(() ->
		{
			try
			{
				Thread.sleep(300);
				printer.write(status(false));
			}
			catch (Exception e)
			{
				throw new AssertionError(e);
			}
		});
		reply.start();
		PrinterDriverZPL driver = new PrinterDriverZPL();
		driver.transfer(0, in, out);
		byte[] sent = new byte[printed.available()];
		printed.read(sent);
		assertEquals("~HS", new String(sent, StandardCharsets.US_ASCII));
		assertSame(in, driver.input);

		connection.disconnect();
		assertNull(connection.openInputStream());
	}

	@Test
	public void closePrintsTheJobThenAsksTheStatusAndPaperOutIsAnError() throws Exception
	{
		AppHarness.launch();
		Printer printer = new Printer();
		PrinterDriverZPL driver = new PrinterDriverZPL();
		driver.transfer(0, printer.replies, printer.commands);
		printer.paperOut = true;
		try
		{
			driver.close();
			fail("out of paper");
		}
		catch (ErrorCodeException e)
		{
			assertEquals(5, e.errorCode);
		}
		assertEquals("~HS^XA^MNN^LL0^LH0,0^JUS^XZ^XA^POI^XZ~HS", printer.commands.toString("US-ASCII"));
	}
}
