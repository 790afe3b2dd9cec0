/*
 * Drives the deprecated android.hardware.Camera API for CaptureActivity. open() chooses picture
 * and preview sizes, sizes the preview SurfaceView to fit the screen, sets display orientation and
 * focus mode, and starts the preview with this object as its frame callback. Each accepted frame
 * reaches onPreviewFrame, is compressed from NV21 to JPEG, kept in lastJpeg and passed with its
 * size to CaptureActivity.processPreview. The flags frameBusy and focusLocked are shared with the
 * activity and decide whether frames are dropped. close() stops the preview, releases the camera
 * and clears the last frame.
 */
package com.e1c.mobile.recogn;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraImplOld implements Camera.PreviewCallback, CaptureActivity.CameraHandler {
    /**
     * Owning activity: it supplies the window for screen size and receives each frame, its
     * dimensions and the first-frame timer start.
     */
    public final CaptureActivity activity;

    /**
     * Null whenever the camera is closed; every method here checks it or runs only after open()
     * has set it.
     */
    public Camera camera;

    /**
     * Stored by open() and used only to compute the display rotation, as 90 times this value.
     */
    public int cameraId;
    /**
     * While true, onPreviewFrame drops incoming frames; it is set as each frame is taken and
     * cleared in the first-frame branch.
     */
    public boolean frameBusy;

    /**
     * Set by startAutoFocus(true); while true, new focus requests are refused and every preview
     * frame is dropped.
     */
    public boolean focusLocked;
    /**
     * True from an autofocus request until the driver calls back, so overlapping autofocus calls
     * are refused.
     */
    public boolean focusing;

    /**
     * JPEG bytes of the most recently processed preview frame; close() clears it.
     */
    public byte[] lastJpeg;

    public CameraImplOld(CaptureActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs one autofocus pass if the camera is open and no pass is running or locked. With lock
     * true the lock is set before focusing starts and stays set whether focusing succeeds or
     * fails, since the callback clears only focusing.
     */
    public void startAutoFocus(boolean lock) {
        if (camera != null && !focusing && !focusLocked) {
            focusLocked = lock;
            focusing = true;

            // Switches to FOCUS_MODE_AUTO when supported; the continuous mode chosen by open()
            // would otherwise stay in effect during autoFocus.
            Camera.Parameters parameters = camera.getParameters();
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }

            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    focusing = false;
                }
            });
        }
    }

    /**
     * Picks the supported preview size whose short-to-long side ratio is closest to that of
     * fitWidth x fitHeight, skipping sizes larger than the screen in landscape terms. Ties keep
     * the earlier size because the test is strict. Example: fit 4000x3000 gives 0.75; on a
     * 1080x2340 screen the limit is 2340x1080, so 1920x1080 scores 0.1875 and 1440x1080 scores 0
     * and wins.
     */
    public final Point getOptimalPreviewSize(Camera.Parameters cameraParams, int fitWidth, int fitHeight, Point screenSize) {
        float aspectForCamera;

        float bestScore = Float.MAX_VALUE;
        Camera.Size bestSize = null;

        // Screen dimensions are normalised to landscape because camera preview sizes are listed
        // with width as the long side.
        int actualScreenWidth = Math.max(screenSize.x, screenSize.y);
        int actualScreenHeight = Math.min(screenSize.x, screenSize.y);

        // Ratio is always short side over long side, so it is at most 1 regardless of orientation.
        if (fitWidth > fitHeight)
            aspectForCamera = (float) fitHeight / fitWidth;
        else
            aspectForCamera = (float) fitWidth / fitHeight;

        List<Camera.Size> sizes = cameraParams.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size supportedPreviewSize : sizes) {
                // Размеры больше экрана не рассматриваем
                if (supportedPreviewSize.width > actualScreenWidth || supportedPreviewSize.height > actualScreenHeight)
                    continue;

                float aspectRatio;
                if (supportedPreviewSize.width > supportedPreviewSize.height)
                    aspectRatio = (float) supportedPreviewSize.height / supportedPreviewSize.width;
                else
                    aspectRatio = (float) supportedPreviewSize.width / supportedPreviewSize.height;

                // Score is the absolute difference between the two ratios; smaller means a closer
                // shape.
                aspectRatio = Math.abs(aspectForCamera - aspectRatio);
                if (aspectRatio < bestScore) {
                    bestScore = aspectRatio;
                    bestSize = supportedPreviewSize;
                }
            }
        }

        // Reached when the list is null or every size exceeds the screen; the preview size already
        // set in cameraParams is returned unchanged.
        if (bestSize == null)
            // Ни один из размеров не подошел - берем текущий размер превью
            bestSize = cameraParams.getPreviewSize();

        int finalWidth = bestSize.width;
        int finalHeight = bestSize.height;
        return new Point(finalWidth, finalHeight);
    }

    /**
     * Reports true only for torch support, not other flash modes, because setTorch switches
     * between torch and off.
     */
    public boolean hasFlash() {
        if (camera == null)
            return false;
        List<String> flashModes = camera.getParameters().getSupportedFlashModes();
        return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Writes parameters only when the requested mode differs from the current one. Any exception,
     * including one from reading or comparing the current mode or from setParameters, is swallowed
     * and leaves the torch unchanged.
     */
    public void setTorch (boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String flashMode = (on) ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;

            try {
                if (flashMode.compareTo(parameters.getFlashMode()) != 0) {
                    parameters.setFlashMode(flashMode);
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * SurfaceView that receives the camera preview; it attaches the camera once its surface
     * exists.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        public CameraPreview(CaptureActivity context) {
            super(context);

            SurfaceHolder holder = getHolder();
            holder.addCallback(this);
            // Push-buffer surface type requested by older Android releases for camera preview.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Needs camera set by open(); if it is still null, the exception is caught and
                // only printed, and no preview appears on this surface.
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /**
     * Opens and configures the camera, returning at once if one is already open. Any exception
     * during configuration is printed and close() releases the camera, so a failed open leaves
     * camera null.
     */
    public void open(int id, SurfaceView previewSurface) {
        if (camera != null)
            return;

        cameraId = id;
        // Camera.open() opens the default camera; id is only recorded in cameraId.
        camera = Camera.open();

        if (camera != null) {
            // Empty error callback: camera errors are received and ignored.
            camera.setErrorCallback(new android.hardware.Camera.ErrorCallback() {
                public void onError(int error, android.hardware.Camera camera) {
                }
            });

            try {
                // Поворот превью с учетом поворота экрана и ориентации камеры
                int angle = 90 * cameraId;
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(0, info);
                int result;
                // Front cameras are mirrored, so their rotation is subtracted from 360; facing
                // values other than front and back get 0. Example: a back camera with orientation
                // 90 and cameraId 0 gives (90 - 0 + 360) % 360 = 90; a front camera with
                // orientation 270 gives (360 - 0 - 270 + 360) % 360 = 90.
                if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (360 - angle - info.orientation + 360) % 360;
                } else if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                    result = (info.orientation - angle + 360) % 360;
                } else {
                    result = 0;
                }

                camera.setDisplayOrientation(result);

                Camera.Parameters cameraParams = camera.getParameters();

                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point screenResolution = new Point();

                // Real size includes system bars, so the fit below uses the full physical display.
                display.getRealSize(screenResolution);

                final Camera.Size largestPictureSize;
                List<Camera.Size> sizes = cameraParams.getSupportedPictureSizes();
                if (sizes != null) {
                    Camera.Size sz = cameraParams.getPictureSize();
                    final double targetRatio = sz.height / Math.max(sz.width, 1.0);
                    // Chooses the supported picture size whose height/width ratio is closest to
                    // the current picture size, comparing squared relative deviation; pixel count
                    // is not compared. Example: current 4000x3000 gives 0.75, so 3264x2448 scores
                    // 0 while 1920x1080 scores (1 - 0.5625/0.75)^2 = 0.0625.
                    largestPictureSize = Collections.min(sizes, new Comparator<Camera.Size>() {
                        @Override
                        public int compare(final Camera.Size lhs, final Camera.Size rhs) {
                            double ratio;
                            double leftRatioDelta;
                            double rightRatioDelta;

                            // Math.max with 1 keeps a zero width from dividing by zero.
                            ratio = (double ) lhs.height / (double ) Math.max(lhs.width, 1);
                            leftRatioDelta = Math.abs(1.0f - ratio / targetRatio);
                            ratio = (double ) rhs.height / (double ) Math.max(rhs.width, 1);
                            rightRatioDelta = Math.abs(1.0f - ratio / targetRatio);

                            return Double.compare(leftRatioDelta * leftRatioDelta, rightRatioDelta * rightRatioDelta);
                        }
                    });
                } else {
                    largestPictureSize = cameraParams.getPictureSize();
                }
                Point screenPictureResolution = new Point();
                screenPictureResolution.set(largestPictureSize.width, largestPictureSize.height);
                cameraParams.setPictureSize(screenPictureResolution.x, screenPictureResolution.y);
                cameraParams.setJpegQuality(90);

                // The preview size is matched to the chosen picture shape so the preview shows the
                // same framing that capture uses.
                Point previewResolution = getOptimalPreviewSize(cameraParams, screenPictureResolution.x, screenPictureResolution.y, screenResolution);

                // Вписываем превью в экран с сохранением пропорций,
                // ориентируя его так же, как экран
                float fx = screenResolution.x;
                float fy = screenResolution.y;
                float fpx = previewResolution.x;
                float fpy = previewResolution.y;
                // Swaps preview width and height when its orientation differs from the screen's.
                // Example: screen 1080x2340 (portrait) with preview 1440x1080 becomes 1080x1440.
                if (((fx > fy) && (fpx < fpy)) || ((fx < fy) && (fpx > fpy))) {
                    float t;
                    t = fpx;
                    fpx = fpy;
                    fpy = t;
                }

                // Uniform scale that fits the preview inside the screen; continuing the example,
                // min(1080/1080, 2340/1440) = 1 gives a 1080x1440 view.
                float coeff = Math.min(fx/fpx, fy/fpy);
                Point r = new Point();
                r.x = (int)(fpx * coeff);
                r.y = (int)(fpy * coeff);

                // Assumes previewSurface sits in a FrameLayout; the view is centred, leaving bars
                // on the unused sides.
                android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(r.x, r.y);
                lp.gravity= Gravity.CENTER;
                previewSurface.setLayoutParams(lp);

                cameraParams.setPreviewSize(previewResolution.x, previewResolution.y);
                setContinuousFocus(cameraParams);

                // Sizes, JPEG quality and focus mode all take effect only in this single
                // setParameters call.
                camera.setParameters(cameraParams);

                // Routes every preview frame to onPreviewFrame; the callback is set before the
                // preview starts so no frame is missed.
                camera.setPreviewCallback(this);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                close();
            }
        }
    }

    /**
     * Can be called repeatedly or with no open camera; the callback is detached before stopping so
     * no frame arrives during release.
     */
    public void close() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        camera = null;
        lastJpeg = null;
    }

    /**
     * Only changes the given parameters object; the caller must pass it to setParameters, as
     * open() does.
     */
    public final void setContinuousFocus(Camera.Parameters parameters) {
        // Предпочитаем непрерывный фокус, иначе обычный автофокус
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Runs for each preview frame; drops it while a frame is in progress or focus is locked.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        if (frameBusy || focusLocked)
            return;

        // Set before the slow JPEG work so frames arriving meanwhile are skipped.
        frameBusy = true;

        // Конвертируем камерный формат NV21 в jpg
        Camera.Parameters cameraParams = camera.getParameters();
        Camera.Size size = cameraParams.getPreviewSize();
        // Frame size comes from the current camera parameters, which open() set to the preview
        // size the camera is delivering.
        YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
        Rect rect = new Rect(0, 0, size.width, size.height);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Whole frame at JPEG quality 90; the result also stays in lastJpeg for later reading.
        yuvimage.compressToJpeg(rect, 90, baos);
        byte[] jpeg = lastJpeg = baos.toByteArray();

        int width = yuvimage.getWidth();
        int height = yuvimage.getHeight();
        // После первого кадра запускаем таймер и снова принимаем кадры
        if (activity.firstFrame) {
            // Only the first frame starts the activity's 2000 ms timer and reopens frame intake;
            // the cast requires activity.cameraImpl to be this class.
            activity.firstFrame = false;
            activity.startTimer(2000);
            ((CameraImplOld) activity.cameraImpl).frameBusy = false;
        }
        try {
            activity.frameWidth = width;
            activity.frameHeight = height;
            // The activity maps width and height through its current orientation, and the mapped
            // size goes to native processing together with the JPEG.
            CaptureActivity.FrameSize frameSize = activity.getFrameSize(activity.orientation, width, height);
            CaptureActivity.processPreview(activity.nativeHandle, jpeg, frameSize.width, frameSize.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
