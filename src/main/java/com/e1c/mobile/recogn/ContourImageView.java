/*
 * setContour builds four parallel arrays of equal length, and every later step relies on that
 * length. updateMidpoints refills the midpoint and view arrays in place from the corners, and
 * onDraw calls it before each paint so the overlay follows the current zoom matrix. getContour
 * turns the corners back into flat pairs, so picture coordinates round-trip unchanged. The two
 * selection indices are written by the touch listener and here only decide which handles are drawn
 * filled.
 */
package com.e1c.mobile.recogn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.e1c.mobile.ZoomablePhotoView;

/**
 * Zoomable picture of a page with the document contour drawn over it: a closed polygon with a
 * handle on every corner and on every edge midpoint. The contour is kept in picture coordinates
 * (contour, midpoints) and in view coordinates (viewContour, viewMidpoints); CropTouchListener
 * moves corners and edges and pans, pinch and double tap zoom as in the photo view. State is 0
 * idle, 1 pan, 2 handle drag, 3 pinch, 4 fling, 5 animated zoom. The page review shows a picture
 * without a contour.
 */
public class ContourImageView extends ZoomablePhotoView
{
    /**
     * Corners in picture pixels; null means there is no contour, and then the other three arrays
     * are null too.
     */
    public PointF[] contour;
    public PointF[] midpoints;
    /**
     * Screen positions of the corners, rewritten by updateMidpoints and valid only for the matrix
     * in use when it last ran.
     */
    public PointF[] viewContour;
    public PointF[] viewMidpoints;
    /**
     * Touch radius of a handle in view pixels; corners must stay twice as far apart.
     */
    public final float pointRadius;
    /**
     * Index of the grabbed corner, or -1; onDraw compares it with every index, so -1 matches none.
     */
    public int selectedPoint = -1;
    /**
     * Index of the grabbed edge, whose handle is midpoint i between corners i and i + 1; -1 for
     * none.
     */
    public int selectedEdge = -1;
    public final Paint linePaint;
    public final Paint handlePaint;
    public final Paint handleFillPaint;

    public ContourImageView(Context context)
    {
        super(context, 1);
        setOnTouchListener(new CropTouchListener(this));
        pointRadius = CaptureActivity.dpToPx(context, 20);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(CaptureActivity.dpToPx(context, 2));
        linePaint.setColor(0xFF3F3FFF);
        // Copies the stroke's colour and anti-aliasing, then switches to fill, so a selected
        // handle becomes a solid disc in the line colour.
        handlePaint = new Paint(linePaint);
        handlePaint.setStyle(Paint.Style.FILL);
        handleFillPaint = new Paint();
        handleFillPaint.setAntiAlias(true);
        handleFillPaint.setStyle(Paint.Style.FILL);
        handleFillPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Takes the contour as flat x,y pairs in picture pixels; null or fewer than two points clears
     * it.
     */
    public void setContour(float[] polygon)
    {
        // Four floats are the minimum for two points. An odd length drops the final lone x because
        // count rounds down: 9 floats give 4 corners.
        if (polygon == null || polygon.length < 4)
        {
            contour = midpoints = viewContour = viewMidpoints = null;
        } else
        {
            int count = polygon.length / 2;
            contour = new PointF[count];
            midpoints = new PointF[count];
            viewContour = new PointF[count];
            viewMidpoints = new PointF[count];
            for (int i = 0; i < count; i++)
            {
                contour[i] = new PointF(polygon[2 * i], polygon[2 * i + 1]);
                midpoints[i] = new PointF();
                viewContour[i] = new PointF();
                viewMidpoints[i] = new PointF();
            }
            // Fills midpoints and view positions at once, so the arrays do not sit at their zero
            // defaults until the first draw.
            updateMidpoints();
        }
        // Called in both branches, so clearing the contour also erases the old overlay.
        invalidate();
    }

    /**
     * The contour as flat x,y pairs in picture pixels, or null without a contour.
     */
    public float[] getContour()
    {
        if (contour == null)
            return null;
        float[] polygon = new float[contour.length * 2];
        for (int i = 0; i < contour.length; i++)
        {
            polygon[2 * i] = contour[i].x;
            polygon[2 * i + 1] = contour[i].y;
        }
        return polygon;
    }

    /**
     * Recomputes the edge midpoints from the corners; midpoint i lies between corners i and i + 1.
     * The view positions follow the current matrix.
     */
    public void updateMidpoints()
    {
        if (contour == null)
            return;
        for (int i = 0; i < contour.length; i++)
        {
            PointF a = contour[i];
            // The modulo closes the polygon: with 4 corners, midpoint 3 lies between corner 3 and
            // corner 0.
            PointF b = contour[(i + 1) % contour.length];
            midpoints[i].set((a.x + b.x) / 2, (a.y + b.y) / 2);
            mapImageToView(this, a.x, a.y, viewContour[i]);
            mapImageToView(this, midpoints[i].x, midpoints[i].y, viewMidpoints[i]);
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (contour == null)
            return;
        // The view positions are taken from the matrix as drawn, so zoom and pan move the contour
        // with the picture.
        updateMidpoints();
        int count = viewContour.length;
        for (int i = 0; i < count; i++)
        {
            PointF a = viewContour[i];
            PointF b = viewContour[(i + 1) % count];
            canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
        }
        // Corner handles get half the touch radius and edge handles three quarters of that, so a
        // 20 dp radius gives 10 dp and 7.5 dp discs.
        float radius = pointRadius / 2;
        for (int i = 0; i < count; i++)
        {
            drawHandle(canvas, viewContour[i], radius, i == selectedPoint);
            drawHandle(canvas, viewMidpoints[i], radius * 0.75F, i == selectedEdge);
        }
    }

    public final void drawHandle(Canvas canvas, PointF point, float radius, boolean selected)
    {
        // A grabbed handle is drawn filled with the line colour.
        canvas.drawCircle(point.x, point.y, radius, selected ? handlePaint : handleFillPaint);
        // The outline is drawn after the fill, so it stays visible on top of it.
        canvas.drawCircle(point.x, point.y, radius, linePaint);
    }
}
