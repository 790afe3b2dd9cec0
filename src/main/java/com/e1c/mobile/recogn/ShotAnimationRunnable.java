/*
 * Runs one of two UI steps chosen by mode. Mode 0 fades the notification view out. Any other mode
 * refreshes the current gallery item's row and, unless a flying image already exists, turns the
 * last preview JPEG into an ImageView over the preview. That image is rotated for the screen and
 * scaled to the preview's hit rectangle, then shrunk to 5% while moving onto the current item's
 * thumbnail. ShotAnimationListener receives the animation's end.
 */
package com.e1c.mobile.recogn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class ShotAnimationRunnable
    implements Runnable
{
    public final int mode;
    public final CaptureActivity activity;

    public ShotAnimationRunnable(CaptureActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        switch (mode) {
        case 0:
            View overlay = activity.notificationView;
            if (overlay != null)
                overlay.animate().alpha(0.0F).setDuration(activity.shortAnimDuration).setListener(new AnimatorCallbackListener(0, activity));
            return;

        default:
            Gallery adapter = activity.galleryAdapter;
            Gallery.Item item = activity.currentItem;
            adapter.notifyItemChanged(adapter.items.indexOf(item));
            // An existing previewImage stops a second flying image from being created.
            if (activity.previewImage != null)
                return;
            // Until a frame has been encoded there is nothing to animate.
            byte jpeg[] = activity.cameraController.lastFrameJpeg;
            if (jpeg == null)
                return;
            Rect rect = new Rect();
            activity.cameraPreview.getHitRect(rect);
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            bitmapDrawable.setTargetDensity(bitmap.getDensity());
            float f;
            // A frame turned against the preview fits its width to the preview height
            if (rect.width() > rect.height() && bitmap.getWidth() > bitmap.getHeight()
                    || rect.width() < rect.height() && bitmap.getWidth() < bitmap.getHeight())
                f = rect.width();
            else
                f = rect.height();
            // Example: a 1080x1440 preview rectangle with a 1440x1080 frame takes the height
            // branch, so f = 1440 / 1440 = 1 and the frame's width spans the preview's height once
            // turned.
            f /= bitmap.getWidth();
            activity.previewImage = new ImageView(activity.getApplicationContext());
            activity.previewImage.setBackgroundColor(0);
            activity.previewImage.setImageDrawable(bitmapDrawable);
            activity.previewImage.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix matrix = new Matrix();
            int quarterTurns;
            // quarterTurns is (1 − orientation) mod 4: orientation 0 turns 90°, 1 none, 2 270° and
            // 3 180°.
            switch (activity.orientation)
            {
            case 1:
                quarterTurns = 0;
                break;

            case 2:
                quarterTurns = 3;
                break;

            case 3:
                quarterTurns = 2;
                break;

            default:
                quarterTurns = 1;
                break;
            }
            matrix.setRotate(90 * quarterTurns);
            RectF bounds = new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
            // Rotation about the origin moves the image into negative coordinates. Example: 90°
            // maps 1440x1080 bounds to left −1080, top 0, so a shift of 1080·f brings the image
            // back to the origin. The shift is multiplied by f because preScale applies the scale
            // before the rotation.
            if (!matrix.isIdentity())
            {
                RectF rotated = new RectF();
                matrix.mapRect(rotated, bounds);
                matrix.postTranslate(-rotated.left * f, -rotated.top * f);
            }
            // With preScale, each point is scaled first, then rotated, then shifted.
            matrix.preScale(f, f);
            activity.previewImage.setImageMatrix(matrix);
            Rect galleryRect = new Rect();
            activity.pagesView.getHitRect(galleryRect);
            LinearLayoutManager layoutManager = (LinearLayoutManager)activity.pagesView.getLayoutManager();
            int index = activity.galleryAdapter.items.indexOf(activity.currentItem);
            int targetX;
            int targetY;
            // Center of the current item's thumbnail in the gallery strip
            if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
            {
                // Thumbnails are taken as squares with the strip's cross size. Example: height
                // 200, index 3, left 0 and scroll offset 100 give 3·200 + 0 + 100 − 100 = 600.
                int size = galleryRect.height();
                if (layoutManager.getReverseLayout())
                {
                    // When the layout is reversed only the first thumbnail's position is used, measured from the
                    // padded start.
                    targetX = size / 2 + galleryRect.left - activity.pagesView.computeHorizontalScrollOffset() + activity.pagesView.getPaddingLeft();
                } else
                {
                    targetX = index * size + galleryRect.left + size / 2 - activity.pagesView.computeHorizontalScrollOffset();
                }
                targetY = galleryRect.centerY();
            } else
            {
                int size = galleryRect.width();
                if (layoutManager.getReverseLayout())
                {
                    targetY = size / 2 + galleryRect.top - activity.pagesView.computeVerticalScrollOffset() + activity.pagesView.getPaddingTop();
                } else
                {
                    targetY = index * size + galleryRect.top + size / 2 - activity.pagesView.computeVerticalScrollOffset();
                }
                targetX = galleryRect.centerX();
            }
            // The move runs from the preview rectangle's center to the target thumbnail's center.
            float dx = (float)targetX - rect.centerX();
            float dy = (float)targetY - rect.centerY();
            // The image shrinks to 5% about its own center over 500 ms. The move starts 100 ms
            // later and lasts 400 ms, so both end together.
            Animation scaleAnimation = new ScaleAnimation(1.0F, 0.05F, 1.0F, 0.05F, rect.width() / 2.0F, rect.height() / 2.0F);
            scaleAnimation.setDuration(500L);
            // Type 0 is Animation.ABSOLUTE, so dx and dy are pixel offsets.
            Animation moveAnimation = new TranslateAnimation(0, 0.0F, 0, dx, 0, 0.0F, 0, dy);
            moveAnimation.setStartOffset(100L);
            moveAnimation.setDuration(400L);
            AnimationSet animationSet = new AnimationSet(true);
            // AnimationSet(true) makes both animations share this linear interpolator.
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(moveAnimation);
            animationSet.setAnimationListener(new ShotAnimationListener(activity));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.width(), rect.height());
            // Rule 13 with -1 is RelativeLayout.CENTER_IN_PARENT set to true, so the image starts
            // centered in overlayLayout at the preview's size.
            layoutParams.addRule(13, -1);
            activity.overlayLayout.addView(activity.previewImage, layoutParams);
            activity.previewImage.startAnimation(animationSet);
            return;
        }
    }
}
