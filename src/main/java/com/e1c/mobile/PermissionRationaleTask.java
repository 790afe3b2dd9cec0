/*
 * Runnable that shows a one-button rationale dialog on App.sActivity, then passes the stored
 * permissions and request code on to the system request.
 */
package com.e1c.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows why permissions are needed before the system asks for them; its one button goes on to
 * the system request, whose answer comes back through App.onRequestPermissionsResult.
 */
public final class PermissionRationaleTask implements Runnable, DialogInterface.OnClickListener
{
	public final String[] permissions;
	public final int requestCode;
	public final String message;

	/**
	 * The request code is handed to the system with the permissions and comes back with the
	 * answer, tying that answer to this request.
	 */
	public PermissionRationaleTask(String[] permissions, int requestCode, String message)
	{
		this.permissions = permissions;
		this.requestCode = requestCode;
		this.message = message;
	}

	@Override
	public final void run()
	{
		// Not cancelable: the pending request entry is answered only once the system request has
		// run.
		new AlertDialog.Builder(App.sActivity)
		.setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2"))
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, this)
		.setCancelable(false)
		.create()
		.show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// which is not checked, since the dialog has only the positive button.
		App.sActivity.requestPermissions(permissions, requestCode);
	}
}
