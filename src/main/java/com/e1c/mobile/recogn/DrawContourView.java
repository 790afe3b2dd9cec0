/*
 * Overlay view that draws two closed outlines over the camera image: a sight contour and the
 * current detected contour. Contours are flat arrays of x,y pairs; scaleContour maps them from
 * video coordinates to this view's size, and onDraw strokes the sight contour first, then the
 * current one on top. The sight paint starts transparent, so only the current contour shows until
 * a sight colour is set.
 */
package com.e1c.mobile.recogn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

@SuppressLint("ViewConstructor")
public class DrawContourView extends View {
    /**
     * Both arrays hold x,y pairs in view pixels; null draws nothing.
     */
    public float[] sightContour, currentContour;
    public final Paint sightPaint, currentPaint;

    public DrawContourView(Context context) {
        super(context);
        sightPaint = createPaint(Color.TRANSPARENT);
        currentPaint = createPaint(Color.RED);
    }

    public void drawContour(Canvas canvas, Paint paint, float[] contour) {
        // Needs at least two points and an even length; otherwise nothing is drawn.
        if (contour != null && 4 <= contour.length && contour.length % 2 == 0) {
            // Starting from the last point closes the polygon. Example: [0,0, 10,0, 10,10] draws
            // (10,10)->(0,0), (0,0)->(10,0), (10,0)->(10,10).
            float lastX = contour[contour.length - 2], lastY = contour[contour.length - 1];
            for (int i = 0; i < contour.length; i += 2) {
                float currentX = contour[i], currentY = contour[i + 1];
                canvas.drawLine(lastX, lastY, currentX, currentY, paint);
                lastX = currentX;
                lastY = currentY;
            }
        }
    }

    public final Paint createPaint(int color) {
        Paint paint;
        paint = new Paint();
        paint.setAntiAlias(true);
        // Stroke width is 2 dp converted to pixels, so outlines look the same on any screen
        // density.
        paint.setStrokeWidth(CaptureActivity.dpToPx(getContext(), 2));
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /**
     * Scales each x and y separately by view size over video size. Example: a 540x960 view and a
     * 1080x1920 video give factors 0.5, so point (200,400) becomes (100,200).
     */
    public float[] scaleContour(float[] contour, int videoWidth, int videoHeight) {
        // Null, too short or odd-length input yields an empty array, which drawContour skips.
        if (contour == null || contour.length < 2 || contour.length % 2 == 1)
            return new float[]{};
        // With an unknown video size the input array itself is returned unscaled.
        if (videoWidth == 0 || videoHeight == 0)
            return contour;

        float koefX = (float) getWidth() / videoWidth, koefY = (float) getHeight() / videoHeight;

        float[] scaledMatches = new float[contour.length];
        for (int i = 0 ; i < contour.length ; i += 2) {
            scaledMatches[i] = contour[i] * koefX;
            scaledMatches[i + 1] = contour[i + 1] * koefY;
        }
        return scaledMatches;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawContour(canvas, sightPaint, sightContour);
        drawContour(canvas, currentPaint, currentContour);
    }

    /**
     * Only changes the paint; the new colour shows on the next draw.
     */
    public void setCurrentBoxColor(int color) {
        currentPaint.setColor(color);
    }

    public void setSightBoxColor(int color) {
        sightPaint.setColor(color);
    }
}
