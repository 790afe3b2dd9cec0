/*
 * Runs a device camera through the camera2 API for still photos and video. Static helpers list
 * cameras, pick a camera ID by facing and report JPEG sizes. setupPreview must run first, because
 * it stores the activity, container, settings and starting camera ID. onResume then starts a
 * background handler thread and calls openCamera, which adds a preview view, sizes an ImageReader
 * or collects recorder sizes, reads the flash, facing and focus capabilities, and opens the device
 * while holding cameraLock. A finished JPEG reaches onImageAvailable, which decodes it, builds a
 * rotation and mirroring matrix and posts the result to the UI thread; processImage later writes
 * the raw JPEG, or a transformed and watermarked bitmap, to a cache file.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class CameraNewImpl implements CameraControl, ImageReader.OnImageAvailableListener {
    /**
     * Stored by setupPreview; it receives the finish calls and the tasks posted to the UI thread.
     */
    public CaptureActivity activity;
    /**
     * A new preview is created on each openCamera; release removes it from the container and
     * clears it.
     */
    public CameraNewPreview preview;
    /**
     * Created only in photo mode (captureMode 0), with room for one image; onImageAvailable
     * ignores output once release has cleared it.
     */
    public ImageReader imageReader;

    /**
     * Set by setupPreview through findCameraId, so it is null when no camera matched, and replaced
     * by openCamera with whichever ID it opens.
     */
    public String cameraId;
    /**
     * 0 takes the photo path in openCamera; any other value takes the video path.
     */
    public int captureMode;
    /**
     * Kept as a byte because CaptureRequest.JPEG_QUALITY takes a Byte. In releaseRecorder, 0
     * selects the high-quality profile and any other value selects the low-quality profile.
     */
    public byte jpegQuality;
    /**
     * If either requested dimension is 0, openCamera takes the largest JPEG size instead of
     * calling chooseOptimalSize.
     */
    public int requestedWidth;
    public int requestedHeight;
    public boolean effectEnabled;
    /**
     * 0 turns flash off, 1 always fires it, and any other value uses auto flash; applyFlashMode
     * uses it only when flashAvailable is set.
     */
    public int flashMode;
    /**
     * A non-empty value forces the photo to be re-encoded from a bitmap. isEmpty is called on it
     * directly, so it must not be null.
     */
    public String watermark;
    public boolean rotationEnabled;

    /**
     * MediaRecorder output sizes, filled only in video mode; releaseRecorder uses them to adjust
     * the profile's frame size.
     */
    public Size[] videoSizes;
    /**
     * Read from FLASH_INFO_AVAILABLE, false when the key is missing; applyFlashMode does nothing
     * while it is false.
     */
    public boolean flashAvailable;
    /**
     * openCamera sets this true for a back-facing or unreported lens and false otherwise. It
     * decides whether onImageAvailable mirrors the picture and adds 180 degrees.
     */
    public boolean frontFacing;
    public boolean focusSupported;
    public boolean autoFocusSupported;
    public Integer afState;

    /**
     * Created lazily in onResume and null again after onPause; camera callbacks and the
     * ImageReader listener run on this thread.
     */
    public HandlerThread handlerThread;
    public Handler backgroundHandler;
    public CameraDevice cameraDevice;
    /**
     * One builder shared by the repeating request, setFlashMode, startRecording and
     * triggerAutoFocus; configureRecorder replaces it with a record-template builder.
     */
    public CaptureRequest.Builder requestBuilder;
    public CameraCaptureSession captureSession;
    /**
     * One permit. openCamera takes it before asking the manager to open the device, and release
     * blocks on it before closing, so teardown waits until the permit taken for opening has been
     * given back.
     */
    public final Semaphore cameraLock = new Semaphore(1);
    public final Handler mainHandler = new Handler();
    /**
     * startRecording sets it to 1 when it sends an autofocus start, and triggerAutoFocus resets it
     * to 0.
     */
    public int afTriggerState = 0;

    /**
     * Gates setFlashMode and takePicture. release clears it and posts CameraStartTask(this, 0) to
     * the UI thread only on the call that actually clears it.
     */
    public boolean ready;
    public FrameLayout container;
    public final CameraStartTask resetTask = new CameraStartTask(this, 1);

    /**
     * One shared callback instance, passed to every repeating and autofocus request.
     */
    public final FocusCaptureCallback captureCallback = new FocusCaptureCallback(this);

    @Keep
    public CameraNewImpl() {
    }

    @Keep
    public static boolean isCamera2ApiSupported() {
        // This method is static and has no instance, so it gets the camera service through
        // App.sActivity. Any failure while reading the list or the characteristics gives false.
        CameraManager manager = (CameraManager)App.sActivity.getSystemService(Context.CAMERA_SERVICE);
        if (manager != null) {
            try {
                String[] cameras = manager.getCameraIdList();
                if (cameras.length > 0) {
                    Integer hwLevel = manager.getCameraCharacteristics(cameras[0])
                            .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    // Only the first listed camera is checked. Any reported hardware level,
                    // including LEGACY, counts as support; LIMITED (0) is the lowest value, LEGACY
                    // (2) lies above FULL (1).
                    return hwLevel != null && hwLevel >= CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Keep
    public static boolean isSpecificDeviceCameraSupported(int index) {
        // deviceId 0 asks for a back lens and 1 for a front lens; any other index accepts the
        // first camera listed.
        String id = findCameraId(index);
        return id != null;
    }

    @Keep
    public static boolean hasSeveralCameras() {
        CameraManager manager = (CameraManager)App.sActivity.getSystemService(Context.CAMERA_SERVICE);
        if (manager != null) {
            try {
                // Gives true only when two or more IDs are listed; an access error is logged and
                // gives false.
                return manager.getCameraIdList().length > 1;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Keep
    public static int[] getSupportedCameraResolutions(int index) {
        // Result layout is [count, w0, h0, w1, h1, ...]. For example, sizes 4000x3000 and
        // 1920x1080 give {2, 4000, 3000, 1920, 1080}. The result stays null when no camera
        // matches, the map is missing or a query throws.
        int items[] = null;
        String id = findCameraId(index);
        if (id != null) {
            CameraManager manager = (CameraManager)App.sActivity.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                try {
                    StreamConfigurationMap map = manager.getCameraCharacteristics(id)
                            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map != null) {
                        Size sizes[] = map.getOutputSizes(ImageFormat.JPEG);
                        int count = sizes.length;
                        items = new int[count * 2 + 1];
                        items[0] = count;
                        for (int i = 0; i < count; ++i) {
                            items[i*2 + 1] = sizes[i].getWidth();
                            items[i*2 + 2] = sizes[i].getHeight();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    @Override
    public void onResume() {
        // The thread is created only once; a second onResume without onPause reuses it.
        if (backgroundHandler == null) {
            // Start a background thread for hosting callbacks from the Camera
            handlerThread = new HandlerThread("CameraHandlerThread");
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
        }

        // After a camera switch, cameraId holds the last opened camera, so a resume reopens that
        // one.
        openCamera(cameraId);
    }

    @Override
    public void onPause() {
        // release runs while the handler thread still exists, so the session, device and reader
        // are closed before their callback thread stops.
        release();
        // Tidy up
        if (backgroundHandler != null) {
            // Pending camera messages are dropped before the looper is told to quit, so they never
            // run against closed objects.
            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundHandler = null;

            handlerThread.quitSafely();
            try {
                // Waits for the looper thread to end; if the wait is interrupted, the thread
                // reference is still cleared.
                handlerThread.join();
            } catch (InterruptedException ignore) {}
            handlerThread = null;
        }
    }

    @Override
    public void setFlashMode(int mode) {
        // The mode is always stored, so the next request that calls applyFlashMode uses it. Only
        // when ready is it pushed into the running repeating request at once.
        flashMode = mode;

        if (ready) {
            try {
                applyFlashMode(requestBuilder);
                captureSession.setRepeatingRequest(requestBuilder.build(),
                        captureCallback, backgroundHandler);
            }
            catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireNextImage();
        // When the reader has already been released, or no image is pending, the callback does
        // nothing at all.
        if (imageReader != null && image != null) {
            // Each allocation that still fails after one retry leaves this block through break
            // Front and reaches finishCancelled; the normal path returns before that.
            Front:
            {
                Image.Plane[] planes = image.getPlanes();
                // A JPEG image has a single plane holding the compressed bytes.
                ByteBuffer buffer = planes[0].getBuffer();
                byte[] data;
                try {
                    // On OutOfMemoryError the native side is told memory is low, a GC is requested
                    // and the allocation is tried once more.
                    data = new byte[buffer.remaining()];
                } catch (OutOfMemoryError e) {
                    App.NativeOnLowMemory();
                    System.gc();

                    try {
                        data = new byte[buffer.remaining()];
                    } catch (OutOfMemoryError e1) {
                        break Front;
                    }
                }
                buffer.get(data);
                // Closing the image frees the reader's only slot for the next capture.
                image.close();

                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (OutOfMemoryError e) {
                    App.NativeOnLowMemory();
                    System.gc();

                    try {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    } catch (OutOfMemoryError e1) {
                        break Front;
                    }
                }

                // Carries the matrix, rotation angle and mirrored flag to ImageDeliveryTask and
                // later to processImage.
                ImageTransform params = new ImageTransform();

                if (rotationEnabled) {
                    params.matrix = new Matrix();

                    // Reverse mirroring
                    if (!frontFacing) {
                        Matrix transform = new Matrix();
                        float m[] = new float[9];
                        // Negates x and keeps y, which flips the picture horizontally around the
                        // origin; transformBitmap later shifts the result back into view.
                        m[0] = -1.F; m[1] =  0.F; m[2] = 0.F;
                        m[3] =  0.F; m[4] = +1.F; m[5] = 0.F;
                        m[6] =  0.F; m[7] =  0.F; m[8] = 1.F;

                        transform.setValues(m);
                        params.matrix.postConcat(transform);
                        params.mirrored = true;
                    }

                    int displayRotation = 0;

                    // Get the device's sensor orientation.
                    CameraManager manager = (CameraManager) App.sActivity
                            .getSystemService(Context.CAMERA_SERVICE);
                    if (manager != null) {
                        try {
                            CameraCharacteristics characteristics =
                                    manager.getCameraCharacteristics(cameraId);
                            // Any failure here, including a missing value that cannot be unboxed,
                            // is caught and leaves the sensor angle at 0.
                            displayRotation = characteristics.get(
                                    CameraCharacteristics.SENSOR_ORIENTATION);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Get the screen rotation.
                    int deviceRotation = activity.computeDisplayRotation(frontFacing);

                    // Example: a sensor angle of 90 and a device rotation of 0 give (90 + 0 + 270)
                    // % 360 = 0, which becomes 180 when frontFacing is false. Angles of 270 and 90
                    // give 270, then 450 for such a camera, which postRotate treats like 90.
                    int deviceOrientation = (displayRotation + deviceRotation + 270) % 360;
                    if (!frontFacing) {
                        // Reverse device orientation
                        deviceOrientation += 180;
                    }
                    params.rotation = deviceOrientation;
                    params.matrix.postRotate(deviceOrientation);

                    // The matrix becomes identity only with no mirroring and a rotation of a
                    // multiple of 360. Dropping it then lets the original JPEG bytes be kept.
                    if (params.matrix.isIdentity()) {
                        params.matrix = null;
                    }
                }

                // Check for necessity to do bitmap transformations
                if (params.matrix != null ||
                        !watermark.isEmpty()) {
                    System.gc();
                    data = null;
                }

                final byte[] renderMemBuf = data;

                // Safe callback scheduling
                if (activity.cameraActive) {
                    activity.cameraActive = false;
                    activity.runOnUiThread(new ImageDeliveryTask(activity, bitmap, params,
                            renderMemBuf ));
                }
                return;
            }

            // Reached only through break Front, after an allocation still failed on its retry.
            activity.finishCancelled();
        }
    }

    @Override
    public boolean isRecording() {
        return flashAvailable;
    }

    @Override
    public void startRecording() {
        try {
            // Sends a single capture carrying the autofocus start trigger. The builder keeps that
            // trigger afterwards, so later requests built from it carry it too.
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START);
            afTriggerState = 1;

            captureSession.capture(requestBuilder.build(), captureCallback,
                    backgroundHandler);
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupPreview(CaptureActivity activity, FrameLayout container, int deviceId,
        int mode, int quality, int width, int height, boolean effect, int flash, String watermark,
        boolean rotate) {

        // Only stores the settings; the camera itself is opened later by onResume through
        // openCamera.
        this.activity = activity;
        this.container = container;

        captureMode = mode;
        jpegQuality = (byte) quality;
        requestedWidth = width;
        requestedHeight = height;
        effectEnabled = effect;
        flashMode = flash;
        this.watermark = watermark;
        rotationEnabled = rotate;

        cameraId = findCameraId(deviceId);
    }

    @Override
    public void configureRecorder(MediaRecorder output) {
        // Nothing happens until the preview knows its size. The recorder's surface is only valid
        // after MediaRecorder.prepare.
        Size itemSize = preview.getPreviewSize();
        if (itemSize != null) {
            SurfaceTexture texture = preview.getSurfaceTexture();
            // Makes the texture's buffers match the chosen preview size, so preview frames are not
            // scaled to an unrelated default.
            texture.setDefaultBufferSize(itemSize.getWidth(), itemSize.getHeight());
            try {
                // Replaces the preview builder with a record-template builder that feeds both the
                // preview texture and the recorder.
                requestBuilder = cameraDevice.createCaptureRequest(
                        CameraDevice.TEMPLATE_RECORD);

                Surface texSurface = new Surface(texture);
                requestBuilder.addTarget(texSurface);
                requestBuilder.addTarget(output.getSurface());

                cameraDevice.createCaptureSession(Arrays.asList(texSurface, output.getSurface()),
                        new CameraSessionCallback(this, 1),
                        backgroundHandler);
            }
            catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void releaseRecorder(MediaRecorder output) {
        if (captureSession != null) {
            // The session is closed before the recorder is configured for the surface source.
            captureSession.close();
            captureSession = null;
        }

        // MediaRecorder needs its sources set before setProfile, so these two calls must come
        // first.
        output.setAudioSource(MediaRecorder.AudioSource.MIC);
        output.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        int id;
        try {
            // CamcorderProfile takes an integer camera index, so a non-numeric camera ID falls
            // back to 0.
            id = Integer.parseInt(cameraId);
        } catch (NumberFormatException e) {
            id = 0;
        }

        CamcorderProfile profile = CamcorderProfile.get(id, jpegQuality == 0 ?
                CamcorderProfile.QUALITY_HIGH :
                CamcorderProfile.QUALITY_LOW);
        if (profile == null) {
            // The fallback always uses camera 0 at low quality, with MPEG-4 output at 15 frames
            // per second.
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_LOW);
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            profile.videoFrameRate = 15;
        }

        if (videoSizes != null) {
            boolean found = false;

            // 1. Check if exact resolution is available
            for (Size item : videoSizes) {
                if (item.getWidth() == profile.videoFrameWidth &&
                        item.getHeight() == profile.videoFrameHeight) {
                    found = true;
                    break;
                }
            }

            // 2. If exact resolution is not found - choose the nearest one
            if (!found) {
                Size p = null;

                // Landscape or portrait?
                boolean horizontal = profile.videoFrameWidth > profile.videoFrameHeight;
                // Area of the profile's frame, compared against each candidate's area below.
                long area = profile.videoFrameWidth * profile.videoFrameHeight;
                long maxDiffArea = 0;

                for (Size item : videoSizes) {
                    // Matching orientation is required
                    if (horizontal != (item.getWidth() > item.getHeight())) {
                        continue;
                    }

                    // Example: a 1280x720 profile (area 921600) against 1920x1080 (difference
                    // 1152000) and 960x720 (difference 230400) picks 960x720; portrait sizes are
                    // skipped for a landscape profile.
                    long diffArea = Math.abs(area - item.getWidth() * item.getHeight());
                    // The first size with matching orientation is always taken, and maxDiffArea
                    // then holds the smallest difference seen. Ties keep the earlier size.
                    if (p == null || diffArea < maxDiffArea) {
                        p = item;
                        maxDiffArea = diffArea;
                    }
                }

                // If no size matches the orientation, the profile keeps its own frame size.
                if (p != null && (profile.videoFrameWidth != p.getWidth() ||
                        profile.videoFrameHeight != p.getHeight())) {
                    profile.videoFrameWidth = p.getWidth();
                    profile.videoFrameHeight = p.getHeight();
                }
            }
        }

        output.setProfile(profile);
        output.setOrientationHint(activity.computeDisplayRotation(frontFacing));
    }

    @Override
    public void takePicture() {
        // Closes the current camera and opens the next ID in the list, wrapping around, but only
        // when ready and with more than one camera. For example, IDs {"0","1","2"} with current
        // "2" open "0". If the current ID is not in the list, nothing changes.
        if (ready) {
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                // Switch to the next camera ID if there are several cameras
                try {
                    String[] cameras = manager.getCameraIdList();
                    if (cameras.length > 1) {
                        for (int i = 0; i < cameras.length; i++) {
                            if (cameras[i].compareTo(cameraId) == 0) {
                                release();
                                openCamera(cameras[(i + 1) % cameras.length]);
                                break;
                            }
                        }
                    }
                }
                catch (CameraAccessException ignore) {
                }
            }
        }
    }

    @Override
    public String processImage(Bitmap bitmap, ImageTransform params, byte[] data) {
        // Returns the absolute path of the written JPEG, or null. When the cache file cannot be
        // created, null is returned without any finish call.
        File file = Utils.createCacheFile(CaptureActivity.PHOTO_SUBDIR, ".jpg");
        if (file != null) {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);

                // Original JPEG data can be written as is
                if (data != null) {
                    // Raw bytes exist only when onImageAvailable needed no matrix and no
                    // watermark.
                    stream.write(data);
                    stream.flush();
                    return file.getAbsolutePath();
                }

                Bitmap result = transformBitmap(bitmap, params.matrix, watermark);
                // transformBitmap gives null only when every allocation attempt ran out of memory.
                if (result == null) {
                    activity.finishCancelled();
                    return null;
                }

                // jpegQuality is widened back to int as the compression quality.
                if (!result.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream)) {
                    activity.finishWithFailure("Bitmap to JPEG compressing error.");
                    return null;
                }
                stream.flush();
                return file.getAbsolutePath();
            }
            catch (IOException e) {
                e.printStackTrace();
                activity.finishWithFailure(Utils.stackTraceToString(e));
            }
            finally {
                // Runs on every path, including the early returns, so the stream is always closed.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void release() {
        // Clearing ready before posting ensures the task is posted once even if release runs
        // again.
        if (ready) {
            ready = false;
            activity.runOnUiThread(new CameraStartTask(this, 0));
        }

        if (cameraLock != null) {
            try {
                // Blocks until no open holds the permit. It then closes the session, device and
                // reader in that order; an interrupt while waiting skips the closes.
                cameraLock.acquire();

                if (captureSession != null) {
                    captureSession.close();
                    captureSession = null;
                }

                if (cameraDevice != null) {
                    cameraDevice.close();
                    cameraDevice = null;
                }
                if (imageReader != null) {
                    imageReader.close();
                    imageReader = null;
                }
            }
            catch (InterruptedException ignore) {
            }
            finally {
                cameraLock.release();
            }
        }

        // Removing the view lets the next openCamera add a fresh preview at index 0 without
        // stacking views.
        if (container != null && preview != null) {
            container.removeView(preview);
            preview = null;
        }
    }

    /**
     * Static and taking the instance explicitly; returns quietly when no device is open. It writes
     * into imageReader's surface, so it needs photo mode.
     */
    public static void captureStillPicture(CameraNewImpl self) {
        if (self.cameraDevice == null) {
            return;
        }

        try {
            // Create a still capture request
            CaptureRequest.Builder rb = self.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

            // We set up a CaptureRequest.Builder with the output Surface
            rb.addTarget(self.imageReader.getSurface());

            // Set camera autofocus/autoexposure
            rb.set(CaptureRequest.CONTROL_MODE,
                    CameraMetadata.CONTROL_MODE_AUTO);
            rb.set(CaptureRequest.CONTROL_AF_MODE,
                    CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            self.applyFlashMode(rb);
            // Uses the same quality as processImage uses when it re-encodes a bitmap.
            rb.set(CaptureRequest.JPEG_QUALITY, self.jpegQuality);

            rb.set(CaptureRequest.CONTROL_EFFECT_MODE, self.effectEnabled ?
                    CaptureRequest.CONTROL_EFFECT_MODE_MONO : CaptureRequest.CONTROL_EFFECT_MODE_OFF);

            CameraCaptureSession.CaptureCallback captureCallback = new EmptyCaptureCallback();
            // The repeating request is stopped and not restarted here; the capture result goes to
            // an EmptyCaptureCallback on the calling thread's looper, because the handler is null.
            self.captureSession.stopRepeating();
            self.captureSession.capture(rb.build(), captureCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one capture with the cancel trigger to reset autofocus, then makes a start-trigger
     * request the repeating one, so every repeating frame afterwards carries the start trigger.
     * Any exception is logged and ignored.
     */
    public static void triggerAutoFocus(CameraNewImpl self) {
        if (self.captureSession != null){
            try {
                // Cancel previous action request
                self.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                self.applyFlashMode(self.requestBuilder);

                self.captureSession.capture(self.requestBuilder.build(), self.captureCallback,
                        self.backgroundHandler);

                self.afTriggerState = 0;
                self.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CameraMetadata.CONTROL_AF_TRIGGER_START);
                self.captureSession.setRepeatingRequest(self.requestBuilder.build(), self.captureCallback,
                        self.backgroundHandler);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * deviceId 0 matches a back lens and 1 a front lens; any other value leaves facing null and
     * returns the first listed ID. For example, deviceId 1 with "0" back and "1" front returns
     * "1". It returns null on an access error or when nothing matches.
     */
    public static String findCameraId(int deviceId) {
        CameraManager manager = (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE);
        if (manager != null) {
            // Try to match given facing
            // (normally ID 0 is back camera,
            //  ID 1 is front camera)
            Integer facing = null;
            switch (deviceId) {
            case 0:
                facing = CameraMetadata.LENS_FACING_BACK;
                break;
            case 1:
                facing = CameraMetadata.LENS_FACING_FRONT;
                break;
            }

            try {
                // Take first matching camera
                for (String cameraId : manager.getCameraIdList()) {
                    CameraCharacteristics cc = manager.getCameraCharacteristics(cameraId);
                    Integer lensFacing = cc.get(CameraCharacteristics.LENS_FACING);
                    if (facing == null || (lensFacing != null &&
                        facing.compareTo(lensFacing) == 0)) {
                        return cameraId;
                    }
                }
            } catch (CameraAccessException ignore) {
            }
        }
        return null;
    }

    /**
     * An exact width and height match wins at once. Otherwise the size with the closest width
     * among those within 0.1 of the target ratio wins, and if none is that close, the closest
     * width overall. Example: a 1600x1200 request against 2048x1536, 1280x960 and 1920x1080 skips
     * 1920x1080 on ratio and picks 1280x960 (width difference 320 against 448).
     */
    public Size chooseOptimalSize(Size[] sizes) {
        // Try to find an size match aspect ratio and size
        final double ASPECT_TOLERANCE = 0.1;
        // This is width divided by height, the same as each candidate ratio below. For example, a
        // 1920x1080 request and a 1920x1080 candidate both give about 1.78.
        double targetRatio = (double) requestedWidth / requestedHeight;
        // openCamera calls this only with both requested sizes non-zero, so the ratio above has a
        // valid divisor.
        if (sizes == null) return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Size size : sizes) {
            int w = size.getWidth();
            int h = size.getHeight();
            double ratio = (double) w / h;
            if (w == requestedWidth && h == requestedHeight) {
                optimalSize = size;
                break;
            }
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // The strict comparison keeps the earlier size when two widths are equally close.
            if (Math.abs(w - requestedWidth) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(w - requestedWidth);
            }
        }

        if (optimalSize == null) {
            // Cannot find the one matching the aspect ratio.
            // Ignore the requirement.
            minDiff = Double.MAX_VALUE;
            for (Size el : sizes) {
                if (Math.abs(el.getWidth() - requestedWidth) < minDiff) {
                    optimalSize = el;
                    minDiff = Math.abs(el.getWidth() - requestedWidth);
                }
            }
        }

        return optimalSize;
    }

    public void openCamera(String id) {
        final Semaphore lock = cameraLock;
        // The open camera is the current one: the next switch, resume, picture rotation and video
        // profile go by it.
        cameraId = id;

        CameraManager manager = (CameraManager)activity.getSystemService(Context.CAMERA_SERVICE);
        if (manager != null) {
            try {
                // Any exception in this setup part ends the activity with a stack trace before the
                // lock is touched.
                CameraCharacteristics cc = manager.getCameraCharacteristics(id);
                StreamConfigurationMap streamConfigurationMap = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (streamConfigurationMap == null) {
                    activity.finishWithError((String)null);
                    return;
                }

                // Create a preview surface
                preview = new CameraNewPreview(activity);
                preview.capture = this;

                FrameLayout.LayoutParams lp;

                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                // Index 0 places the preview beneath any other children of the container.
                container.addView(preview, 0, lp);

                if (captureMode == 0) {
                    Size choice;
                    Size sizes[] = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG);

                    if (requestedWidth != 0 && requestedHeight != 0) {
                        choice = chooseOptimalSize(sizes);
                    } else {
                        // Find the largest available image size
                        choice = Collections.max(Arrays.asList(sizes), new AreaComparator(0));
                    }

                    // One image at most; the listener runs on the background handler, so
                    // onImageAvailable runs off the UI thread.
                    imageReader = ImageReader.newInstance(choice.getWidth(), choice.getHeight(),
                            ImageFormat.JPEG,1);
                    imageReader.setOnImageAvailableListener(this, backgroundHandler);

                    Size previewSizes[] = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
                    preview.sizes = previewSizes;
                    // The preview size is chosen to suit the chosen JPEG size, and lastSize is
                    // reset for the new camera.
                    preview.prevSize = CameraNewPreview.chooseOptimalSize(previewSizes,
                            choice.getWidth(), choice.getHeight());
                    preview.lastSize = null;
                    preview.setSurfaceTextureListener(preview);
                }
                else {
                    // Recorder sizes are kept for releaseRecorder, and the preview picks its own
                    // size from the texture sizes.
                    videoSizes = streamConfigurationMap.getOutputSizes(MediaRecorder.class);

                    Size previewSizes[] = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
                    preview.setSizes(previewSizes);
                }

                Boolean flash = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                flashAvailable = flash != null ? flash : false;

                // Init a camera facing flag
                Integer facing = cc.get(CameraCharacteristics.LENS_FACING);
                // An external lens, or any facing other than back or unreported, leaves this
                // false.
                frontFacing = (facing == null || facing == CameraMetadata.LENS_FACING_BACK);

                // Init focusing circle support
                Float rect = cc.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                // A minimum focus distance of 0 marks a fixed-focus lens under camera2, so only a
                // positive value counts.
                focusSupported = rect != null && rect > 0;

                // Init AF support
                int[] ad = cc.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                autoFocusSupported = false;
                if (ad != null && ad.length > 0) {
                    for (int mode: ad) {
                        if (mode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                            autoFocusSupported = true;
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                activity.finishWithError(Utils.stackTraceToString(e));
                return;
            }

            try {
                // Lock the camera to prevent camera-closing during opening
                if (!lock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    activity.finishWithError((String)null);
                    return;
                }

                // Now we can attempt to open the camera
                manager.openCamera(id, new CameraNewHolder(this), backgroundHandler);
            }
            catch (Exception e) {
                // Gives the permit back because no open is in flight that would otherwise give it
                // back.
                lock.release();
                e.printStackTrace();
                activity.finishWithError(Utils.stackTraceToString(e));
            }
        }
        else {
            // Without a camera service nothing can open, so the activity ends.
            activity.finishWithError((String)null);
        }
    }

    public void applyFlashMode(CaptureRequest.Builder rb) {
        // With no flash unit the builder keeps its current exposure and flash settings.
        if (flashAvailable) {
            switch (flashMode) {
                case 0:
                    rb.set(CaptureRequest.CONTROL_AE_MODE,
                            CameraMetadata.CONTROL_AE_MODE_ON);
                    rb.set(CaptureRequest.FLASH_MODE,
                            CameraMetadata.FLASH_MODE_OFF);
                    break;
                case 1:
                    rb.set(CaptureRequest.CONTROL_AE_MODE,
                            CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    rb.set(CaptureRequest.FLASH_MODE,
                            CaptureRequest.FLASH_MODE_SINGLE);
                    break;
                default:
                    rb.set(CaptureRequest.CONTROL_AE_MODE,
                            CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    rb.set(CaptureRequest.FLASH_MODE,
                            CaptureRequest.FLASH_MODE_SINGLE);
            }
        }
    }

    /**
     * The output size comes from mapping the source rectangle through the matrix, for example
     * 4000x3000 rotated by 90 degrees gives 3000x4000. It returns null when memory runs out on all
     * three tries.
     */
    public static Bitmap transformBitmap(Bitmap source, Matrix transform,
            String watermark) {
        Bitmap bitmap = null;
        RectF srcRect = new RectF(0F, 0F, source.getWidth(), source.getHeight());

        int width=source.getWidth(), height=source.getHeight();
        RectF resultRect = null;
        int count = 0;

        do {
            if (transform != null) {
                resultRect = new RectF();
                transform.mapRect(resultRect, srcRect);
                width = Math.round(resultRect.width());
                height = Math.round(resultRect.height());
            }

            // Create new bitmap
            try {
                bitmap = Bitmap.createBitmap(width, height, source.getConfig());
            } catch (OutOfMemoryError e) {
                // Each of the first two failures scales the matrix passed in by 0.75, changing it
                // in place. Example: 4000x3000 becomes 3000x2250, then 2250x1688 (1687.5 rounded);
                // a third failure stops the loop.
                if (++count > 2) {
                    break;
                }

                App.NativeOnLowMemory();
                System.gc();

                // Create scaled down bitmap for low memory use
                if (transform == null) {
                    transform = new Matrix();
                }
                transform.postScale(0.75F, 0.75F);
            }
        }
        while (bitmap == null);

        if (bitmap != null) {
            bitmap.setDensity(source.getDensity());
            Canvas canvas = new Canvas(bitmap);

            // Prepare coordinate system for rotation
            if (resultRect != null) {
                // Rotation or mirroring can map the picture to negative coordinates; shifting by
                // the mapped rectangle's top-left corner brings it back into the bitmap. A
                // mirrored 4000-wide picture spans x from -4000 to 0 and is moved right by 4000.
                canvas.translate(-resultRect.left, -resultRect.top);
                canvas.concat(transform);
            }

            // Draw source
            canvas.drawBitmap(source, 0.0F, 0.0F, null);

            // Add watermark if it is set
            if (!watermark.isEmpty()) {
                final int padding = 8;

                TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.YELLOW);
                paint.setShadowLayer(1.0F, 1.0F, 1.0F, Color.argb(1, 255, 140, 0));

                // 12 is the base font size
                float scale = (width < height ? width : height) / 288.0F;
                int fontSize = (int)(12.0F * scale + 0.5F);
                paint.setTextSize(fontSize);

                int wmPadding = (int)(padding * scale + 0.5F);

                // The canvas is as wide as the bitmap, and ALIGN_OPPOSITE pushes each line to the
                // right edge of the layout for left-to-right text.
                StaticLayout wm = new StaticLayout(watermark, paint, canvas.getWidth() - wmPadding * 2,
                        Layout.Alignment.ALIGN_OPPOSITE, 1.0F, 0.0F, false);
                float y = height - wm.getHeight() - wmPadding;

                // Resetting the matrix draws the watermark upright in bitmap coordinates instead
                // of the rotated ones.
                canvas.setMatrix(null);
                // The layout width is width minus twice the padding, so x works out to the padding
                // and the text ends one padding from the right edge, near the bottom.
                canvas.translate(width - wm.getWidth() - wmPadding, y);
                wm.draw(canvas);
            }

            // Detaches the bitmap from the canvas before the bitmap is returned.
            canvas.setBitmap(null);
        }
        return bitmap;
    }
}
