package com.e1c.mobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Button handler for the permission explanation dialog: 0 denies, 1 asks the system for
 * permissions, anything else finishes the App held by a BackgroundTask.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener
{
	public final Runnable action;
	public final int buttonType;

	public DialogButtonListener(Runnable action, int buttonType)
	{
		this.buttonType = buttonType;
		this.action = action;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Runnable action = this.action;
		switch(buttonType)
		{
			case 0:
				PermissionRequest request = (PermissionRequest)action;
				
				// clear the saved entries of the denied permissions
				SharedPreferences prefs = App.sActivity.getSharedPreferences("prefs.dat", android.content.Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				String[] perms = request.permissions;
				for(String perm : perms)
					editor.remove(perm);
				// commit writes synchronously, so the removals are saved before the native side is
				// told about the denial.
				editor.commit();
				
				App.NativeOnPermission(request.nativeId, false);
				// The matching pending entry is dropped so no later result is delivered for this
				// request.
				App.pendingPermissionRequests.remove(request.request);
				
				PermissionResultConsumer callback = request.onResult;
				if(null != callback)
					callback.accept(Boolean.FALSE);
				
				break;
			case 1:
				request = (PermissionRequest)action;
				App.sActivity.requestPermissions(request.permissions, request.requestCode);
				break;
			default:
				((App)((BackgroundTask)action).payload).finish();
				break;
		}
	}
}
