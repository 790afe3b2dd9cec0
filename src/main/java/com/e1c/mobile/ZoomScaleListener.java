/*
 * Pinch-zoom handler shared by two image views and chosen by mode: 0 drives a ZoomablePhotoView,
 * any other value a ContourImageView. On begin it sets the view's scaling state (2 or 3). Each
 * scale step is forwarded with its factor and focus point. On end the state returns to 0, and a
 * scale outside 1 to 3 is animated back to the nearest limit around the view centre.
 */
package com.e1c.mobile;

import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.e1c.mobile.recogn.ContourImageView;

public final class ZoomScaleListener
	extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	/**
	 * Must match the view's real type, since the casts below are checked only at run time and a
	 * mismatch throws ClassCastException.
	 */
	public final int mode;
	public final ImageView view;

	public ZoomScaleListener(ImageView view, int mode)
	{
		super();
		this.mode = mode;
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		ImageView view = this.view;
		switch (mode)
		{
			case 0:
			{
				((ZoomablePhotoView)view).scaleBy(
					detector.getScaleFactor(),
					detector.getFocusX(),
					detector.getFocusY(),
					true);

				// Returning true marks the factor as consumed, so the detector measures the next
				// factor from this event.
				return true;
			}

			default:
			{
				((ContourImageView)view).scaleBy(
					detector.getScaleFactor(),
					detector.getFocusX(),
					detector.getFocusY(),
					true);

				return true;
			}
		}
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		ImageView view = this.view;
		switch (mode)
		{
			case 0:
			{
				ZoomablePhotoView.setState((ZoomablePhotoView)view, 2);
				return true;
			}

			default:
			{
				ContourImageView.setState((ContourImageView)view, 3);
				return true;
			}
		}
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		ImageView view = this.view;
		switch (mode)
		{
			case 0:
			{
				super.onScaleEnd(detector);

				ZoomablePhotoView zoom = (ZoomablePhotoView)view;
				ZoomablePhotoView.setState(zoom, 0);

				// Example: a pinch ending at 3.6 animates back to 3.0 about the centre, 0.7
				// animates to 1.0, and 2.2 is left as it is.
				float scale = zoom.scale;
				boolean scaled = false;

				// Clamp the scale to the range 1..3
				if (scale > 3.0f)
				{
					scale = 3.0f;
					scaled = true;
				}
				else if (scale < 1.0f)
				{
					scale = 1.0f;
					scaled = true;
				}

				if (scaled)
					zoom.postOnAnimation(new ZoomAnimation(zoom, scale, zoom.viewWidth / 2.0f, zoom.viewHeight / 2.0f, true));

				break;
			}

			default:
			{
				super.onScaleEnd(detector);

				ContourImageView zoom = (ContourImageView)view;
				ContourImageView.setState(zoom, 0);

				float scale = zoom.scale;
				boolean scaled = false;

				// Clamp the scale to the range 1..3
				if (scale > 3.0f)
				{
					scale = 3.0f;
					scaled = true;
				}
				else if (scale < 1.0f)
				{
					scale = 1.0f;
					scaled = true;
				}

				if (scaled)
					zoom.postOnAnimation(new ZoomAnimation(zoom, scale, zoom.viewWidth / 2.0f, zoom.viewHeight / 2.0f, true));

				break;
			}
		}
	}
}
