/*
 * Holds a mutable byte array and a byte count in public fields.
 */
package com.e1c.mobile;

public final class ReadBuffer {

	public int count;
	public byte[] data;

	public ReadBuffer(int len, byte[] buff) {
		this.count = len;
		this.data = buff;
	}

	public ReadBuffer() {}
}
