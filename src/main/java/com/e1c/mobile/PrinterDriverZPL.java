/*
 * Prints bitmaps on a ZPL label printer over a pair of streams. transfer must come first: it sets
 * the streams, starts an empty label list and checks printer status. Each writeBitmap encodes an
 * image natively, downloads it to the printer as a stored graphic and records its name and height.
 * close then prints all stored graphics stacked in one label, deletes them from the printer,
 * checks status again and flushes. A status check sends a host status query and blocks on LOCK
 * until a ZplResponseReader thread is started and notifies it.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PrinterDriverZPL implements ImageStreamHandler {

    /**
     * Name and pixel height of each downloaded graphic, in print order; cleared once the graphics
     * are deleted.
     */
    public ArrayList<Pair<String, Integer>> labels;

    public OutputStream out;
    public InputStream input;
    public byte[] response;

    public static final Object LOCK = new Object();

    @Override
    public final void open() throws ErrorCodeException {
        // The label length is the sum of all image heights; heights 100 and 50 give ^LL150 and
        // place the images at y 0 and 100.
        int lengthFEED = 0;
        for( Pair<String, Integer> i : labels ) {
            lengthFEED += i.second;
        }

        writeCommand("^XA");
        writeCommand("^MNN");
        writeCommand(String.format("^LL%d", lengthFEED));
        writeCommand(String.format("^LH%d,%d", 0, 0));
        writeCommand("^JUS");
        writeCommand("^XZ");

        // The second format recalls each stored graphic at a running vertical offset, with
        // inverted print orientation.
        writeCommand("^XA");
        writeCommand("^POI");

        int currentPos = 0;

        for( Pair<String, Integer> i : labels ) {
            writeCommand(String.format("^FO%d,%d", 0, currentPos));
            writeCommand(String.format("^XG%s%s,%d,%d", "R", i.first, 1, 1));
            writeCommand("^FS");

            currentPos += i.second;
        }

        writeCommand("^XZ");

        deleteImages();
    }

    @Override
    public final void close() throws ErrorCodeException {
        if( this.out != null ) {
            // open prints and then deletes the graphics, so the deleteImages call after it finds
            // an empty list and returns at once.
            open();
        } else {
            throw new ErrorCodeException("Output Stream is null", 4);
        }

        deleteImages();
        checkStatus();

        try {
            this.out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void writeBitmap(Bitmap b) throws ErrorCodeException {
        if( this.out != null ) {
            int height = b.getHeight();
            int width = b.getWidth();

            int pixels[] = new int[width * height];
            b.getPixels(pixels, 0, width, 0, 0, width, height);

            byte[] bytes = encodeBitmapToGRF(pixels, height, width);
            int length = bytes.length;
            // Bytes per row of the encoded image, as ~DG needs both the total and the per-row
            // count; 1200 bytes over 100 rows give 12.
            int widthByte = bytes.length/height;

            char[] hexChars = new char[bytes.length * 2];
            // Each byte becomes two uppercase hex digits, high nibble first: 0xA5 gives 'A' then
            // '5'.
            for ( int j = 0; j < bytes.length; j++ ) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = HEX_DIGITS[v >>> 4];
                hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
            }

            String imageData = new String(hexChars);
            // Names follow the list size, so the third image is IMAGE3.GRF; numbering restarts
            // after deleteImages clears the list.
            String imageName = "IMAGE" + (this.labels.size() + 1) + ".GRF";

            this.labels.add(new Pair<String, Integer>(imageName, height));

            writeCommand(String.format("~DG%s%s,%d,%d,%s\n", "R", imageName, length, widthByte, imageData));
        } else {
            throw new ErrorCodeException("Output Stream is null", 4);
        }
    }


    @Override
    public final void transfer(int width, InputStream in, OutputStream out) throws ErrorCodeException {

        this.input = in;
        this.out = out;

        if( this.out != null ) {
            this.labels = new ArrayList<Pair<String, Integer>>();
            checkStatus();
        } else {
            throw new ErrorCodeException("Output Stream is null", 4);
        }
    }

    public final void checkStatus() throws ErrorCodeException {
        writeCommand("~HS");
        // Cleared so a reply from an earlier check can't be read as this one; a null reply ends up
        // in the NullPointerException case below.
        response = null;

        synchronized (LOCK) {
            // Started under the lock, so the reader's notify can't come before the wait.
            new ZplResponseReader(this).start();
            try {
                LOCK.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        String response_str = null;
        try {
            response_str = new String(response, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new ErrorCodeException("Error during reading bytes", 4);
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new ErrorCodeException("Error during reading bytes", 4);
        }

        // A digit 1 at index 5 or at index 45 of the reply is reported as out of paper with code
        // 5.
        if( Character.getNumericValue(response_str.charAt(5)) == 1 || Character.getNumericValue(response_str.charAt(45)) == 1 ) {
            throw new ErrorCodeException("Out of paper", 5);
        }
    }

    public final void deleteImages() throws ErrorCodeException {

        // Nothing was downloaded, so no delete format is sent.
        if( this.labels.size() == 0 ) {
            return;
        }

        writeCommand("^XA");

        for( Pair<String, Integer> i : this.labels ) {
            String imageName = "R" + i.first;
            writeCommand("^IDR:" + imageName);
            writeCommand("^FS");
        }

        writeCommand("^XZ");

        this.labels.clear();
    }

    public final void writeCommand( final String cmd ) throws ErrorCodeException {

        try {
            // Bytes come from the platform default charset.
            this.out.write(cmd.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorCodeException("Error during writing bytes", 4);
        }
    }

    private static native byte[] encodeBitmapToGRF( int[] imageData, int imageHeight, int imageWidth );

    public final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}
