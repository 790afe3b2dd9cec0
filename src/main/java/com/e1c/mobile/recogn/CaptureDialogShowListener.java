/*
 * Styles a dialog once it is shown. The positive button (-1) gets the accent color, and the
 * negative button (-2) gets the accent color in mode 0 and opaque red otherwise. The dialog is
 * then sized for the device rotation relative to the screen.
 */
package com.e1c.mobile.recogn;

import android.content.DialogInterface;

public final class CaptureDialogShowListener
    implements DialogInterface.OnShowListener
{
    public final int mode;
    public final CaptureActivity activity;

    public CaptureDialogShowListener(CaptureActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        switch (mode)
        {
        case 0:
            // activity.dialog is styled, not the dialog passed in, so it must be assigned before
            // the dialog shows.
            activity.dialog.getButton(-1).setTextColor(activity.accentColor);
            activity.dialog.getButton(-2).setTextColor(activity.accentColor);
            // The angle is rotationDegrees minus the screen orientation in degrees, e.g. 270 −
            // 1·90 = 180, passed through normalizeAngle.
            activity.sizeDialog(activity.dialog, activity.normalizeAngle(activity.rotationDegrees - activity.orientation * 90), true);
            break;

        default:
            activity.dialog.getButton(-1).setTextColor(activity.accentColor);
            activity.dialog.getButton(-2).setTextColor(0xffff0000);
            activity.sizeDialog(activity.dialog, activity.normalizeAngle(activity.rotationDegrees - activity.orientation * 90), true);
            break;
        }
        return;
    }
}
