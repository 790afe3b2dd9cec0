/*
 * Runnable that carries one of four jobs, chosen by kind from the constructor used, in the shared
 * fields target, first, second and payload. For the two image views it starts an OverScroller
 * fling bounded so the image edge cannot pass the view edge. Each run then moves the image matrix
 * by the scroller's step and reposts itself until the scroller finishes. For a foreground service
 * it starts the service with the call the API level allows. For a permission request it passes the
 * result, request code and bundle to the runnable's callback.
 */
package ui.scroll;

import android.app.Notification;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.widget.OverScroller;

import androidx.work.impl.foreground.SystemForegroundService;

import com.e1c.mobile.ZoomablePhotoView;
import com.e1c.mobile.recogn.ContourImageView;
import com.google.android.gms.internal.ads.AdsEventCallback;

import permission.PermissionRequestRunnable;

public final class FlingState implements Runnable {
    public final int kind;

    public final Object target;

    /**
     * The last scroller x for flings, the notification id for the service job, or the result code
     * for the permission job.
     */
    public int first;

    /**
     * The last scroller y, the foreground service type, or the request code, depending on kind.
     */
    public int second;

    /**
     * The OverScroller during a fling, cleared once it finishes, or else the Notification or the
     * argument Bundle.
     */
    public Object payload;

    /**
     * Puts the view into state 4 before the fling. first and second start at the current
     * translation, so the first run moves only by the change.
     */
    public FlingState(ContourImageView iv, Context ctx, int velocityX, int velocityY) {
        this.kind = 2;
        this.target = iv;

        ContourImageView.setState(iv, 4);
        payload = new OverScroller(ctx);

        Matrix m = iv.matrix;
        float[] matrixValues = iv.matrixValues;
        m.getValues(matrixValues);

        int startX = (int) matrixValues[Matrix.MTRANS_X];
        int startY = (int) matrixValues[Matrix.MTRANS_Y];
        int minX, maxX, minY, maxY;

        // When the scaled image is wider than the view, x may range from viewWidth minus the
        // scaled width up to 0; for example, width 800 in a 500 view gives -300 to 0. Otherwise
        // both bounds equal startX and the axis stays still. Y works the same way.
        if (ContourImageView.getScaledWidth(iv) > iv.viewWidth) {
            minX = iv.viewWidth - (int) ContourImageView.getScaledWidth(iv);
            maxX = 0;
        } else {
            maxX = minX = startX;
        }

        if (ContourImageView.getScaledHeight(iv) > iv.viewHeight) {
            minY = iv.viewHeight - (int) ContourImageView.getScaledHeight(iv);
            maxY = 0;
        } else {
            maxY = minY = startY;
        }

        ((OverScroller) payload).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        first = startX;
        second = startY;
    }

    /**
     * Uses the same bounds as the contour view constructor, but sets view state 3.
     */
    public FlingState(ZoomablePhotoView mapView, Context ctx, int velocityX, int velocityY) {
        this.kind = 1;
        this.target = mapView;

        ZoomablePhotoView.setState(mapView, 3);

        OverScroller scroller = new OverScroller(ctx);
        payload = scroller;

        Matrix matrix = mapView.matrix;
        float[] matrixValues = mapView.matrixValues;
        matrix.getValues(matrixValues);

        int startX = (int) matrixValues[Matrix.MTRANS_X];
        int startY = (int) matrixValues[Matrix.MTRANS_Y];

        int minX, maxX, minY, maxY;

        // Eje X
        if (ZoomablePhotoView.getScaledWidth(mapView) > mapView.viewWidth) {
            minX = mapView.viewWidth - (int) ZoomablePhotoView.getScaledWidth(mapView);
            maxX = 0;
        } else {
            // Sin overflow: bloquear scroller en posición actual
            minX = startX;
            maxX = startX;
        }

        // Eje Y
        if (ZoomablePhotoView.getScaledHeight(mapView) > mapView.viewHeight) {
            minY = mapView.viewHeight - (int) ZoomablePhotoView.getScaledHeight(mapView);
            maxY = 0;
        } else {
            // Sin overflow: bloquear scroller en posición actual
            minY = startY;
            maxY = startY;
        }

        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);

        this.first = startX;
        this.second = startY;
    }

    public FlingState(SystemForegroundService service, int notificationId, Notification notification, int foregroundServiceType) {
        this.kind = 0;
        this.target = service;
        this.first = notificationId;
        this.payload = notification;
        this.second = foregroundServiceType;
    }

    public FlingState(PermissionRequestRunnable runnable, int result, int requestCode, Bundle args) {
        this.kind = 3;
        this.target = runnable;

        this.first = result;
        this.second = requestCode;
        this.payload = args;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                int foregroundServiceType;
                Notification notification;
                int id;
                SystemForegroundService service = (SystemForegroundService) this.target;
                id = this.first;
                notification = (Notification) this.payload;
                foregroundServiceType = this.second;

                // API 31 and above, and API 29 to 30, use helpers that pass the service type;
                // older versions start without a type.
                int currentApiVersion = Build.VERSION.SDK_INT;
                if (currentApiVersion >= 31) {
                    ForegroundServiceCompat.startForegroundCompat(service, id, notification, foregroundServiceType);
                } else if (currentApiVersion >= 29) {
                    ForegroundServiceApi29.startForegroundCompat(service, id, notification, foregroundServiceType);
                } else {
                    service.startForeground(id, notification);
                }
                break;
        }

        case 1: {
            ZoomablePhotoView mapView = (ZoomablePhotoView) this.target;
            OverScroller scroller = (OverScroller) this.payload;

            // A finished scroller is dropped and not reposted, which ends the frame loop.
            if (scroller.isFinished()) {
                this.payload = null;
                break;
            }

            if (scroller.computeScrollOffset()) {
                // postTranslate applies only the change since the last frame; for example, a
                // previous x of 10 and a current x of 25 moves by 15.
                mapView.matrix.postTranslate(scroller.getCurrX() - this.first, scroller.getCurrY() - this.second);

                this.first = scroller.getCurrX();
                this.second = scroller.getCurrY();

                // The matrix is corrected and applied, and then the next frame is scheduled on the
                // view.
                mapView.fixTranslation();
                mapView.setImageMatrix(mapView.matrix);
                mapView.postOnAnimation(this);
            }
            break;
        }
        case 2:
        {
            ContourImageView mapView = (ContourImageView) this.target;
            OverScroller scroller = (OverScroller)this.payload;

            if (scroller.isFinished()) {
                payload = null;
                break;
            }

            // Same per-frame step as the zoomable view: translate by the delta, store the new
            // position, fix, apply, repost.
            if (scroller.computeScrollOffset()) {
                mapView.matrix.postTranslate(scroller.getCurrX() - first, scroller.getCurrY() - second);

                first = scroller.getCurrX();
                second = scroller.getCurrY();

                mapView.fixTranslation();
                mapView.setImageMatrix(mapView.matrix);

                mapView.postOnAnimation(this);
            }

        } break;
        // Kind 3 reaches this branch; the callback gets the result, request code and bundle.
        default:
            PermissionRequestRunnable runnable = (PermissionRequestRunnable) this.target;
            AdsEventCallback callback = runnable.callback;
            Bundle args = (Bundle) this.payload;

            callback.onEvent(first, second, args);
            break;
    }
 }
}
