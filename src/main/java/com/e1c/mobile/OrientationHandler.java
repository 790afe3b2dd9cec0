/*
 * Listens to the orientation sensor for two capture screens, and the constructor that ran decides
 * which. Mode 0 drives the camera CaptureActivity through its static baseOrientation and
 * displayRotation fields and updateRotation. Mode 1 drives the recogn CaptureActivity by
 * recomputing layout params and rotating its controls. Both modes snap the raw sensor angle to a
 * multiple of 90 and apply it only after it has held long enough, tracked by lastRotation and
 * changeTime. The recogn constructor also seeds the activity's rotation fields, locks its screen
 * orientation and watches the system auto-rotate setting.
 */
package com.e1c.mobile;

import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashSet;

public final class OrientationHandler extends OrientationEventListener
{
	/**
	 * A value of 0 means no change is pending; otherwise it holds the millisecond time at which
	 * the snapped angle last changed.
	 */
	public long changeTime = 0;
	/**
	 * The last snapped angle seen; each new reading is compared with it to detect a change.
	 */
	public int lastRotation;
	public final ComponentActivity activity;
	/**
	 * Holds 0 for the camera CaptureActivity and 1 for the recogn one, and selects the branch
	 * taken in enable and onOrientationChanged.
	 */
	public final int mode;

	public OrientationHandler(CaptureActivity activity, CaptureActivity listener)
	{
		// Sensor events arrive at the UI delay rate.
		super(listener, SensorManager.SENSOR_DELAY_UI);

		mode = 0;
		this.activity = activity;
		lastRotation = CaptureActivity.baseOrientation;
	}

	public OrientationHandler(com.e1c.mobile.recogn.CaptureActivity activity, com.e1c.mobile.recogn.CaptureActivity listener)
	{
		// No rate is given, so the listener uses the default sensor delay.
		super(listener);

		mode = 1;
		this.activity = activity;
		lastRotation = activity.previousRotation;
		
		int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		Point realSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
		// The device counts as portrait-natural when a display at rotation 0 or 180 is no wider
		// than it is tall, or one at 90 or 270 is no narrower. For example, a 1080x2400 panel at
		// ROTATION_0 gives true.
		boolean isPortrait = (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180) && realSize.x <= realSize.y;
		isPortrait = isPortrait || ((displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) && realSize.x >= realSize.y);
		
		activity.reverseRotation = isPortrait;
		if(!activity.reverseRotation)
			activity.previousRotation = 270;
		
		int currentRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		
		// rotationIndex and orientation start as the Surface.ROTATION_* index from 0 to 3;
		// orientation stays the reference that later angle offsets subtract.
		activity.rotationIndex = currentRotation;
		activity.orientation = currentRotation;
		
		// The index is converted to degrees, so ROTATION_270 gives 270.
		activity.previousRotation = 90 * currentRotation;
		activity.rotationDegrees = activity.previousRotation;
		int actualOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		// Locks the activity in the orientation it started in. For landscape-natural devices the
		// table is shifted by a quarter turn, so ROTATION_0 there maps to LANDSCAPE.
		if (activity.reverseRotation)
		{
			if (currentRotation == Surface.ROTATION_0)
				actualOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			else if (currentRotation == Surface.ROTATION_90)
				actualOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else if (currentRotation == Surface.ROTATION_180)
				actualOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			else if (currentRotation == Surface.ROTATION_270)
				actualOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		else
		{
			if (currentRotation == Surface.ROTATION_0)
				actualOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else if (currentRotation == Surface.ROTATION_90)
				actualOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			else if (currentRotation == Surface.ROTATION_180)
				actualOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			else if (currentRotation == Surface.ROTATION_270)
				actualOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		activity.setRequestedOrientation(actualOrientation);

		// ACCELEROMETER_ROTATION reads 0 when auto-rotate is off, and it defaults to 0 if the
		// setting is missing. orientationFlag is true in that case, and while it stays true
		// enable() will not start the listener.
		int rotation = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		activity.orientationFlag = rotation == 0;
		
		ContentResolver r = activity.getContentResolver();
		// The activity's observer is notified whenever the auto-rotate setting changes; the true
		// argument also covers descendant URIs.
		r.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, activity.contentObserver);
		if(activity.orientationFlag)
			disable();
	}
	
	@Override
	public void enable()
	{
		// Mode 1 enables the listener only while auto-rotate is on; mode 0 enables it
		// unconditionally.
		switch(mode)
		{
			case 0:
				super.enable();
				break;
			default:
				if(!((com.e1c.mobile.recogn.CaptureActivity)activity).orientationFlag)
					super.enable();
				break;
		}
	}

	@Override
	public final void onOrientationChanged(int orientation)
	{
		switch(mode)
		{
			case 0:
				CaptureActivity cameraActivity = (CaptureActivity)activity;
				// determine our orientation based on sensor response
				if (orientation != ORIENTATION_UNKNOWN)
				{
					// round the sensor angle to the nearest quarter turn
					int newOrientation = (405 - orientation) / 90 * 90;
					// 405 minus the sensor angle lies in 46..405, and integer division snaps it.
					// For example, sensor 80 gives 325/90*90 = 270, and sensor 10 gives 395, which
					// snaps to 360 and is wrapped here to 0.
					while (newOrientation >= 360)
						newOrientation -= 360;
					// This is a static field shared with CaptureActivity, so the newest snapped
					// angle is visible there even before it is applied.
					CaptureActivity.displayRotation = newOrientation;
					// A different angle restarts the settle timer, while a repeated angle leaves
					// the pending timer running.
					if (lastRotation != CaptureActivity.displayRotation)
					{
						changeTime = System.currentTimeMillis();
						lastRotation = CaptureActivity.displayRotation;
					}
				}

				// apply the change only after it has stayed for 150 ms
				if (changeTime != 0)
				{
					long delta = System.currentTimeMillis() - changeTime;
					// The check runs only inside sensor callbacks, so a pending change is applied
					// on the first event after the delay and waits if events stop.
					if (delta > 150)
					{
						changeTime = 0;
						if (CaptureActivity.baseOrientation != CaptureActivity.displayRotation)
						{
							// updateRotation receives the old and new angles before
							// baseOrientation advances, so it sees both.
							cameraActivity.updateRotation(CaptureActivity.baseOrientation, CaptureActivity.displayRotation);
							CaptureActivity.baseOrientation = CaptureActivity.displayRotation;
						}
					}
				}
				break;

			default:
				com.e1c.mobile.recogn.CaptureActivity cap = (com.e1c.mobile.recogn.CaptureActivity)activity;

				if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN)
				{
					// round the sensor angle to the nearest quarter turn
					int k = (405 - orientation) / 90 * 90;
					while (k >= 360)
						k -= 360;
					// Unlike mode 0, the snapped angle is written into the activity at once, with
					// rotationIndex as its quarter-turn count from 0 to 3.
					cap.rotationDegrees = k;
					cap.rotationIndex = k / 90;
					if (lastRotation != k)
					{
						changeTime = System.currentTimeMillis();
						lastRotation = cap.rotationDegrees;
					}
				}

				// apply the change only after it has stayed for 150 ms
				if (changeTime != 0)
				{
					long delta = System.currentTimeMillis() - changeTime;
					if (delta > 150)
					{
						changeTime = 0;
						// previousRotation is the last angle applied to the layout, and
						// rotationDegrees is the angle that has just settled.
						if (cap.previousRotation != cap.rotationDegrees)
						{
							// Both angles are made relative to the start rotation by subtracting
							// orientation*90 before normalizeAngle. For example, with orientation
							// 1 and rotationDegrees 180 the value is 180 - 90 = 90.
							int oldOrientation = cap.normalizeAngle(cap.previousRotation - cap.orientation * 90);
							int newOrientation = cap.normalizeAngle(cap.rotationDegrees - cap.orientation * 90);
							// rotationDegrees is 0 or 180 when the device is held along the same
							// axis it was in at start.
							boolean alongNaturalAxis = cap.rotationDegrees == 0 || cap.rotationDegrees == 180;

							// Controls can be null until created, so only existing ones get
							// freshly computed layout params.
							if (null != cap.autoCaptureButton)
							{
								cap.autoCaptureButton.setLayoutParams(cap.autoCaptureParams());
							}

							if (null != cap.shutterButton)
							{
								cap.shutterButton.setLayoutParams(cap.shutterParams());
							}

							if (null != cap.counterContainer)
							{
								cap.counterContainer.setLayoutParams(cap.counterParams());
							}

							if (null != cap.bottomBar)
							{
								cap.bottomBar.setLayoutParams(cap.bottomBarParams());
							}
							
							if(null != cap.filterOptions)
							{
								cap.filterOptions.setLayoutParams(cap.filterOptionsParams());
							}

							if (null != cap.pagesView)
							{
								LinearLayoutManager lm = (LinearLayoutManager)cap.pagesView.getLayoutManager();
								// The page strip is reversed for these pairs of start index and
								// current angle. For example, starting at index 0 and now at 180
								// reverses it, and starting at index 1 reverses it unless the
								// angle is 180.
								lm.setReverseLayout((cap.orientation == 0 && cap.rotationDegrees == 180) || (cap.orientation == 1 && cap.rotationDegrees != 180) || (cap.orientation == 2 && cap.rotationDegrees == 0) || (cap.orientation == 3 && cap.rotationDegrees == 180));

								cap.updatePagesPadding();
								cap.pagesView.setLayoutParams(cap.pagesGridParams());

								// In mode 3 the list scrolls to its last item and then to the
								// current item's index.
								if(cap.mode == 3)
								{
									cap.pagesView.scrollToPosition(cap.galleryAdapter.items.size()-1);
									cap.pagesView.scrollToPosition(cap.galleryAdapter.items.indexOf(cap.currentItem));
								}
							}

							if (null != cap.lightButton)
							{
								cap.lightButton.setLayoutParams(cap.lightParams());
							}

							if (null != cap.hintText)
							{
								cap.hintText.setLayoutParams(cap.hintParams());
							}

							if (null != cap.statusText)
							{
								cap.statusText.setLayoutParams(cap.messageTextParams());
							}
							
							if (null != cap.hintView)
							{
								// One child of the hint view is shown only while the device lies
								// along its start axis.
								cap.hintView.findViewById(2131361974).setVisibility(alongNaturalAxis ? View.VISIBLE : View.GONE);
								cap.hintView.setLayoutParams(cap.shutterParams2());
							}

							// Each control turns from the old relative angle to the new one, and
							// the same pair is used for every control so they stay aligned.
							com.e1c.mobile.recogn.CaptureActivity.animateRotation(cap.autoCaptureButton, oldOrientation, newOrientation);
							com.e1c.mobile.recogn.CaptureActivity.animateRotation(cap.counterContainer, oldOrientation, newOrientation);
							com.e1c.mobile.recogn.CaptureActivity.animateRotation(cap.shutterButton, oldOrientation, newOrientation);

							com.e1c.mobile.recogn.CaptureActivity.animateRotation(cap.cropGroup, oldOrientation, newOrientation);
							com.e1c.mobile.recogn.CaptureActivity.animateRotation(cap.rotateGroup, oldOrientation, newOrientation);

							com.e1c.mobile.recogn.CaptureActivity.animateRotation(cap.filtersGroup, oldOrientation, newOrientation);
							com.e1c.mobile.recogn.CaptureActivity.animateRotation(cap.lightButton, oldOrientation, newOrientation);
							
							if (null != cap.filterOptions)
							{
								// The filter item frames are rotated only when the filter options
								// exist.
								for(FrameLayout sv : (ArrayList<FrameLayout>)cap.filterItems)
									com.e1c.mobile.recogn.CaptureActivity.animateRotation(sv, oldOrientation, newOrientation);
							}
							
							if (null != cap.contentFrame)
							{
								// The content and overlay frames store the new relative angle and
								// request layout so that they are measured with it.
								cap.contentFrame.rotation = newOrientation;
								cap.contentFrame.requestLayout();
							}
							
							if (null != cap.overlayFrame)
							{
								cap.overlayFrame.rotation = newOrientation;
								cap.overlayFrame.requestLayout();
							}

							if (null != cap.pagesView)
							{
								// Currently bound gallery holders are rotated directly, and the
								// adapter also records the angle in itemRotation.
								for (com.e1c.mobile.recogn.Gallery.ItemViewHolder holder : cap.galleryAdapter.boundHolders)
								{
									holder.itemView.setRotation(newOrientation);
								}
								cap.galleryAdapter.itemRotation = newOrientation;
							}
							
							if (null != cap.dialog)
							{
								// An open dialog is resized for the new relative angle.
								cap.sizeDialog(cap.dialog, newOrientation, false);
							}

							cap.updateThumbnailLayout();
							// This is recorded last, so the next settled reading is compared
							// against the angle just applied.
							cap.previousRotation = cap.rotationDegrees;
						}
					}
				}
				break;
		}
	}
}
