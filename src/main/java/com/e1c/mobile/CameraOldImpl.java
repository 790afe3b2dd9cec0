/*
 * Drives the legacy android.hardware.Camera API for the capture screen. setupPreview stores the
 * options, mapping the flash index to a mode string, capping JPEG quality on API 26–28 and mapping
 * the facing through getCameraId. onResume then opens the camera through openCamera, which applies
 * picture size, flash and focus, inserts a CameraOldPreview into the container and posts
 * BackgroundTask(4) when previewReady turns on. release undoes each of these steps and posts the
 * same task when previewReady turns off. A still goes through startRecording, then autoFocus,
 * onAutoFocus, takePicture and onPictureTaken, which posts an ImageDeliveryTask to the UI thread.
 * processImage writes either the raw JPEG bytes or a transformed bitmap to a cache file.
 */
package com.e1c.mobile;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"deprecation", "UnusedReturnValue", "SpellCheckingInspection"})
public class CameraOldImpl implements CameraControl, Camera.AutoFocusCallback, Camera.PictureCallback {
    //parameters
    public CaptureActivity activity;
    // View that receives the preview surface; createPreview inserts it and release removes it.
    public FrameLayout container;
    public int captureMode;
    public int jpegQuality;
    public int targetWidth;
    public int targetHeight;
    public boolean rotateImage;
    public String flashMode;
    public int cameraFacing;
    public String watermarkText;
    public boolean saveRaw;
    //state
    public boolean previewReady;
    //references
    public Camera camera;
    public AutoFocusHelper focusTask;
    public CameraOldPreview preview;

    // 0 maps to the back constant and 1 to the front constant. Any other value picks whichever
    // camera the device declares, back first, and returns -1 when it has neither. The results are
    // passed straight to Camera.open as camera ids.
    public static int getCameraId(int cameraFacing) {
        switch (cameraFacing) {
            case 0:
                return Camera.CameraInfo.CAMERA_FACING_BACK;
            case 1:
                return Camera.CameraInfo.CAMERA_FACING_FRONT;
            default:
                PackageManager pm = App.sActivity.getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
                    return Camera.CameraInfo.CAMERA_FACING_BACK;
                else if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
                    return Camera.CameraInfo.CAMERA_FACING_FRONT;
                else
                    return -1;
        }
    }
    // Allocates a bitmap the size of the source bounds mapped through mat. Each OutOfMemoryError
    // scales mat by 0.75 and retries; the third failure returns null. Example: 4000x3000 rotated
    // 90 degrees needs 3000x4000, and after one failure 2250x3000. mat is modified in place, and
    // wm must be non-null.
    public static Bitmap transformBitmap(Bitmap src, Matrix mat, boolean bw, String wm) {
        int w = src.getWidth();
        int h = src.getHeight();
        RectF bounds = new RectF(0,0, w, h);
        Bitmap bmp = null;
        RectF internal = null;
        Paint paint = null;
        int oom = 0;
        do {
            if (mat != null) {
                internal = new RectF();
                mat.mapRect(internal, bounds);
                w = Math.round(internal.width());
                h = Math.round(internal.height());
            }
            try {
                Bitmap.Config cfg = bw ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
                bmp = Bitmap.createBitmap(w, h, cfg);
            } catch(OutOfMemoryError e) {
                if (++oom > 2) //return null image on third failure
                    return null;
                App.NativeOnLowMemory();
                System.gc();
                // If the caller passed no matrix, one is created here so the smaller size is also
                // applied when drawing.
                if (mat == null)
                    mat = new Matrix();
                mat.postScale(0.75f, 0.75f);
            }
        } while (bmp == null);
        bmp.setDensity(src.getDensity());
        Canvas cnv = new Canvas(bmp);
        // Greyscale mode uses the 16-bit RGB_565 config and a zero-saturation colour filter.
        if (bw) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0.0f);
            paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
        }
        if (internal != null) {
            // Shifts the mapped content back to the origin, since a rotation can map the bounds to
            // negative coordinates.
            cnv.translate(-internal.left, -internal.top);
            cnv.concat(mat);
        }
        cnv.drawBitmap(src, 0, 0, paint);
        if (!wm.isEmpty()) {
            TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.YELLOW);
            p.setShadowLayer(1, 1, 1, Color.argb(1, 0xFF, 0x8C, 0x00));
            // Text size and inset grow with the shorter side relative to 288 pixels. Example: a
            // 1080x1920 bitmap gives density 3.75, a text size of 45 and an inset of 30.
            float density = Math.min(w, h) / 288.0f;
            p.setTextSize((int)(12.f * density + 0.5f));
            int inset = (int)(8.f * density + 0.5f);
            int avail = cnv.getWidth() - inset * 2;
            // ALIGN_OPPOSITE sets the text against the far edge of the box, and the box is placed
            // at the bottom-right inset.
            StaticLayout wmText = new StaticLayout(wm, p, avail, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
            float top = h - wmText.getHeight() - inset;
            float left = w - avail - inset;
            // Resets the canvas transform so the watermark is drawn upright, unaffected by the
            // image rotation.
            cnv.setMatrix(null);
            cnv.translate(left, top);
            wmText.draw(cnv);
        }
        // Detaches the canvas from the finished bitmap.
        cnv.setBitmap(null);
        return bmp;
    }

    @Keep
    public CameraOldImpl() {
    }

    // Returns the picture sizes as [count, w0, h0, w1, h1, ...]; for example, two sizes give an
    // array of length 5. It returns null when no camera opens or no sizes are reported, and every
    // exception is swallowed. The camera is opened only long enough to read its parameters.
    @Keep
    public static int[] getSupportedCameraResolutions(int cameraID) {
        int[] res = null;
        Camera camera = null;
        int cameraId = getCameraId(cameraID);
        try {
            try {
                camera = Camera.open(cameraId);
            } catch (Exception e) { //fall back to the back camera - it also could throw
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && App.sActivity.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                List<Camera.Size> pictSizes = params.getSupportedPictureSizes();
                if (pictSizes != null) {
                    int size = pictSizes.size();
                    res = new int[size * 2 + 1];
                    res[0] = size;
                    for (int ndx = 0; ndx < size; ++ndx) {
                        int nsq = ndx * 2;
                        res[nsq + 1] = pictSizes.get(ndx).width;
                        res[nsq + 2] = pictSizes.get(ndx).height;
                    }
                }
                camera.release();
            }
        } catch (Exception ignored) {
        }
        return res;
    }

    // True only when a front camera is declared and more than one camera exists.
    @Keep
    public static boolean hasSeveralCameras() {
        return isSpecificDeviceCameraSupported(1) && Camera.getNumberOfCameras() > 1;
    }

    // An id that getCameraId maps to -1 or any other value falls through to false.
    @Keep
    public static boolean isSpecificDeviceCameraSupported(int cameraId) {
        switch (getCameraId(cameraId)) {
            case Camera.CameraInfo.CAMERA_FACING_BACK: //back camera
                return App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
            case Camera.CameraInfo.CAMERA_FACING_FRONT: //front camera
                return App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        }
        return false;
    }

    // Ignores rec and starts activity.recorder. It sets the recording flag, rearms the shutter
    // button and restarts the elapsed timer from the current boot clock.
    @Override
    public final void configureRecorder(MediaRecorder rec) {
        activity.recording = true;
        activity.recorder.start();
        activity.shutterButton.setOnClickListener(activity);
        activity.timer.setBase(SystemClock.elapsedRealtime());
        activity.timer.start();
    }

    @Override
    public final boolean isReady() {
        return previewReady;
    }

    // When jpeg is non-null, the bytes are written unchanged; otherwise the bitmap goes through
    // transformBitmap with rotateImage as its greyscale flag. It returns the file path, or null
    // after finishing the activity with a failure or cancellation. The stream is closed on every
    // path.
    @Override
    public final String processImage(Bitmap ready, ImageTransform tr, byte[] jpeg) {
        File pictFile = Utils.createCacheFile(CaptureActivity.PHOTO_SUBDIR, ".jpg");
        if (pictFile != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pictFile);
                if (jpeg != null) { //save raw output
                    fos.write(jpeg);
                    fos.flush();
                } else { //save transformed bitmap
                    ready = transformBitmap(ready, tr.matrix, rotateImage, watermarkText);
                    if (ready != null) {
                        if (ready.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fos))
                            fos.flush();
                        else {
                            activity.finishWithFailure("Bitmap to JPEG compressing error.");
                            return null;
                        }
                    } else {
                        activity.finishCancelled();
                        return null;
                    }
                }
                return pictFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                activity.finishWithFailure(Utils.stackTraceToString(e));
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    // Hands the camera to MediaRecorder: autofocus and preview stop, then the camera is unlocked,
    // which must happen before setCamera. The sources are set before setProfile, as MediaRecorder
    // requires. jpegQuality 0 selects the high profile, and any other value selects the low one.
    @Override
    public final void releaseRecorder(MediaRecorder rec) {
        if (focusTask != null) {
            focusTask.cancelAutoFocus();
            focusTask = null;
        }
        camera.stopPreview();
        camera.unlock();
        rec.setCamera(camera);
        rec.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        rec.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        CamcorderProfile profile;
        if (jpegQuality == 0) { //return full-quality video
            if (cameraFacing == 0)
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            else
                profile = CamcorderProfile.get(1, CamcorderProfile.QUALITY_HIGH);
        } else {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            // When the default camera has no low profile, camera 0's profile is used with an
            // MPEG-4 container at 15 frames per second.
            if (profile == null) {
                profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_LOW);
                profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                profile.videoFrameRate = 15;
            }
        }
        rec.setProfile(profile);
        rec.setOrientationHint(CaptureActivity.computeDisplayRotation(cameraFacing == 0));
        rec.setPreviewDisplay(preview.getHolder().getSurface());
    }

    // The focus result is ignored, so the picture is taken even when focusing fails. A
    // RuntimeException from takePicture ends the activity with the stack trace.
    @Override
    public final void onAutoFocus(boolean success, Camera focusedCamera) {
        try {
            camera.takePicture(null, null, this);
        } catch (RuntimeException e) {
            e.printStackTrace();
            activity.finishWithError(Utils.stackTraceToString(e));
        }
    }

    @Override
    public final void onPause() {
        release();
    }

    // Stops focusing and preview first. The JPEG is decoded with one retry after a low-memory
    // notice and GC; a second OutOfMemoryError cancels the capture.
    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        Bitmap thumbnail;
        camera.cancelAutoFocus();
        camera.stopPreview();
        if (activity == null)
            return;
        try {
            thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (OutOfMemoryError e) {
            App.NativeOnLowMemory();
            System.gc();
            try {
                thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (OutOfMemoryError e1) {
                activity.finishCancelled();
                return;
            }
        }
        ImageTransform tr = new ImageTransform();
        // When saveRaw is set, the matrix mirrors horizontally for a front camera, or for a device
        // with only a front camera, and then applies the display rotation. A matrix that comes out
        // as the identity is dropped.
        if (saveRaw) {
            tr.matrix = new Matrix();
            if (cameraFacing == 1 || (!isSpecificDeviceCameraSupported(0) && isSpecificDeviceCameraSupported(1))) {
                Matrix m = new Matrix();
                m.setValues(new float[] { -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f });
                tr.matrix.postConcat(m);
                tr.mirrored = true;
            }
            tr.matrix.postRotate(tr.rotation = CaptureActivity.computeDisplayRotation(cameraFacing == 0));
            if (tr.matrix.isIdentity()) {
                tr.matrix = null;
            }
        }
        // Any pending transform or watermark discards the raw bytes, which sends processImage down
        // the bitmap path.
        if (tr.matrix != null || (rotateImage || !watermarkText.isEmpty())) {
            System.gc();
            data = null;
        }
        // Clearing cameraActive before posting lets a frame be delivered only once while the flag
        // is set.
        if (activity.cameraActive) {
            activity.cameraActive = false;
            activity.runOnUiThread(new ImageDeliveryTask(activity, thumbnail, tr, data));
        }
    }

    // Builds the SurfaceView preview bound to the current camera. When a picture size is known, it
    // picks the preview size for it and stores the short-over-long ratio, for example 0.75 for
    // 4000x3000. The view is added at index 0 and centred, so it sits beneath the container's
    // other children.
    public final void createPreview(Camera.Size cameraSize) {
        CameraOldPreview view = new CameraOldPreview(activity);
        view.viewSize = new Point();
        view.camera = camera;
        SurfaceHolder holder = view.getHolder();
        holder.addCallback(view);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (cameraSize != null) {
            view.previewSize = view.chooseOptimalSize(camera.getParameters().getSupportedPreviewSizes(),
                    cameraSize.width, cameraSize.height);
            int width = cameraSize.width;
            int height = cameraSize.height;
            view.aspectRatio = width > height ? (float)height / width : (float)width / height;
        }
        preview = view;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        container.addView(preview, 0, lp);
    }

    // Returns an exact target match if one exists. Otherwise takes the nearest width among sizes
    // whose width/height is within 0.1 of the target width/height, and falls back to the nearest
    // width overall.
    public final Camera.Size chooseBestSize(List<Camera.Size> allSizes) {
        // Ratios compare width over height without swapping orientation, so targets must use the
        // camera's landscape order. Example: a 1920x1080 target with sizes 2048x1152 and 1600x1200
        // picks 2048x1152, since 1600x1200 differs in ratio by about 0.44.
        if (allSizes == null)
            return null;
        Camera.Size bestSize = null;
        double bestDiff = Double.MAX_VALUE;
        double reqRatio = (double)targetWidth / (double)targetHeight;
        for (Camera.Size size : allSizes) {
            if (size.width == targetWidth && size.height == targetHeight)
                return size;
            double curRatio = (double)size.width / size.height;
            if (Math.abs(curRatio - reqRatio) <= 0.1) {
                if (Math.abs(size.width - targetWidth) < bestDiff) {
                    bestDiff = Math.abs(size.width - targetWidth);
                    bestSize = size;
                }
            }
        }
        if (bestSize == null) { //just choose the nearest resolution
            bestDiff = Double.MAX_VALUE;
            for (Camera.Size size : allSizes) {
                if (Math.abs(size.width - targetWidth) < bestDiff) {
                    bestDiff = Math.abs(size.width - targetWidth);
                    bestSize = size;
                }
            }
        }
        return bestSize;
    }

    // Opens the camera with cameraId and falls back to the back camera when opening the front one
    // throws. It fixes portrait display orientation and, in capture mode 0 only, sets the JPEG
    // quality, flash and picture size. It prefers continuous-picture focus, then auto focus. Any
    // failure ends the activity with an error.
    public final void openCamera(int cameraId) { //initialize camera driver
        camera = null;
        try {
            if (Camera.getNumberOfCameras() > 0) {
                try {
                    camera = Camera.open(cameraId);
                } catch (Exception e) { //try fallback if there is no camera with desired id
                    if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && App.sActivity.getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
                        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                }
                if (camera != null) {
                    cameraFacing = cameraId;
                    camera.setDisplayOrientation(90);
                    Camera.Parameters params = camera.getParameters();
                    List<String> ffmodes = params.getSupportedFocusModes();
                    Camera.Size pictSize = null;
                    if (captureMode == 0) {
                        List<Camera.Size> pictSizes = params.getSupportedPictureSizes();
                        List<String> fmodes = params.getSupportedFlashModes();
                        params.setJpegQuality(jpegQuality);
                        if (fmodes != null && fmodes.contains(flashMode))
                            params.setFlashMode(flashMode);
                        // A zero target picks the largest size by AreaComparator(1).
                        if (targetWidth == 0 || targetHeight == 0) //just choose the maximum available resolution - and optimize later
                            pictSize = (Camera.Size) Collections.max(pictSizes, new AreaComparator(1));
                        else //seek for more appropriate size
                            pictSize = chooseBestSize(pictSizes);
                        params.setPictureSize(pictSize.width, pictSize.height);
                    }
                    if (ffmodes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    else if (ffmodes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(params);
                    focusTask = new AutoFocusHelper(camera);
                    createPreview(pictSize);
                    // BackgroundTask(4) is posted only on the transition to ready, matching the
                    // post in release.
                    if (!previewReady) {
                        previewReady = true;
                        activity.runOnUiThread(new BackgroundTask(4, this));
                    }
                    return;
                }
            }
            //can't init camera
            activity.finishWithError("Camera opening error.");
        } catch (Exception e) {
            e.printStackTrace();
            activity.finishWithError(Utils.stackTraceToString(e));
        }
    }

    // Each step checks its own state, so repeated calls do nothing further. The camera is stopped
    // before it is released, and the view is removed last.
    @Override
    public final void release() {
        if (previewReady) {
            previewReady = false;
            activity.runOnUiThread(new BackgroundTask(4, this));
        }
        if (focusTask != null) {
            focusTask.cancelAutoFocus();
            focusTask = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (container != null && preview != null) {
            container.removeView(preview);
            preview = null;
        }
    }

    // Reopens only after release has cleared the camera, reusing the stored facing.
    @Override
    public final void onResume() {
        if (camera == null)
            openCamera(cameraFacing);
    }

    // Must run before onResume, because openCamera reads activity, container and these options.
    // Flash index 0 maps to off, 1 to on and any other value to auto.
    @Override public final void setupPreview(CaptureActivity aActivity, FrameLayout aContainer, int aCameraFacing,
            int aCaptureMode, int aJpegQuality, int aTargetWidth, int aTargetHeight, boolean aRotateImage, int aFlashMode,
            String aWatermarkText, boolean saveRaw) {
        activity = aActivity;
        container = aContainer;
        captureMode = aCaptureMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
            jpegQuality = Math.min(aJpegQuality, 95);
        else
            jpegQuality = aJpegQuality;
        targetWidth = aTargetWidth;
        targetHeight = aTargetHeight;
        rotateImage = aRotateImage;
        switch (aFlashMode) {
            case 0: flashMode = Camera.Parameters.FLASH_MODE_OFF; break;
            case 1: flashMode = Camera.Parameters.FLASH_MODE_ON; break;
            default: flashMode = Camera.Parameters.FLASH_MODE_AUTO;
        }
        watermarkText = aWatermarkText;
        this.saveRaw = saveRaw;
        cameraFacing = getCameraId(aCameraFacing);
    }

    // Returns true when the open camera supports more than one flash mode; with no camera open, it
    // returns false.
    @Override public final boolean isRecording() {
        if (camera == null)
            return false;
        Camera.Parameters params = camera.getParameters();
        List<String> fmodes = params.getSupportedFlashModes();
        return fmodes != null && fmodes.size() > 1;
    }

    // Acts only while the preview is ready. The stored flashMode changes even when the camera does
    // not support it, and the parameter is applied only if it is supported.
    @Override public final void setFlashMode(int flashIndex) {
        if (previewReady) {
            Camera.Parameters params = camera.getParameters();
            List<String> fmodes = params.getSupportedFlashModes();
            switch (flashIndex) {
                case 0:  flashMode = Camera.Parameters.FLASH_MODE_OFF; break;
                case 1:  flashMode = Camera.Parameters.FLASH_MODE_ON; break;
                default: flashMode = Camera.Parameters.FLASH_MODE_AUTO;
            }
            if (fmodes != null && fmodes.contains(flashMode)) {
                params.setFlashMode(flashMode);
                camera.setParameters(params);
            }
        }
    }

    // Replaces the focus helper with a single auto-focus pass whose callback, onAutoFocus, takes
    // the picture.
    @Override
    public final void startRecording() {
        if (focusTask != null) {
            focusTask.cancelAutoFocus();
            focusTask = null;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> ffmodes = params.getSupportedFocusModes();
        if (ffmodes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
        camera.autoFocus(this);
    }

    // While ready, closes the camera and reopens it with the opposite facing: back becomes front,
    // and any other value becomes back.
    @Override
    public final void takePicture() {
        if (previewReady) {
            release();
            openCamera((cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        }
    }
}
