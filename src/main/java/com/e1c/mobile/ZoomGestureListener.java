/*
 * Turns gestures into actions on one of two image views, chosen by kind and cast again on every
 * call. Double taps toggle the zoom only while the view's state is 0, and a fling stops any
 * running fling before posting a new one. Long presses and confirmed single taps are passed on to
 * the view's click handling.
 */
package com.e1c.mobile;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.OverScroller;

import ui.scroll.FlingState;

public final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
	/**
	 * 0 means ZoomablePhotoView and any other value ContourImageView. It must match the view's
	 * class, because each handler casts view by it, and a mismatch throws ClassCastException.
	 */
	public final int kind;
	public final ImageView view;

	public ZoomGestureListener(ImageView view, int kind) {
		super();
		this.kind = kind;
		this.view = view;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		switch (kind) {
		case 0 : {
			ZoomablePhotoView photoView = (ZoomablePhotoView)view;
			if (photoView.state != 0) {
				return false;
			}
			// toggle between normal and 3x zoom around the tap point
			float targetScale = photoView.scale == 1.0F ? 3.0F : 1.0F;
			// Only a scale of exactly 1.0 zooms in; any other value, such as 2.5 after a pinch,
			// returns to 1.0.
			photoView.postOnAnimation(new ZoomAnimation(photoView, targetScale, e.getX(), e.getY(), false));
			return true;
		}
		default : {
			com.e1c.mobile.recogn.ContourImageView contourView = (com.e1c.mobile.recogn.ContourImageView)view;
			if (contourView.state != 0) {
				return false;
			}
			// The same rule applies as for the photo view: 1.0 goes to 3.0, and anything else goes
			// to 1.0.
			float targetScale = contourView.scale == 1.0F ? 3.0F : 1.0F;
			contourView.postOnAnimation(new ZoomAnimation(contourView, targetScale, e.getX(), e.getY(), false));
			return true;
		}
		}
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		// Returning false leaves the events inside a double tap unconsumed, so the toggle happens
		// only once, in onDoubleTap.
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		switch (kind) {
		case 0 : {
			ZoomablePhotoView photoView = (ZoomablePhotoView)view;
			FlingState fling = photoView.fling;
			// A previous fling that still has its scroller is stopped first: its target's state
			// goes back to 0 and the scroller is forced to finish.
			if (fling != null && (OverScroller)fling.payload != null) {
				ZoomablePhotoView.setState((ZoomablePhotoView)fling.target, 0);
				((OverScroller)fling.payload).forceFinished(true);
			}
			// The new fling is kept in the view's field so that the next fling can stop it; the
			// velocities are cut to int.
			photoView.postOnAnimation(photoView.fling = new FlingState(photoView,
					photoView.getContext(), (int)velocityX, (int)velocityY));
			// SimpleOnGestureListener returns false here, so the fling is reported as not
			// consumed.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		default : {
			com.e1c.mobile.recogn.ContourImageView contourView = (com.e1c.mobile.recogn.ContourImageView)view;
			FlingState fling = contourView.fling;
			if (fling != null && (OverScroller)fling.payload != null) {
				com.e1c.mobile.recogn.ContourImageView.setState((com.e1c.mobile.recogn.ContourImageView)fling.target, 0);
				((OverScroller)fling.payload).forceFinished(true);
			}
			contourView.postOnAnimation(contourView.fling = new FlingState(contourView,
					contourView.getContext(), (int)velocityX, (int)velocityY));
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		}
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		switch (kind) {
		case 0 :
			((ZoomablePhotoView)view).performLongClick();
			return;
		default :
			((com.e1c.mobile.recogn.ContourImageView)view).performLongClick();
			return;
		}
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		switch (kind) {
		case 0 :
			return ((ZoomablePhotoView)view).performClick();
		default :
			return ((com.e1c.mobile.recogn.ContourImageView)view).performClick();
		}
	}
}
