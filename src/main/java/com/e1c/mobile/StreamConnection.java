/*
 * Declares a connection that reports whether it is connected, opens input and output streams, and
 * disconnects, with failures raised as ErrorCodeException.
 */
package com.e1c.mobile;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection {
    boolean isConnected();
    OutputStream openOutputStream() throws ErrorCodeException;
    InputStream openInputStream() throws ErrorCodeException;
    void disconnect() throws ErrorCodeException;
}
