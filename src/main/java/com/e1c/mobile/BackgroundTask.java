/*
 * A single Runnable that dispatches on a task id to one of several small jobs. Each job reads its
 * input from the untyped payload field, cast to the type that case expects. Case 0 checks the call
 * log for tracked calls and reposts itself every second. The other cases show a dialog, re-lay out
 * a camera preview, start video recording, set up camera controls, refresh a menu owner or report
 * a dropped call. The no-argument constructor selects id 7, which falls to the default case.
 */
package com.e1c.mobile;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CallLog;

import java.util.Date;
import java.util.Iterator;

public final class BackgroundTask implements Runnable
{
	/**
	 * Fixed at construction. The payload must match the cast in the matching case, or run throws
	 * ClassCastException.
	 */
	public final int taskId;
	public Object payload;

	public BackgroundTask()
	{
		taskId = 7;
	}

	@Override
	public final void run()
	{
		switch (taskId)
		{
			case 0:
				// Each tracked call is looked up in the call log by number. The first call with a
				// matching log entry is ended and the scan stops.
				Iterator<PhoneCall> active_iter = TelephonyToolsImpl.activeCalls.iterator();
				
				while (active_iter.hasNext())
				{
					PhoneCall call = active_iter.next();
					final String phone_number = call.number;
					
		            ContentResolver contentResolver = App.sActivity.getContentResolver();
		            Uri callUri = CallLog.Calls.CONTENT_URI;
		            String projection[] = new String[] {CallLog.Calls.DATE, CallLog.Calls.DURATION };
		            Cursor cursor;
		            int duration = -1;
		            // API level 30 and later pass selection, sort and limit as Bundle query
		            // arguments. Older levels put the sort and the limit into the sort-order
		            // string.
		            if (Build.VERSION.SDK_INT >= 30)
		            {
		                Bundle queryArgs = new Bundle();
		                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, CallLog.Calls.NUMBER + "=?");
		                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[] {phone_number});
		                queryArgs.putStringArray(android.content.ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[] {CallLog.Calls.DATE});
		                queryArgs.putInt(android.content.ContentResolver.QUERY_ARG_SORT_DIRECTION, android.content.ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
		                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1); 
		                cursor = contentResolver.query(callUri, projection, queryArgs, null);
		            }
		            else
		            {
		                StringBuilder selection = new StringBuilder("(" + CallLog.Calls.NUMBER + "=?)");
		
		                String manufacturer = Build.MANUFACTURER;
		                if (manufacturer.contains("samsung") || manufacturer.contains("Samsung"))
		                {
		                    // On Samsung devices, restrict to logtype 100
		                    selection.append(" AND logtype='100'");
		                }
		                
		                cursor = contentResolver.query(callUri, projection, selection.toString(), new String[] {phone_number}, "date DESC LIMIT 1");
		            }
		            if (cursor != null) {
		                if (cursor.moveToFirst()) {
		                    final long date_index = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
		                    duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
		                    // A log entry counts only if its date lies within 400 ms of the
		                    // tracked start time. With a start of 1000, a log date of 1350 matches
		                    // and 1500 does not, which leaves duration at -1.
		                    if (Math.abs(date_index - call.startTime) > 400) {
		                        duration = -1;
		                    }
		                }
		                cursor.close();
		            }
		            
					if (duration != -1)
					{
						call.endTime = (new Date()).getTime();
						TelephonyToolsImpl.endCall(call);
						// This break leaves only the while loop, so the task still reschedules
						// itself below.
						break;
					}
				}
				
				final TelephonyToolsImpl tools = (TelephonyToolsImpl)payload;
				// Reposts this same task after 1000 ms, so the polling repeats every second.
				tools.handler.postDelayed(this, 1000);
				break;

			case 1:
				final App activity = (App)payload;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(2131820748);
				builder.setMessage(2131820747);
				builder.setNegativeButton(2131820751, new DialogButtonListener(this, 2));
				AlertDialog dialog = builder.create();
				dialog.show();
				break;

			case 2:
				final CameraNewHolder new_camera = (CameraNewHolder)payload;
				CameraNewImpl local_camera = new_camera.camera;
				// Re-lays out only when the camera device is open and the preview surface is
				// available, using the preview's stored surface size.
				if (local_camera.cameraDevice != null)
				{
					CameraNewPreview preview = local_camera.preview;
					if (preview.isAvailable())
					{
						preview.layoutPreview(preview.surfaceWidth, preview.surfaceHeight);
					}
				}
				break;

			case 3:
				CameraSessionCallback session = (CameraSessionCallback)payload;
				CaptureActivity actv = session.camera.activity;
				
				actv.recording = true;
			    actv.recorder.start();
			    // Once recording has started, shutter clicks go to the capture activity, and the
			    // timer counts from zero.
			    actv.shutterButton.setOnClickListener((CaptureActivity)actv);
	
			    actv.timer.setBase(SystemClock.elapsedRealtime());
			    actv.timer.start();
				break;

			case 4:
				CameraOldImpl camera = (CameraOldImpl)payload;
				camera.activity.setupControls(camera.previewReady);
				break;

			case 5:
				ToggleAnimationListener fadeOutListener = (ToggleAnimationListener)payload;
				fadeOutListener.host.refreshItems();
				fadeOutListener.host.refreshLayout();
				break;

			case 6:
				MenuItemOwner host = (MenuItemOwner)payload;
				host.refreshItems();
				host.refreshLayout();
				host.contentContainer.setAlpha(1.0f);
				break;

			default:
				PhoneCall dropped_call = (PhoneCall)payload;
				if (dropped_call.handle != 0)
				{
					// A call already marked as type 1 is left alone and keeps its payload.
					// Otherwise it is marked and reported once. A call with handle 0 is only
					// released.
					if (dropped_call.callType == 1) break;
					dropped_call.callType = 1;
					dropped_call.report();
				}
				payload = null;
				break;
		}
	}
	
	public BackgroundTask(final int taskId, final Object payload)
	{
		this.taskId = taskId;
		this.payload = payload;
	}
}
