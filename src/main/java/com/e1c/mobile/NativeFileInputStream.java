/*
 * Presents a stream owned by native code as a Java InputStream: each read, skip, mark, reset and
 * available call goes to a native function with the stored handle. close frees the native stream
 * once and zeroes the handle, so repeat calls do nothing. detachNative zeroes it without closing,
 * leaving the native side to own the stream.
 */
package com.e1c.mobile;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.InputStream;

public class NativeFileInputStream extends InputStream
{
	public long nativeHandle;

	@Keep
	public NativeFileInputStream(long handle)
	{
		nativeHandle = handle;
	}
	
	@Keep
	public void detachNative()
	{
		nativeHandle = 0;
	}

	@Override
	public final void close()
	{
		if (nativeHandle != 0)
		{
			NativeClose(nativeHandle);
			detachNative();
		}
	}

	@Override
	public final int read() throws IOException
	{
		return NativeReadByte(nativeHandle);
	}

	@Override
	public final int read(byte[] buffer) throws IOException
	{
		return NativeReadFull(nativeHandle, buffer);
	}

	/**
	 * The buffer length goes with offset and count, so the native side can check the requested
	 * range against the array.
	 */
	@Override
	public final int read(byte[] buffer, int offset, int count) throws IOException
	{
		return NativeRead(nativeHandle, buffer, buffer.length, offset, count);
	}
	
	@Override
	public final long skip(long byteCount) throws IOException
	{
		return NativeSkip(nativeHandle, byteCount);
	}
	
	@Override
	public final synchronized void reset() throws IOException
	{
		NativeReset(nativeHandle);
	}

	@Override
	public final int available() throws IOException
	{
		return NativeAvailable(nativeHandle);
	}
	
	/**
	 * Always true; mark and reset are delegated natively rather than buffered here.
	 */
	@Override
	public final boolean markSupported()
	{
		return true;
	}

	@Override
	public final void mark(int readlimit)
	{
		NativeMark(nativeHandle, readlimit);
	}
	
	public static native long NativeSkip(long handle, long bytesCount) throws IOException;
	public static native void NativeReset(long handle) throws IOException;
	public static native int NativeAvailable(long handle) throws IOException;
	public static native void NativeClose(long handle);
	public static native int NativeReadByte(long handle) throws IOException;
	public static native int NativeReadFull(long handle, byte[] buffer) throws IOException;
	public static native int NativeRead(long handle, byte[] buffer, int bufferLength, int offset, int count) throws IOException;
	public static native void NativeMark(long handle, int limit);
}
