/*
 * Draws two closed outlines over the camera preview: a sight box and a current box. Each box is a
 * flat x, y array that callers assign after scaling it with scalePoints from frame coordinates to
 * this view's size. onDraw paints the sight outline first, so the current one lies on top. Both
 * paints are 2dp strokes; the sight paint starts fully transparent (color 0) and the current one
 * opaque red until the setters change them.
 */
package com.e1c.mobile.recogn;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class BoxOverlayView extends View
{

    public BoxOverlayView(CaptureActivity captureActivity)
    {
        super(captureActivity);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The stroke is 2dp rounded to whole pixels; e.g. density 2.75 gives 5.5, which rounds to
        // 6.
        paint.setStrokeWidth(Math.round(getContext().getResources().getDisplayMetrics().density * 2.0F));
        paint.setColor(0);
        paint.setStyle(Paint.Style.STROKE);
        sightPaint = paint;
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setStrokeWidth(Math.round(getContext().getResources().getDisplayMetrics().density * 2.0F));
        paint1.setColor(0xffff0000);
        paint1.setStyle(Paint.Style.STROKE);
        currentPaint = paint1;
    }

    // Draws a closed polygon from x, y pairs
    public static void drawPolyline(Canvas canvas, Paint paint, float points[])
    {
        // At least two points in whole pairs are needed; null or odd-length arrays draw nothing.
        if (points != null && points.length >= 4 && points.length % 2 == 0)
        {
            // Starting from the last point makes the first segment the closing edge, so n points
            // give n lines.
            float x = points[points.length - 2];
            float y = points[points.length - 1];
            for (int i = 0; i < points.length; i += 2)
            {
                canvas.drawLine(x, y, points[i], points[i + 1], paint);
                x = points[i];
                y = points[i + 1];
            }
        }
    }

    /**
     * Scales x by viewWidth / width and y by viewHeight / height; e.g. a 1440x1080 frame on a
     * 1080x1440 view maps (100, 200) to (75, 266.7). Invalid arrays give an empty array, and a
     * zero frame side returns the input array itself, unscaled.
     */
    public final float[] scalePoints(float points[], int width, int height)
    {
        if (points == null || points.length < 2 || points.length % 2 == 1)
            return new float[0];
        if (width == 0 || height == 0)
            return points;
        float scaleX = (float)getWidth() / width;
        float scaleY = (float)getHeight() / height;
        float scaled[] = new float[points.length];
        for (int i = 0; i < points.length; i += 2)
        {
            scaled[i] = points[i] * scaleX;
            scaled[i + 1] = points[i + 1] * scaleY;
        }
        return scaled;
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        // A null point array draws nothing, so setting a box's array to null hides that box.
        drawPolyline(canvas, sightPaint, sightPoints);
        drawPolyline(canvas, currentPaint, currentPoints);
    }

    public void setCurrentBoxColor(int i)
    {
        currentPaint.setColor(i);
    }

    public void setSightBoxColor(int i)
    {
        sightPaint.setColor(i);
    }

    public final Paint sightPaint;
    public final Paint currentPaint;
    public float sightPoints[];
    public float currentPoints[];
}
