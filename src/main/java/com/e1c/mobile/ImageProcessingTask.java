/*
 * Runs CameraControl.processImage on a background thread and hands the resulting path back to the
 * CaptureActivity on the UI thread. On completion the activity's processor reference is always
 * cleared and the path stored. Only when a progress bar is showing does the task also restore
 * touch input, remove the spinner and review layout, set a JPEG result and finish the activity.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.WindowManager;

public final class ImageProcessingTask extends AsyncTask
{
	public final byte[] data;
	public final Bitmap bitmap;
	public final ImageTransform transform;
	public final CameraControl processor;
	public final CaptureActivity activity;
	
	public ImageProcessingTask(CaptureActivity activity, CameraControl processor, Bitmap bitmap, ImageTransform transform, byte[] data)
	{
		super();
		this.activity = activity;
		this.processor = processor;
		this.bitmap = bitmap;
		this.transform = transform;
		this.data = data;
	}
	
	@Override
	public final Object doInBackground(Object[] params)
	{
		return processor.processImage(bitmap, transform, data);
	}
	
	@Override
	public final void onPostExecute(Object object)
	{
		String outputPath = (String)object;
		CaptureActivity activity = this.activity;
		activity.processor = null;
		activity.outputPath = outputPath;
		// With no progress bar shown, the path is only stored in outputPath and the activity stays
		// open.
		if(activity.progressBar != null)
		{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			activity.rootLayout.removeView(activity.progressBar);
			activity.progressBar = null;
			activity.removeReviewLayout();
			activity.resultMime = "image/jpeg";
			activity.resultCode = 0;
			activity.finish();
		}
	}
}
