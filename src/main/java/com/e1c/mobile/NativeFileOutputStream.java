/*
 * Sends every write and flush straight to native calls with the handle it was given, holding no
 * buffer of its own. close is not overridden, so closing the stream does nothing to the handle.
 */
package com.e1c.mobile;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream backed by a native file handle, the writing side of NativeFileInputStream; the
 * native side hands it out (e.g. for WAV recording) and keeps ownership of the handle.
 */
public class NativeFileOutputStream extends OutputStream
{
	public long nativeHandle;

	@Keep
	public NativeFileOutputStream(long handle)
	{
		nativeHandle = handle;
	}

	@Override
	public final void write(int oneByte) throws IOException
	{
		// A single byte goes through a one-element array, so all writes share one native path.
		write(new byte[] { (byte) oneByte }, 0, 1);
	}

	@Override
	public final void write(byte[] buffer, int offset, int count)
	{
		// The array length is passed so the native side can check offset and count bounds.
		NativeWrite(nativeHandle, buffer, buffer.length, offset, count);
	}

	@Override
	public final void flush()
	{
		NativeFlush(nativeHandle);
	}

	public static native void NativeWrite(long handle, byte[] buffer, int bufferLength, int offset, int count);
	public static native void NativeFlush(long handle);
	public static native void NativeJump(long handle, long position);
	public static native long NativeGetFileSize(long handle);
}
