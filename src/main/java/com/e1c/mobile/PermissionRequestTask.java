/*
 * Runnable whose kind picks what it does with its long argument. Kinds 0 and 1 forward it to
 * UIThread's timer and work-item handlers. Kind 2 shows a storage permission dialog, and every
 * other kind shows a photo and video library one. Both dialogs cannot be cancelled, so the user
 * must press Settings or Cancel. Each button gets a PermissionClickListener that carries the
 * argument and its own code.
 */
package com.e1c.mobile;

import android.app.AlertDialog;

public final class PermissionRequestTask implements Runnable
{
    public final int kind;
    public final long argument;

    /**
     * The argument comes first and the kind second, the reverse of the field order.
     */
    public PermissionRequestTask(long argument, int kind)
    {
        this.kind = kind;
        this.argument = argument;
    }

    public final void run()
    {
        long argument = this.argument;

        switch (kind)
        {
        case 0:
            UIThread.onTimer(argument);
            return;
        case 1:
            UIThread.onWorkItem(argument);
            return;
        case 2:
        {
            int deviceOrientation = App.deviceOrientation;
            String message = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_EXTERNAL_STORAGE");
            // Here Settings maps to listener code 2 and Cancel to 3, unlike codes 0 and 1 in the
            // default case.
            new AlertDialog.Builder(App.sActivity)
                    .setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2"))
                    .setMessage(message)
                    .setPositiveButton(Utils.NativeLoadString("IDS_SETTINGS"), new PermissionClickListener(argument, 2))
                    .setNegativeButton(Utils.NativeLoadString("IDS_CANCEL"), new PermissionClickListener(argument, 3))
                    .setCancelable(false)
                    .create()
                    .show();
            return;
        }
        default:
        {
            // A string resource with this name takes precedence, and the native string is used
            // only when the lookup returns null.
            String message = App.getStringByName("permission_request_image_video");
            if (message == null)
            {
                message = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_PHOTO_VIDEO_LIBRARY");
            }
            new AlertDialog.Builder(App.sActivity)
                    .setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2"))
                    .setMessage(message)
                    .setPositiveButton(Utils.NativeLoadString("IDS_SETTINGS"), new PermissionClickListener(argument, 0))
                    .setNegativeButton(Utils.NativeLoadString("IDS_CANCEL"), new PermissionClickListener(argument, 1))
                    .setCancelable(false)
                    .create()
                    .show();
            return;
        }
        }
    }
}
