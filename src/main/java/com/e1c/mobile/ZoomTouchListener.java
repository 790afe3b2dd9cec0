/*
 * Single-finger panning for a ZoomablePhotoView. Every event first goes to the view's gesture and
 * scale detectors. In states 0, 1 or 3, a down stops any running fling and enters drag state 1, a
 * move shifts the matrix by the finger's delta, and an up returns to state 0. The matrix is
 * applied to the view after every event.
 */
package com.e1c.mobile;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

public final class ZoomTouchListener
	implements View.OnTouchListener
{
	public final ZoomablePhotoView zoomView;

	public final PointF lastTouch;

	public ZoomTouchListener(ZoomablePhotoView zoomView)
	{
		this.zoomView = zoomView;
		this.lastTouch = new PointF();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		final ZoomablePhotoView zoomView = this.zoomView;

		// Send to gesture detector.
		zoomView.gestureDetector.onTouchEvent(event);

		// Send to scale listener.
		zoomView.scaleGestureDetector.onTouchEvent(event);

		Matrix matrix = zoomView.matrix;

		int mode = zoomView.state;
		if (mode == 0
			|| mode == 1
			|| mode == 3)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_MOVE:
					if (zoomView.state == 1)
					{
						float translateX = event.getX() - lastTouch.x;
						float translateY = event.getY() - lastTouch.y;
	
						// Pans only along axes where the scaled image exceeds the view, e.g. a
						// 500-wide image in a 1080-wide view moves only vertically; fixTranslation
						// is then applied to the result.
						if (ZoomablePhotoView.getScaledWidth(zoomView) <= zoomView.viewWidth)
							translateX = 0;
	
						if (ZoomablePhotoView.getScaledHeight(zoomView) <= zoomView.viewHeight)
							translateY = 0;
	
						matrix.postTranslate(translateX, translateY);
						zoomView.fixTranslation();
						// Storing the new point makes each move relative to the previous event,
						// not to the down point.
						lastTouch.set(event.getX(), event.getY());
					}
					break;

				case MotionEvent.ACTION_DOWN:
					lastTouch.set(event.getX(), event.getY());
					// A new touch halts a running fling and resets its target's state before
					// dragging starts.
					if (zoomView.fling != null && zoomView.fling.payload != null)
					{
						ZoomablePhotoView.setState((ZoomablePhotoView)zoomView.fling.target, 0);
						((OverScroller)zoomView.fling.payload).forceFinished(true);
					}
					ZoomablePhotoView.setState(zoomView, 1);
					break;

				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					ZoomablePhotoView.setState(zoomView, 0);
					break;
			}
		}

		/// Set the matrix to the imageview
		zoomView.setImageMatrix(matrix);

		// Every event is consumed.
		return true;
	}
}
