/*
 * Holds one image, either a plain bitmap or a nine-patch built from chunk, and draws it into a
 * canvas according to an alignment code, with an optional color filter, offset and blur. setBitmap
 * crops the input, picks the kind and records width and height. draw2 computes the target
 * rectangle from those values and then draws; plain bitmaps go through scaledCache. The static
 * scratchRect and paint are shared by every instance, so draws must not overlap across threads.
 */
package com.e1c.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.nio.ByteBuffer;

public final class ScaledBitmapDrawer {
    public static final Rect scratchRect = new Rect();
    /**
     * Used only when a color filter is given; without one, drawing uses a null paint.
     */
    public static final Paint paint = new Paint();

    static {
        paint.setDither(false);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
    }

    public boolean isPlainBitmap;
    /**
     * When set, the image is built as a NinePatch from this buffer's backing array, so the buffer
     * has to be array-backed.
     */
    public ByteBuffer chunk;
    /**
     * Either a Bitmap or a NinePatch, matching isPlainBitmap; while it is null, draw2 does
     * nothing.
     */
    public Object drawable;
    /**
     * Serves two paths in draw2: a scaled copy when the drawn size differs from the bitmap, or the
     * visible part when the bitmap is drawn unscaled and overflows the canvas. Each path discards
     * the cache when its size or origin does not match, and setBitmap always clears it.
     */
    public Bitmap scaledCache;
    // Where in the bitmap the unscaled visible part in scaledCache was copied from.
    public int cacheLeft;
    public int cacheTop;
    /**
     * Part of the incoming bitmap to keep, clamped to the bitmap's bounds in setBitmap; null or
     * the full bounds keep the whole bitmap.
     */
    public Rect cropRect;
    public int blurRadius = 0;
    public int width;
    public int height;

    /**
     * Returns a new blurred copy of the bitmap using the RenderScript intrinsic blur with
     * blurRadius; the input is left unchanged, and the RenderScript objects are destroyed before
     * it returns.
     */
    public final Bitmap blur(Context context, Bitmap bitmap) {
        // Output is created from the resized input, so both allocations have the same size.
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        Bitmap output = Bitmap.createBitmap(bitmap);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, output);
        // The intrinsic accepts a radius above 0 and up to 25; draw2 calls this method only when
        // blurRadius is above 0.
        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(output);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return output;
    }

    /**
     * Draws into a canvasWidth by canvasHeight area shifted by offset on both axes. Code 12 tiles
     * the image; codes 0 to 11 and 13 set drawRect first. Nothing is drawn without an image or
     * with a non-positive area.
     */
    public final void draw2(Context context, Canvas canvas, int canvasWidth, int canvasHeight, int alignment, PorterDuffColorFilter colorFilter, int offset) {
        if (drawable == null || canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }

        double cw = canvasWidth;
        double ch = canvasHeight;

        int bw = width;
        int bh = height;

        Paint paint = null;
        Rect drawRect = scratchRect;

        switch (alignment) {
            case 0: drawRect.set(0, 0, canvasWidth, canvasHeight); break; // Stretch
            case 1:
            {
                // Fit scales by the smaller ratio, so the whole image shows, centered. Example: a
                // 400x100 bitmap on a 200x100 canvas gives scale 0.5 and the rectangle (0, 25,
                // 200, 75).
                double scale = Math.min(cw / bw, ch / bh);
                double sw = bw * scale;
                double sh = bh * scale;
                drawRect.left   = (int)Math.round((cw - sw) / 2);
                drawRect.top    = (int)Math.round((ch - sh) / 2);
                drawRect.right  = (int)Math.round((cw + sw) / 2);
                drawRect.bottom = (int)Math.round((ch + sh) / 2);
            }
            break; // Fit
            case 2:
            {
                // Clip scales by the larger ratio, so the canvas is covered, centered. With the
                // same sizes the scale is 1 and the rectangle is (-100, 0, 300, 100), which the
                // canvas clips.
                double scale = Math.max(cw / bw, ch / bh);
                double sw = bw * scale;
                double sh = bh * scale;
                drawRect.left   = (int)Math.round((cw - sw) / 2);
                drawRect.top    = (int)Math.round((ch - sh) / 2);
                drawRect.right  = (int)Math.round((cw + sw) / 2);
                drawRect.bottom = (int)Math.round((ch + sh) / 2);
            }
            break; // Clip image
            case 3:
            {
                // The unscaled alignments keep the bitmap's size, so the rectangle can extend past
                // the canvas on any side.
                drawRect.left   = (int)Math.round((cw - bw) / 2);
                drawRect.top    = (int)Math.round((ch - bh) / 2);
                drawRect.right  = drawRect.left + bw;
                drawRect.bottom = drawRect.top + bh;
            }
            break; // Center
            case 4:
            {
                drawRect.left   = (int)Math.round((cw - bw) / 2);
                drawRect.top    = 0;
                drawRect.right  = drawRect.left + bw;
                drawRect.bottom = bh;
            }
            break; // CenterTop
            case 5:
            {
                drawRect.left   = (int)Math.round((cw - bw) / 2);
                drawRect.top    = canvasHeight - bh;
                drawRect.right  = drawRect.left + bw;
                drawRect.bottom = canvasHeight;
            }
            break; // CenterBottom
            case 6:
            {
                drawRect.left   = 0;
                drawRect.top    = (int)Math.round((ch - bh) / 2);
                drawRect.right  = bw;
                drawRect.bottom = drawRect.top + bh;
            }
            break; // CenterLeft
            case 7:
            {
                drawRect.left   = canvasWidth - bw;
                drawRect.top    = (int)Math.round((ch - bh) / 2);
                drawRect.right  = canvasWidth;
                drawRect.bottom = drawRect.top + bh;
            }
            break; // CenterRight
            case 8: drawRect.set(0, 0, bw, bh); break; // LeftTop
            case 9: drawRect.set(canvasWidth - bw, 0, canvasWidth, bh); break; // RightTop
            case 10: drawRect.set(0, canvasHeight - bh, bw, canvasHeight); break; // LeftBottom
            case 11: drawRect.set(canvasWidth - bw, canvasHeight - bh, canvasWidth, canvasHeight); break; // RightBottom
            case 13: // Fill, aligned to bottom
            {
                // Scales like Clip, but the image is anchored to the canvas bottom: top is
                // canvasHeight minus the scaled height.
                double scale = Math.max(cw / bw, ch / bh);
                double sw = bw * scale;
                drawRect.left    = (int)Math.round((cw - sw) / 2);
                drawRect.right   = (int)Math.round((cw + sw) / 2);
                drawRect.bottom  = canvasHeight;
                drawRect.top     = (int)Math.round(ch - bh * scale);
            }
            break;
        }

        if (colorFilter != null) {
            paint = ScaledBitmapDrawer.paint;
            paint.setColorFilter(colorFilter);
            // A plain bitmap receives the filter through drawBitmap; a nine-patch gets the paint
            // attached to it, with bitmap filtering off.
            if (isPlainBitmap) {
                paint.setFilterBitmap(true);
            } else {
                paint.setFilterBitmap(false);
                ((NinePatch)drawable).setPaint(paint);
            }
        }

        if (alignment == 12) { // Tile
            Object tile = drawable;
            if (blurRadius > 0) {
                // The blurred copy is drawn, and drawable keeps the original for later draws.
                tile = blur(context, (Bitmap)drawable);
            }
            // Tiles start at offset and step by the image size until they pass offset plus the
            // canvas size, so the last row and column may run past the edge. With a blur, a new
            // blurred copy is made on every call.
            for (int y = offset, maxY = (int)ch + offset; y < maxY; y += bh) {
                for (int x = offset, maxX = (int)cw + offset; x < maxX; x += bw) {
                    if (isPlainBitmap) {
                        canvas.drawBitmap((Bitmap)tile, x, y, paint);
                    } else {
                        drawRect.set(x, y, x + bw, y + bh);
                        ((NinePatch)tile).draw(canvas, drawRect);
                    }
                }
            }
            return;
        }

        // An empty rectangle, such as one with zero width after rounding, draws nothing.
        if (drawRect.isEmpty()) return;

        drawRect.offset(offset, offset);

        if (isPlainBitmap) {
            int dw = drawRect.width();
            int dh = drawRect.height();
            if (bw == dw && bh == dh) {
                // Only when the bitmap overflows the canvas in both directions is just the visible
                // part copied and cached. Example: a 300x300 bitmap centered on a 100x100 canvas
                // gives drawRect (-100, -100, 200, 200), so sx and sy are 0, and the 100x100 part
                // starting at (100, 100) is cached.
                if (dw > canvasWidth && dh > canvasHeight) {
                    int sx = Math.max(drawRect.left, 0);
                    int sy = Math.max(drawRect.top,  0);
                    // Where the visible part starts in the bitmap.
                    int left = sx - drawRect.left;
                    int top = sy - drawRect.top;
                    // The cache is only valid for the current visible size and the part of the
                    // bitmap it was copied from; any mismatch discards it.
                    if (scaledCache != null
                            && (scaledCache.getWidth() != (canvasWidth - sx)
                            ||  scaledCache.getHeight() != (canvasHeight - sy)
                            ||  cacheLeft != left
                            ||  cacheTop != top)) {
                        scaledCache = null;
                        System.gc();
                    }
                    try {
                        // No cache is made when the rectangle starts at or past the canvas edge,
                        // so nothing is drawn in that case.
                        if (scaledCache == null && canvasWidth > sx && canvasHeight > sy) {
                            scaledCache = Bitmap.createBitmap((Bitmap)drawable,
                                    left,
                                    top,
                                    canvasWidth - sx,
                                    canvasHeight - sy);
                            cacheLeft = left;
                            cacheTop = top;
                            // The cache is blurred once, when it is made.
                            if (blurRadius > 0) {
                                scaledCache = blur(context, scaledCache);
                            }
                        }
                        if (scaledCache != null) {
                            canvas.drawBitmap(scaledCache, sx, sy, paint);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // This path has no cache, so with a blur a new blurred copy is made on every
                    // call.
                    Bitmap bitmap = (Bitmap)drawable;
                    if (blurRadius > 0) {
                        bitmap = blur(context, bitmap);
                    }
                    canvas.drawBitmap(bitmap, drawRect.left, drawRect.top, paint);
                }
            } else {
                // The scaled copy depends only on the drawn size, so it is rebuilt only when dw or
                // dh changes.
                if (scaledCache != null
                        && (scaledCache.getWidth() != dw
                        ||  scaledCache.getHeight() != dh)) {
                    scaledCache = null;
                    System.gc();
                }
                // Any Exception while creating or drawing the copy is printed, and nothing is
                // drawn for this call.
                try {
                    if (scaledCache == null) {
                        scaledCache = Bitmap.createScaledBitmap((Bitmap)drawable, dw, dh, true);
                        if (blurRadius > 0) {
                            scaledCache = blur(context, scaledCache);
                        }
                    }
                    canvas.drawBitmap(scaledCache, drawRect.left, drawRect.top, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ((NinePatch)drawable).draw(canvas, drawRect);
        }
    }

    /**
     * The cache is dropped first, since it was made from the old image.
     */
    public final void setBitmap(Bitmap bitmap) {
        scaledCache = null;
        System.gc();
        if (bitmap == null) {
            drawable = null;
            return;
        }
        Rect cropRect = this.cropRect;
        // A crop equal to the full bitmap is skipped; otherwise the crop is clamped inside the
        // bitmap. Example: a 100x80 bitmap with crop (-10, 10, 120, 50) gives left 0, top 10,
        // right 100 and bottom 50, a 100x40 result.
        if (cropRect != null
                && (cropRect.left != 0
                ||  cropRect.top  != 0
                || cropRect.right != bitmap.getWidth()
                || cropRect.bottom != bitmap.getHeight())) {
            int cropRight   = Math.min(cropRect.right,  bitmap.getWidth());
            int cropBottom  = Math.min(cropRect.bottom, bitmap.getHeight());
            int cropLeft    = Math.min(Math.max(0, cropRect.left), cropRight);
            int cropTop     = Math.min(Math.max(0, cropRect.top),  cropBottom);
            int newWidth    = cropRight  - cropLeft;
            int newHeight   = cropBottom - cropTop;
            // A crop that leaves no pixels clears the image, so draw2 then draws nothing.
            if (newWidth <= 0 || newHeight <= 0) {
                drawable = null;
                return;
            }
            bitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop, newWidth, newHeight);
        }
        if (chunk != null) {
            drawable = new NinePatch(bitmap, chunk.array(), null);
            isPlainBitmap = false;
        } else {
            drawable = bitmap;
            isPlainBitmap = true;
        }
        // Taken from the cropped bitmap, so alignment in draw2 works on the cropped size.
        width  = bitmap.getWidth();
        height = bitmap.getHeight();
    }
}
