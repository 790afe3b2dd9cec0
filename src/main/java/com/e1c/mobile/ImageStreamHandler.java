/*
 * Declares opening, closing, writing a Bitmap and copying a byte count between streams, each
 * reporting failure as an ErrorCodeException with a code.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

public interface ImageStreamHandler {
    void open() throws ErrorCodeException;
    void close() throws ErrorCodeException;
    void writeBitmap(Bitmap bitmap) throws ErrorCodeException;
    void transfer(int bytesCount, InputStream inStream, OutputStream outStream) throws ErrorCodeException;
}
