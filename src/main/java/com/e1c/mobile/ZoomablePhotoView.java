/*
 * Keeps the image matrix, its zoom and the view size in fields that the touch listeners read and
 * change. fitImage resets them whenever the picture or view size changes. scaleBy multiplies the
 * matrix around a focus point, clamps the zoom and calls fixTranslation, so the picture covers the
 * view or stays inside it. The mapping helpers convert between view and picture coordinates
 * through the same matrix, and state records which gesture is driving it.
 */
package com.e1c.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import ui.scroll.FlingState;

/**
 * Image view whose picture is zoomed (1x to 3x of the fitted size) and panned through its image
 * matrix. A new picture or view size fits the picture into the view and centres it. Touches go
 * to ZoomTouchListener (drag), ZoomScaleListener (pinch) and ZoomGestureListener (double tap,
 * fling), which drive it through state, scaleBy, fixTranslation and the coordinate mappings; state
 * is 0 idle, 1 drag, 2 pinch, 3 fling, 4 animated zoom.
 */
public class ZoomablePhotoView extends ImageView
{
    public final Matrix matrix = new Matrix();
    /**
     * Scratch buffer refilled by getValues before each read; its contents are valid only right
     * after that call.
     */
    public final float[] matrixValues = new float[9];
    /**
     * Zoom relative to the fitted picture: 1 shows the whole picture.
     */
    public float scale = 1.0F;
    /**
     * Written through setState.
     */
    public int state;
    public int viewWidth;
    public int viewHeight;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleGestureDetector;
    /**
     * The running or last fling, stopped when a new touch begins.
     */
    public FlingState fling;

    public ZoomablePhotoView(Context context)
    {
        this(context, 0);
        // Only this constructor attaches the drag listener; the kind constructor leaves touch
        // handling to the subclass.
        setOnTouchListener(new ZoomTouchListener(this));
    }

    /**
     * kind selects the branch of the shared gesture listeners: 0 for this view, 1 for
     * ContourImageView, which sets its own touch listener.
     */
    public ZoomablePhotoView(Context context, int kind)
    {
        super(context);
        // With the MATRIX scale type, the image matrix alone decides where the picture is drawn.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        gestureDetector = new GestureDetector(context, new ZoomGestureListener(this, kind));
        scaleGestureDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this, kind));
    }

    public static void setState(ZoomablePhotoView view, int state)
    {
        view.state = state;
    }

    /**
     * Width of the picture as drawn now, in view pixels.
     */
    public static float getScaledWidth(ZoomablePhotoView view)
    {
        Drawable drawable = view.getDrawable();
        if (drawable == null)
            return 0.0F;
        view.matrix.getValues(view.matrixValues);
        // Example: a picture 2000 pixels wide at x scale 0.54 is drawn 1080 wide; with no drawable
        // the width is 0.
        return drawable.getIntrinsicWidth() * view.matrixValues[Matrix.MSCALE_X];
    }

    public static float getScaledHeight(ZoomablePhotoView view)
    {
        Drawable drawable = view.getDrawable();
        if (drawable == null)
            return 0.0F;
        view.matrix.getValues(view.matrixValues);
        return drawable.getIntrinsicHeight() * view.matrixValues[Matrix.MSCALE_Y];
    }

    /**
     * Maps a point of the picture (drawable pixels) to view coordinates.
     */
    public static void mapImageToView(ZoomablePhotoView view, float x, float y, PointF out)
    {
        view.matrix.getValues(view.matrixValues);
        // Scale, then translate: the inverse of mapViewToImage.
        out.set(view.matrixValues[Matrix.MTRANS_X] + x * view.matrixValues[Matrix.MSCALE_X],
                view.matrixValues[Matrix.MTRANS_Y] + y * view.matrixValues[Matrix.MSCALE_Y]);
    }

    /**
     * Maps a view point to picture coordinates; with clip the result is kept inside the picture.
     */
    public void mapViewToImage(float x, float y, boolean clip, PointF out)
    {
        Drawable drawable = getDrawable();
        matrix.getValues(matrixValues);
        float sx = matrixValues[Matrix.MSCALE_X];
        float sy = matrixValues[Matrix.MSCALE_Y];
        // A zero scale maps every point to 0 rather than dividing by zero.
        float imageX = sx == 0.0F ? 0.0F : (x - matrixValues[Matrix.MTRANS_X]) / sx;
        float imageY = sy == 0.0F ? 0.0F : (y - matrixValues[Matrix.MTRANS_Y]) / sy;
        if (clip && drawable != null)
        {
            imageX = Math.min(Math.max(imageX, 0.0F), drawable.getIntrinsicWidth());
            imageY = Math.min(Math.max(imageY, 0.0F), drawable.getIntrinsicHeight());
        }
        out.set(imageX, imageY);
    }

    /**
     * Zooms by factor around the view point (focusX, focusY). The zoom stays within 1..3, or
     * within 0.75..3.75 with overshoot, which a pinch uses before it springs back.
     */
    public void scaleBy(double factor, float focusX, float focusY, boolean overshoot)
    {
        // Example: zoom 2.5 and factor 1.5 give 3.75, clamped to 3 without overshoot; the matrix
        // is then scaled by 3/2.5 = 1.2, so it lands exactly on the clamped zoom.
        float min = overshoot ? 0.75F : 1.0F;
        float max = overshoot ? 3.75F : 3.0F;
        float newScale = (float)(scale * factor);
        if (newScale < min)
            newScale = min;
        else if (newScale > max)
            newScale = max;
        float ratio = newScale / scale;
        scale = newScale;
        // Scaling around the focus keeps the picture point under the fingers in place.
        matrix.postScale(ratio, ratio, focusX, focusY);
        // fixTranslation first closes any gap; the centring below then overrides it for a side
        // smaller than the view.
        fixTranslation();
        // A picture narrower or lower than the view is kept centred along that side.
        matrix.getValues(matrixValues);
        float dx = 0.0F;
        float dy = 0.0F;
        float width = getScaledWidth(this);
        float height = getScaledHeight(this);
        // Example: a view 1080 wide and a picture drawn 600 wide at x 100 give dx = 240 - 100 =
        // 140.
        if (width < viewWidth)
            dx = (viewWidth - width) / 2 - matrixValues[Matrix.MTRANS_X];
        if (height < viewHeight)
            dy = (viewHeight - height) / 2 - matrixValues[Matrix.MTRANS_Y];
        matrix.postTranslate(dx, dy);
    }

    /**
     * Keeps the picture on screen: a side larger than the view covers it, a smaller side stays
     * inside it.
     */
    public void fixTranslation()
    {
        matrix.getValues(matrixValues);
        float dx = fixOffset(matrixValues[Matrix.MTRANS_X], viewWidth, getScaledWidth(this));
        float dy = fixOffset(matrixValues[Matrix.MTRANS_Y], viewHeight, getScaledHeight(this));
        if (dx != 0.0F || dy != 0.0F)
            matrix.postTranslate(dx, dy);
    }

    public static float fixOffset(float offset, float viewSize, float contentSize)
    {
        float min;
        float max;
        // Example: view 1000 and content 600 give the range 0..400, and offset -50 returns 50;
        // content 1500 gives -500..0, and offset 20 returns -20. An offset inside the range
        // returns 0.
        if (contentSize <= viewSize)
        {
            min = 0.0F;
            max = viewSize - contentSize;
        } else
        {
            min = viewSize - contentSize;
            max = 0.0F;
        }
        if (offset < min)
            return min - offset;
        if (offset > max)
            return max - offset;
        return 0.0F;
    }

    /**
     * Fits the whole picture into the view and centres it, at zoom 1.
     */
    public void fitImage()
    {
        Drawable drawable = getDrawable();
        // Zoom and matrix are reset even when the picture cannot be fitted, so a view with no
        // picture or no size draws it unscaled at the corner.
        scale = 1.0F;
        matrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
        {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            // The smaller ratio makes the whole picture fit; example: view 1080x1920 and picture
            // 2000x1000 give min(0.54, 1.92) = 0.54, a 1080x540 picture placed at y = (1920-540)/2
            // = 690.
            float fit = Math.min(viewWidth / width, viewHeight / height);
            matrix.setScale(fit, fit);
            matrix.postTranslate((viewWidth - width * fit) / 2, (viewHeight - height * fit) / 2);
        }
        setImageMatrix(matrix);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The size is stored before fitImage, which reads these fields.
        viewWidth = width;
        viewHeight = height;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // Each way of setting a picture fits it again, so the zoom of the previous picture is
        // never carried over.
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    public void setImageURI(Uri uri)
    {
        super.setImageURI(uri);
        fitImage();
    }
}
