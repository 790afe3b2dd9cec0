/*
 * Step between capture and saving. The camera controller is paused, and two ReviewLayouts with the
 * same rotation are added to rootLayout: one holding a zoomable photo, the other the buttons. An
 * ImageProcessingTask built from the same bitmap, transform and data is then executed. The
 * layouts, the photo view and the task are stored on activity fields that later steps read.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Runs on the UI thread once a camera backend has a picture: releases the camera, shows the picture
 * for review with the submit and back buttons, and starts saving it in the background.
 */
public final class ImageDeliveryTask implements Runnable
{
	public final CaptureActivity activity;
	public final Bitmap bitmap;
	public final ImageTransform transform;
	public final byte[] data;

	public ImageDeliveryTask(CaptureActivity activity, Bitmap bitmap, ImageTransform transform, byte[] data)
	{
		this.activity = activity;
		this.bitmap = bitmap;
		this.transform = transform;
		this.data = data;
	}

	@Override
	public final void run()
	{
		CaptureActivity activity = this.activity;
		// A finishing activity gets neither the review nor the save task.
		if (activity.isFinishing())
			return;
		// The camera is released here; the back button reopens it through tryResumePlayback.
		activity.cameraController.onPause();
		// Both layouts get this adjusted display rotation, so the photo and the buttons turn
		// together.
		int rotation = CaptureActivity.adjustRotation(CaptureActivity.displayRotation);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																	   ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		// The picture is turned by the rotation that saving applies, then with the device like the
		// other controls.
		activity.reviewLayout = new CaptureActivity.ReviewLayout(activity);
		activity.reviewLayout.offset = transform.rotation;
		activity.reviewLayout.setRotation(rotation);
		activity.rootLayout.addView(activity.reviewLayout, params);
		activity.photoView = new ZoomablePhotoView(activity);
		activity.photoView.setImageBitmap(bitmap);
		activity.reviewLayout.addView(activity.photoView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.reviewContainer = new CaptureActivity.ReviewLayout(activity);
		activity.reviewContainer.setRotation(rotation);
		// A copy of params is used, because a LayoutParams object belongs to a single view once it
		// has been added.
		activity.rootLayout.addView(activity.reviewContainer, new FrameLayout.LayoutParams(params));
		// The buttons go on the second layout, which was added later and is therefore drawn above
		// the photo.
		activity.addCloseButton(activity.reviewContainer);
		activity.addBackButton(activity.reviewContainer, false);
		activity.processor = new ImageProcessingTask(activity, activity.cameraController, bitmap, transform, data);
		activity.processor.execute();
	}
}
