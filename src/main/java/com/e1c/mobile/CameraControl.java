/*
 * Contract for a camera back end driven by the capture screen. setupPreview places the preview
 * into a layout with the rotation, camera, flash, focus and capture-mode settings. The capture and
 * recorder methods take pictures and video, and onPause and onResume follow the activity
 * lifecycle. processImage runs off the UI thread in ImageProcessingTask, and its returned string
 * becomes the activity's output path.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.widget.FrameLayout;

public interface CameraControl
{
	public abstract void release();
	public abstract void setFlashMode(int flashMode);
	public abstract boolean isRecording();
	public abstract void configureRecorder(MediaRecorder mRecorder);
	
	public abstract void setupPreview(CaptureActivity activity, FrameLayout previewLayout, int x, int y, int rotation, int cameraType, int flashMode, boolean autofocus, int flashCount, String captureMode, boolean isRecording);
	public abstract void releaseRecorder(MediaRecorder recorder);
	public abstract void startRecording();
	public abstract void takePicture();
	public abstract String processImage(Bitmap bitmap, ImageTransform transform, byte[] data);
	public abstract boolean isReady();
	public abstract void onPause();
	public abstract void onResume();
}
