/*
 * Shows a dialog explaining why permissions are needed, with Allow and Deny both handled by
 * DialogButtonListener. Allow asks the system for the permissions under requestCode. Deny removes
 * the saved preference entries, reports false to native code, removes the pending CallbackRequest
 * and passes false to onResult when one is set.
 */
package com.e1c.mobile;

import android.app.AlertDialog;

public final class PermissionRequest implements Runnable
{
	public final int requestCode;
	public final long nativeId;
	public final CallbackRequest request;
	public final PermissionResultConsumer onResult;
	public final String[] permissions;
	public final String message;
	
	public PermissionRequest(String msg, String[] perms, int requestCode, long nativeId, CallbackRequest request, PermissionResultConsumer onResult)
	{
		message = msg;
		permissions = perms;
		this.requestCode = requestCode;
		this.nativeId = nativeId;
		this.request = request;
		this.onResult = onResult;
	}

	@Override
	public final void run()
	{
		// The dialog is not cancelable, so it closes only through one of its two buttons.
		new AlertDialog.Builder(App.sActivity)
		.setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2"))
		.setMessage(message)
		.setPositiveButton(Utils.NativeLoadString("IDS_ALLOW"), new DialogButtonListener(this, 1))
		.setNegativeButton(Utils.NativeLoadString("IDS_DENY"), new DialogButtonListener(this, 0))
		.setCancelable(false)
		.create()
		.show();
	}
}
