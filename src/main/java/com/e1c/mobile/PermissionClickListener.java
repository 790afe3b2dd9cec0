/*
 * Handles a button in a permission dialog, with behaviour chosen by action. Actions 0 and 2 queue
 * a SettingsRequest in App.pendingPermissionRequests and then open a system settings screen. Their
 * request codes 9501 and 9500 match that request's getFrameRate for kinds 0 and 1. Action 1
 * reports denial to native code, and any other action also clears externalStorageManagerGranted
 * before reporting denial.
 */
package com.e1c.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class PermissionClickListener implements DialogInterface.OnClickListener
{
	public final int action;
	public final long nativeId;

	public PermissionClickListener(long nativeId, int action)
	{
		this.action = action;
		this.nativeId = nativeId; 
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch(action)
		{
			case 0:
				long nativeId = this.nativeId;
				SettingsRequest r = new SettingsRequest(nativeId, 0);
				// The request is queued before the launch so that it is already pending when the
				// settings result returns; if the launch throws, native code is told the
				// permission was denied.
				App.pendingPermissionRequests.add(r);
				try
				{
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + App.sActivity.getPackageName())); //$NON-NLS-1$
					App.sActivity.startActivityForResult(intent, 9501);
				}
				catch(Exception e)
				{
					App.NativeOnPermission(nativeId, false);
				}
				
				break;
			case 1:
				App.NativeOnPermission(this.nativeId, false);
				break;
			case 2:
				SettingsRequest r2 = new SettingsRequest(this.nativeId, 1);
				App.pendingPermissionRequests.add(r2);
				try
				{
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
					intent.addCategory("android.intent.category.DEFAULT"); //$NON-NLS-1$
					intent.setData(Uri.parse("package:" + App.sActivity.getApplicationContext().getPackageName())); //$NON-NLS-1$
					App.sActivity.startActivityForResult(intent, 9500);
				}
				catch(Exception e)
				{
					// If the per-app all-files screen cannot be opened, the general all-files
					// access screen is opened instead, with no package data and the same request
					// code.
					Intent intent = new Intent();
					intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
					App.sActivity.startActivityForResult(intent, 9500);
				}
				
				break;
			default:
				App.externalStorageManagerGranted = false;
				App.NativeOnPermission(this.nativeId, false);
				break;
		}
	}
}
