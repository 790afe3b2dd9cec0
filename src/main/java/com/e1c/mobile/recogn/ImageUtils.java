/*
 * Static helpers for loading an image at reduced size, saving a bitmap as JPEG, and copying or
 * deleting files. Checked I/O errors are caught inside the methods and show up only as a null or
 * false result, or not at all. copyFile moves data through the single static buffer.
 */
package com.e1c.mobile.recogn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
== This static class contains util functions for bitmraps load/save and file raw accesing
*/
public abstract class ImageUtils {

    // Buffer used to copy file blocks
    public static final byte[] buffer = new byte[1024];

    /**
     * Decodes in two passes: first only the bounds, to pick a subsampling factor, then the pixels
     * at that reduced size. The result is then scaled so that the whole image fits within the
     * target box.
     */
    static public Bitmap decodeScaledBitmap(int targetWidth, int targetHeight, String pathName) {
        Bitmap bitmap = null;

        try (FileInputStream fis = new FileInputStream(pathName))
        {
            FileDescriptor fd = fis.getFD();
            BitmapFactory.Options options = new BitmapFactory.Options();
            int resizeScale = 1;

            options.inSampleSize = resizeScale;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }

            int dstWidth = targetWidth;
            int dstHeight = targetHeight;

            // Rounds the larger size ratio down to an even number. 4000x3000 into 200x150 gives
            // max(20, 20) = 20, which stays 20. 300x200 gives 2*(1/2) = 0, which BitmapFactory
            // treats as 1, meaning no subsampling.
            options.inSampleSize = 2 * (Math.max(options.outWidth / dstWidth, options.outHeight / dstHeight) / 2);

            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (IOException e) {
            // Keep whatever bitmap was decoded, null if none
        }

        if (bitmap != null) {
            float scaleWidth = ((float) targetWidth) / (float) bitmap.getWidth();
            float scaleHeight = ((float) targetHeight) / (float) bitmap.getHeight();
            // The smaller ratio keeps the aspect ratio and fits both sides. 400x100 into 200x150
            // gives min(0.5, 1.5) = 0.5, so the result is 200x50; a 100x100 image gets 1.5 and is
            // enlarged to 150x150.
            float scale = Math.min(scaleWidth, scaleHeight);

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            return bitmap;
        }

        return null;
    }
    
    /**
     * Children are deleted first, since a directory must be empty before it can be deleted. A null
     * listing skips straight to the delete attempt. The result of delete is ignored.
     */
    static public void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteRecursively(child);
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * Does nothing when the file is missing; whether the delete succeeded is not reported.
     */
    static public void deleteFile(String fileName) {
        // Create a File handle for the file
        File file = new File(fileName);

        // Check if the file exists
        if (file.exists()) {
            // Delete the file
            file.delete();
        }
    }

    /**
     * Copies in chunks of up to 1024 bytes through the shared buffer. Both streams are closed by
     * try-with-resources, and any failure ends the copy silently, possibly leaving a partial
     * destination file.
     */
    static public void copyFile(String src, String dest) {
        InputStream in;
        OutputStream out;
        
        try {
            // Open the source file for reading
            try (InputStream in1 = in = new FileInputStream(src)) {
                // Open the destination file for writing
                try (OutputStream out1 = out = new FileOutputStream(dest)) { //gets the destination
                    // Copy the bits from the input stream to the output stream
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                };
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns true only when JPEG compression at quality 90 succeeds. A missing file is created
     * first, and an existing one is overwritten from the start. The stream is closed in finally on
     * every path, including the early true return.
     */
    static public boolean saveBitmap(String name, Bitmap bitmap)
    {
        if (bitmap != null)
        {
            File file = new File(name);
            FileOutputStream fout = null;

            try 
            {
                if (file.exists() || file.createNewFile()) {
                    fout = new FileOutputStream(file);

                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout)) {
                        return true;
                    }
                }
            }
            catch (IOException e) 
            {
                e.printStackTrace();
            }
            finally
            {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return false;
    }
	
}
