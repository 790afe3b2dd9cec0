/*
 * Opens and configures the device camera, streams preview frames as JPEG into the activity's
 * native recognizer, and drives focus and torch. openCamera must run first; startAutoFocus,
 * hasTorch and setTorch do nothing or return false while camera is null. The fields frameBusy,
 * focusing and captureRequested act as shared gates. onPreviewFrame skips frames while frameBusy
 * or captureRequested is set, and startAutoFocus refuses to start while focusing or while a
 * capture is pending. The latest frame's JPEG is kept in lastFrameJpeg for the shot animation.
 */
package com.e1c.mobile.recogn;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import com.e1c.mobile.recogn.PreviewDimensions;

public final class CameraController
    implements Camera.PreviewCallback
{

    public CameraController(CaptureActivity captureActivity)
    {
        activity = captureActivity;
    }

    // Picks the supported preview size within the screen whose aspect ratio is closest to the picture's
    public static Point chooseBestPreviewSize(Camera.Parameters parameters, int width, int height, Point point)
    {
        // Ratios are short side over long side, so orientation does not matter. A size qualifies
        // only if its width fits the screen's long side and its height fits the short side.
        // Example: a 4000x3000 picture gives 0.75; on a 2340x1080 screen, 1920x1080 differs by
        // 0.1875 and 1440x1080 by 0, so 1440x1080 wins. On equal differences the earlier size in
        // the list is kept.
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        if (list != null)
        {
            float ratio;
            if (width > height)
                ratio = (float)height / width;
            else
                ratio = (float)width / height;
            int maxSide = Math.max(point.x, point.y);
            int minSide = Math.min(point.x, point.y);
            float bestDiff = Float.MAX_VALUE;
            for (Camera.Size size : list)
            {
                if (size.width <= maxSide && size.height <= minSide)
                {
                    float sizeRatio;
                    if (size.height > size.width)
                        sizeRatio = (float)size.width / size.height;
                    else
                        sizeRatio = (float)size.height / size.width;
                    float diff = Math.abs(ratio - sizeRatio);
                    if (diff < bestDiff)
                    {
                        best = size;
                        bestDiff = diff;
                    }
                }
            }
        }
        // If there is no supported list, or no size fits the screen, the camera's current preview
        // size is used.
        if (best == null)
            best = parameters.getPreviewSize();
        return new Point(best.width, best.height);
    }

    public static void setContinuousFocus(Camera.Parameters parameters)
    {
        // Prefers continuous-picture focus, falls back to auto, and leaves the mode unchanged if
        // neither is offered.
        List<String> list = parameters.getSupportedFocusModes();
        if (list.contains("continuous-picture"))
            parameters.setFocusMode("continuous-picture");
        else
        if (list.contains("auto"))
            parameters.setFocusMode("auto");
    }

    /**
     * Does nothing if a camera is already open. A failure while configuring releases the camera,
     * so the next open tries again.
     */
    public final void openCamera(int rotation, CameraPreview cameraPreview)
    {
        if (camera == null)
        {
            orientation = rotation;
            camera = Camera.open();
            if (camera != null)
            {
                camera.setErrorCallback(new CameraErrorListener(this));
                try
                {
                    // orientation counts quarter turns of the screen. Example: orientation 1 with
                    // a back camera mounted at 90 gives 360 − 90 + 90 = 360, which % 360 turns
                    // into 0. The front-camera branch subtracts the mounting angle instead and
                    // adds another 360 so the sum stays non-negative before the modulo.
                    int degrees = orientation * 90;
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    int displayOrientation = 0;
                    Camera.getCameraInfo(0, cameraInfo);
                    if (cameraInfo.facing == 0)
                        displayOrientation = 360 - degrees + cameraInfo.orientation;
                    else
                    if (cameraInfo.facing == 1)
                        displayOrientation = 360 - degrees - cameraInfo.orientation + 360;
                    camera.setDisplayOrientation(displayOrientation % 360);
                    Camera.Parameters parameters = camera.getParameters();
                    WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                    Point point = new Point();
                    activity.getWindowManager().getDefaultDisplay().getRealSize(point);
                    List list = parameters.getSupportedPictureSizes();
                    Camera.Size size = null;
                    if (list != null)
                    {
                        Camera.Size pictureSize = parameters.getPictureSize();
                        // The target ratio is the current picture height over width. Dividing by
                        // Math.max(width, 1.0) forces double division and avoids a zero divisor.
                        // Collections.min then picks the size that PictureSizeComparator ranks
                        // first.
                        double d = pictureSize.height / Math.max(pictureSize.width, 1.0);
                        size = (Camera.Size)Collections.min(list, new PictureSizeComparator(d));
                    }
                    if (size == null)
                        size = parameters.getPictureSize();
                    Point point1 = new Point(size.width, size.height);
                    parameters.setPictureSize(point1.x, point1.y);
                    parameters.setJpegQuality(90);
                    // The preview size is chosen to match the picked picture size's aspect ratio
                    // as closely as the screen allows.
                    Point point2 = chooseBestPreviewSize(parameters, point1.x, point1.y, point);
                    float screenWidth = point.x;
                    float screenHeight = point.y;
                    float previewWidth = point2.x;
                    float previewHeight = point2.y;
                    // Match the preview orientation to the screen's
                    if (screenWidth > screenHeight && point2.x < point2.y || screenWidth < screenHeight && point2.x > point2.y)
                    {
                        float swap = previewHeight;
                        previewHeight = previewWidth;
                        previewWidth = swap;
                    }
                    // Fits the preview inside the screen without distortion. Example: a 1440x1080
                    // preview on a 1080x2340 portrait screen is swapped to 1080x1440, the scale is
                    // min(2340/1440, 1080/1080) = 1, and the preview view becomes 1080x1440,
                    // centered.
                    float scale = Math.min(screenHeight / previewHeight, screenWidth / previewWidth);
                    Point point3 = new Point((int)(previewWidth * scale), (int)(previewHeight * scale));
                    FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(point3.x, point3.y);
                    layoutparams.gravity = Gravity.CENTER;
                    cameraPreview.setLayoutParams(layoutparams);
                    parameters.setPreviewSize(point2.x, point2.y);
                    setContinuousFocus(parameters);
                    camera.setParameters(parameters);
                    // The callback is registered before startPreview, so the first frame already
                    // reaches onPreviewFrame.
                    camera.setPreviewCallback(this);
                    camera.startPreview();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    camera.setPreviewCallback(null);
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    public final void startAutoFocus(boolean flag)
    {
        if (camera != null && !focusing && !captureRequested)
        {
            // The flag is stored in captureRequested. While it is set, preview frames are skipped
            // and further focus requests are ignored, until PictureTakenCallback clears it.
            captureRequested = flag;
            // focusing is set before autoFocus, so a second call during the focus sweep returns at
            // once.
            focusing = true;
            Camera.Parameters parameters = camera.getParameters();
            // Switches to single auto focus for the sweep when supported, replacing the continuous
            // mode set by openCamera.
            if (parameters.getSupportedFocusModes().contains("auto"))
            {
                parameters.setFocusMode("auto");
                camera.setParameters(parameters);
            }
            camera.autoFocus(new AutoFocusListener(this));
        }
    }

    public final boolean hasTorch()
    {
        if (camera == null)
            return false;
        List<String> list = camera.getParameters().getSupportedFlashModes();
        // getSupportedFlashModes returns null on cameras without flash, which counts as no torch.
        return list != null && list.contains("torch");
    }

    public final void setTorch(boolean flag)
    {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        try
        {
            String s;
            if (flag)
                s = "torch";
            else
                s = "off";
            // Parameters are written only when the mode changes. Any exception from reading or
            // setting the mode is swallowed, leaving the camera as it was.
            if (s.compareTo(parameters.getFlashMode()) != 0)
            {
                parameters.setFlashMode(s);
                camera.setParameters(parameters);
            }
        }
        catch (Exception exception) { }
    }

    @Override
    public final void onPreviewFrame(byte data[], Camera camera1)
    {
        if (!frameBusy && !captureRequested)
        {
            // frameBusy is raised before the slow encoding and native call, so frames arriving
            // meanwhile are dropped rather than queued.
            frameBusy = true;
            Camera.Size size = camera1.getParameters().getPreviewSize();
            // Format 17 is ImageFormat.NV21, the default preview format; the whole frame is
            // encoded at quality 90.
            YuvImage yuvImage = new YuvImage(data, 17, size.width, size.height, null);
            Rect rect = new Rect(0, 0, size.width, size.height);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(rect, 90, outputStream);
            byte jpeg[] = lastFrameJpeg = outputStream.toByteArray();
            int width = yuvImage.getWidth();
            int height = yuvImage.getHeight();
            // The first frame after enabledFlag is raised consumes the flag and announces the
            // auto-capture state when allowed. It also clears frameBusy, so the next frame is
            // processed as well.
            if (activity.enabledFlag)
            {
                activity.enabledFlag = false;
                if (activity.allowAutoCapture)
                {
                    boolean autoMode = activity.autoCapture;
                    activity.showNotification(autoMode ? -5799 : -1, autoMode ? activity.captureOnText : activity.captureOffText, 2000);
                }
                activity.cameraController.frameBusy = false;
            }
            try
            {
                activity.previewWidth = width;
                activity.previewHeight = height;
                PreviewDimensions previewDimensions;
                // Sides as seen in the current screen rotation
                switch (activity.orientation)
                {
                // For orientations 0 and 2 the frame's height and width are passed in swapped
                // order compared with 1 and 3; any other value passes 0 by 0.
                case 0:
                case 2:
                    previewDimensions = new PreviewDimensions(height, width);
                    break;

                case 1:
                case 3:
                    previewDimensions = new PreviewDimensions(width, height);
                    break;

                default:
                    previewDimensions = new PreviewDimensions(0, 0);
                    break;
                }
                // The JPEG and the rotated sides go to the native recognizer named by
                // nativeHandle. An exception is printed and the frame is dropped.
                CaptureActivity.processPreview(activity.nativeHandle, jpeg, previewDimensions.width, previewDimensions.height);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public final CaptureActivity activity;
    /**
     * Null while the camera is closed; openCamera, startAutoFocus, hasTorch and setTorch check it.
     */
    public Camera camera;
    public boolean frameBusy;
    public boolean focusing;
    public boolean captureRequested;
    /**
     * Screen rotation in quarter turns, as passed to openCamera.
     */
    public int orientation;
    /**
     * Last encoded preview frame, read by ShotAnimationRunnable to build the flying thumbnail.
     */
    public byte lastFrameJpeg[];
}
