/*
 * Runs one blocking operation on a SimpleSSLSocket on its own thread: read into socket.transfer,
 * write from it, or close the socket. Read and write hold the transfer object's monitor and call
 * notify when done, so a waiting caller resumes with count holding the result, where -1 means
 * failure.
 */
package com.e1c.mobile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class IoThread extends Thread {

	public final int mode; // 0 - close, 1 - read, otherwise - write
	public final SimpleSSLSocket socket;

	private void readResponse() {
		
		super.run();
		
		synchronized(socket.transfer) {
			// On entry count is the number of bytes wanted; it is set to -1 first so a failed read
			// leaves -1, otherwise it becomes read's result, which is -1 at end of stream.
			int lenData = socket.transfer.count;
			socket.transfer.count = -1;

			try {
				socket.transfer.count = socket.input.read(socket.transfer.data, 0, lenData);
			} catch (IOException e) {}

			socket.transfer.notify();
		}
		
	}
	 
	public IoThread(SimpleSSLSocket socket, int mode) {
		this.mode = mode;
		this.socket = socket;
	}

	@Override
	public void run() {
		
		switch( mode ) {
			case 1: {
				readResponse();
			}
			break;

			// Closes output, input and the raw socket in that order, ignoring errors and nulling
			// each field so a repeated close skips them.
			case 0: {
				super.run();
				OutputStream output = socket.output;
				if( output != null ) {
					try {
						output.close();
					} catch (IOException e) {}
					socket.output = null;
				}
				InputStream input = socket.input;
				if( input != null ) {
					try {
						input.close();
					} catch (IOException e) {}
					socket.input = null;
				}
				Socket rawSocket = socket.socket;
				if( rawSocket != null ) {
					try {
						rawSocket.close();
					} catch (IOException e) {}
					socket.socket = null;
				}
			}
			break;

			default: {
				super.run();
				synchronized(socket.transfer) {
					try {
						socket.output.write(socket.transfer.data, 0, socket.transfer.count);
					} catch (IOException e) {
						socket.transfer.count = -1;
					}
					socket.transfer.notify();
				}
			}
		}
	}
}
