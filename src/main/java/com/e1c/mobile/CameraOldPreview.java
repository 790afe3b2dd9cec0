/*
 * Shows a legacy android.hardware.Camera preview in a SurfaceView and sizes the view to fit that
 * preview. The first surfaceChanged after a surface is created picks a supported preview size,
 * scales it to fit the measured view, stores the result in surfaceSize and requests layout, so
 * onMeasure then reports that size. The camera and viewSize fields must be set before the view is
 * measured or its surface is created. surfaceDestroyed clears surfaceSize so the next surface
 * recomputes it. If starting the preview fails, the hosting CaptureActivity finishes with the
 * stack trace.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

@SuppressLint("ViewConstructor")
public class CameraOldPreview extends SurfaceView implements SurfaceHolder.Callback {
	public Size previewSize;

	public float aspectRatio;
	public Camera camera;

	public Point viewSize;
	public Point surfaceSize;

	@Override
	public final void onMeasure(int width, int heignt) {
		super.onMeasure(width, heignt);
		viewSize.x = MeasureSpec.getSize(width);
		viewSize.y = MeasureSpec.getSize(heignt);
		if (surfaceSize == null){
			setMeasuredDimension(viewSize.x, viewSize.y);
		} else {
			setMeasuredDimension(surfaceSize.x, surfaceSize.y);
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if ((camera != null) && (surfaceSize == null)) {

			Camera.Parameters parameters = camera.getParameters();

			float screenWidth = viewSize.x;
			float screenHeight = viewSize.y;

			// The preview size is chosen once and kept when the surface is recreated, because
			// surfaceDestroyed clears only surfaceSize.
			if (previewSize == null) {
				previewSize = chooseOptimalSize(parameters.getSupportedPreviewSizes(), screenWidth, screenHeight);
			}

			float previewW = previewSize.width;
			float previewH = previewSize.height;

			// Turns the preview to match the view's orientation. For example, a 1280x720 preview
			// in a 1080x1920 portrait view becomes 720x1280.
			if ((previewH < previewW && screenHeight > screenWidth)
					|| (previewH > previewW && screenHeight < screenWidth)) {
				float swap = previewW;

				previewW = previewH;
				previewH = swap;
			}

			// Uses the smaller of the two scale factors so the scaled preview fits inside the
			// view. For a 1080x2000 view and a 720x1280 preview, the factors are 2000/1280=1.5625
			// and 1080/720=1.5, so 1.5 gives 1080x1920.
			float ratio = screenHeight / previewH;
			float tmp = screenWidth / previewW;

			if (!(ratio < tmp)) {
				ratio = tmp;
			}

			previewW = previewW * ratio;
			previewH = previewH * ratio;

			// surfaceSize always holds the shorter side in x, whatever the view's orientation.
			if (previewW < previewH) {
				surfaceSize = new Point((int)previewW, (int)previewH);
			} else {
				surfaceSize = new Point((int)previewH, (int)previewW);
			}

			// When a target aspectRatio is set and differs from x/y by more than 0.01, both sides
			// grow by 1+difference, so the x/y ratio stays the same. For example, 0.6 against
			// 1080x1920 (0.5625) gives a factor of 1.0375 and a size of 1120x1992.
			if (this.aspectRatio > 0) {
				float sizeRatio = (float)surfaceSize.x / (float)surfaceSize.y;
				float subtrahend = Math.abs(this.aspectRatio - sizeRatio);

				// Разница больше 1 %
				if (subtrahend > 0.01f) {
					ratio = 1.0f + subtrahend;

					surfaceSize.set((int) (surfaceSize.x * ratio), (int) (surfaceSize.y * ratio));
				}
			}

			// The camera gets the chosen supported size, not the swapped or scaled one.
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			camera.setParameters(parameters);

			try {
				camera.startPreview();
			} catch (Exception ex) {
				ex.printStackTrace();

				// The cast assumes the view lives in a CaptureActivity.
				CaptureActivity activity = (CaptureActivity)getContext();

				activity.finishWithError(Utils.stackTraceToString(ex));
			}

			// Makes onMeasure run again so the new surfaceSize takes effect.
			requestLayout();

			CaptureActivity activity = (CaptureActivity) getContext();

			// On API 24 and below, the activity's current display rotation is applied again once
			// the preview has started.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
				activity.updateRotation(activity.displayRotation, activity.displayRotation);
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		surfaceSize = null;
	}

	/**
	 * Compares shorter/longer side ratios, so orientation does not matter, and skips sizes larger
	 * than the device's real screen. The strict comparison keeps the first of any equally close
	 * sizes. The result is null if the list is empty or every size is skipped. For example, a
	 * target of 1080x1920 (0.5625) prefers 1280x720 (0.5625) to 640x480 (0.75).
	 */
	public final Size chooseOptimalSize(List<Size> sizes, float width, float height) {
		float aspectRatio = width > height ? height/width : width/height;

		Size preferred = null;
		float minDifferentAspectRatio = Float.MAX_VALUE;

		Point screentSize = new Point();
		Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
		display.getRealSize(screentSize);

		int maxSize = screentSize.x > screentSize.y ? screentSize.x : screentSize.y;
		int minSize = screentSize.x > screentSize.y ? screentSize.y : screentSize.x;

		for (Size cur : sizes) {
			if (cur.width > maxSize || cur.height > minSize) {
				continue;
			}

			float curAspectRatio = cur.height > cur.width
					? (float)cur.width / (float)cur.height
					: (float)cur.height / (float)cur.width;

			float different = Math.abs(aspectRatio - curAspectRatio);

			if (different < minDifferentAspectRatio) {
				minDifferentAspectRatio = different;
				preferred = cur;
			}
		}

		return preferred;
	}

	public CameraOldPreview(Context context) {
		super(context);
	}
}
