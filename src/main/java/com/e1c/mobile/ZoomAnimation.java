/*
 * Animates a zoom on either a ZoomablePhotoView or a ContourImageView; the constructor used
 * decides which, and stores the choice in mode. Each run computes eased progress over 500 ms from
 * the start time and sets the scale to the interpolated value. It then shifts the image so the
 * focus point lands on a position computed from its start and the view centre, and posts itself
 * again for the next frame. When progress reaches 1 it resets the view's state to 0. The
 * constructors put the view into its animation state and record the focus in image coordinates.
 */
package com.e1c.mobile;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.e1c.mobile.recogn.ContourImageView;

import util.StringUtils;

public final class ZoomAnimation
    implements Runnable
{

    /**
     * f is the target scale, f1 and f2 are the focus in view coordinates, and flag is passed to
     * scaleBy on every frame. The focus is stored in image coordinates so it stays on the same
     * image point while scaling; startPoint records where it appears in the view at the start.
     */
    public ZoomAnimation(ZoomablePhotoView zoomableimageview, float f, float f1, float f2, boolean flag)
    {
        mode = 0;
        target = zoomableimageview;
        interpolator = new AccelerateDecelerateInterpolator();
        startPoint = new PointF();
        scratchPoint = new PointF();
        ZoomablePhotoView.setState(zoomableimageview, 4);
        startTime = System.currentTimeMillis();
        startScale = zoomableimageview.scale;
        endScale = f;
        notify = flag;
        zoomableimageview.mapViewToImage(f1, f2, false, scratchPoint);
        focusX = scratchPoint.x;
        focusY = scratchPoint.y;
        ZoomablePhotoView.mapImageToView(zoomableimageview, focusX, focusY, startPoint);
        viewCenter = new PointF((float)zoomableimageview.viewWidth / 2.0F, (float)zoomableimageview.viewHeight / 2.0F);
    }

    /**
     * Same setup for a ContourImageView, with mode 1 and that view's own animation state value.
     */
    public ZoomAnimation(ContourImageView controuredimageview, float f, float f1, float f2, boolean flag)
    {
        mode = 1;
        target = controuredimageview;
        interpolator = new AccelerateDecelerateInterpolator();
        startPoint = new PointF();
        scratchPoint = new PointF();
        ContourImageView.setState(controuredimageview, 5);
        startTime = System.currentTimeMillis();
        startScale = controuredimageview.scale;
        endScale = f;
        notify = flag;
        controuredimageview.mapViewToImage(f1, f2, false, scratchPoint);
        focusX = scratchPoint.x;
        focusY = scratchPoint.y;
        ContourImageView.mapImageToView(controuredimageview, focusX, focusY, startPoint);
        viewCenter = new PointF((float)controuredimageview.viewWidth / 2.0F, (float)controuredimageview.viewHeight / 2.0F);
    }

    @Override
    public final void run()
    {
        // Scales around the focus point while moving it towards the view center
        switch(mode)
        {
        // Any mode other than 0 is treated as a ContourImageView.
        default:
            // Progress comes from elapsed time, not from a frame count, so dropped frames do not
            // lengthen the animation; it is capped at 1. Example: 250 ms in gives 0.5, which the
            // accelerate-decelerate curve maps to 0.5.
            float progress = Math.min(1.0F, (float)(System.currentTimeMillis() - startTime) / 500F);
            float t = interpolator.getInterpolation(progress);
            // The scale is interpolated as an absolute value and applied as a ratio to the current
            // scale. Start 1, end 3 and t 0.5 give 2; if the view is at 1.5, scaleBy receives 2 /
            // 1.5, about 1.33.
            double d = (endScale - startScale) * (double)t + startScale;
            ContourImageView controuredimageview = (ContourImageView)target;
            double d1 = controuredimageview.scale;
            controuredimageview.scaleBy(d / d1, focusX, focusY, notify);
            float startX = startPoint.x;
            float x = StringUtils.lerp(viewCenter.x, startX, t, startX);
            float startY = startPoint.y;
            float y = StringUtils.lerp(viewCenter.y, startY, t, startY);
            // scratchPoint is reused on each frame to hold the focus's current view position;
            // translating by the difference moves the focus onto the computed target position.
            PointF point = scratchPoint;
            ContourImageView.mapImageToView(controuredimageview, focusX, focusY, point);
            Matrix matrix1 = controuredimageview.matrix;
            matrix1.postTranslate(x - point.x, y - point.y);
            controuredimageview.fixTranslation();
            controuredimageview.setImageMatrix(matrix1);
            // Posting again on the next animation frame continues the loop; once t reaches 1 the
            // view leaves the animation state.
            if (t < 1.0F)
            {
                controuredimageview.postOnAnimation(this);
                return;
            } else
            {
                ContourImageView.setState(controuredimageview, 0);
                return;
            }

        case 0:
            // Same steps as the other branch, applied to a ZoomablePhotoView.
            float photoProgress = Math.min(1.0F, (float)(System.currentTimeMillis() - startTime) / 500F);
            float photoT = interpolator.getInterpolation(photoProgress);
            double d2 = (endScale - startScale) * (double)photoT + startScale;
            ZoomablePhotoView zoomableimageview = (ZoomablePhotoView)target;
            double d3 = zoomableimageview.scale;
            zoomableimageview.scaleBy(d2 / d3, focusX, focusY, notify);
            float photoStartX = startPoint.x;
            float photoX = StringUtils.lerp(viewCenter.x, photoStartX, photoT, photoStartX);
            float photoStartY = startPoint.y;
            float photoY = StringUtils.lerp(viewCenter.y, photoStartY, photoT, photoStartY);
            PointF pointf = scratchPoint;
            ZoomablePhotoView.mapImageToView(zoomableimageview, focusX, focusY, pointf);
            Matrix matrix = zoomableimageview.matrix;
            matrix.postTranslate(photoX - pointf.x, photoY - pointf.y);
            zoomableimageview.fixTranslation();
            zoomableimageview.setImageMatrix(matrix);
            if (photoT < 1.0F)
            {
                zoomableimageview.postOnAnimation(this);
                return;
            } else
            {
                ZoomablePhotoView.setState(zoomableimageview, 0);
                return;
            }
        }
    }

    /**
     * 0 for ZoomablePhotoView and 1 for ContourImageView; run casts target according to this
     * value.
     */
    public final int mode;

    public final long startTime;

    public final double startScale;

    public final double endScale;
    public final float focusX;
    public final float focusY;
    public final boolean notify;
    public final ImageView target;
    public final AccelerateDecelerateInterpolator interpolator;
    public final PointF startPoint;
    public final PointF viewCenter;
    public final PointF scratchPoint;
}
