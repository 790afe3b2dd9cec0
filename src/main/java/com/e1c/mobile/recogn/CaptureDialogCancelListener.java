/*
 * Clears the activity's dialog reference when a dialog is cancelled; every mode does the same.
 */
package com.e1c.mobile.recogn;

import android.content.DialogInterface;

public final class CaptureDialogCancelListener
    implements DialogInterface.OnCancelListener
{
    public final int mode;
    public final CaptureActivity activity;

    public CaptureDialogCancelListener(CaptureActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        switch (mode)
        {
        case 0:
            activity.dialog = null;
            break;

        default:
            activity.dialog = null;
            break;
        }
        return;
    }
}
