/*
 * Handles button clicks for the capture screen's dialogs, choosing the action by the mode given at
 * construction. Every branch dismisses the dialog and clears activity.dialog. Mode 0 confirms
 * single-shot capture, mode 2 deletes the selected gallery item, and mode 1 and any other value
 * only close the dialog.
 */
package com.e1c.mobile.recogn;

import android.content.DialogInterface;

public final class CaptureDialogClickListener
    implements DialogInterface.OnClickListener
{
    public final int mode;
    public final CaptureActivity activity;

    public CaptureDialogClickListener(CaptureActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
        case 0:
            dialog.dismiss();
            activity.dialog = null;
            activity.singleShot = true;
            // The single-shot flag is set before the mode switch, so the switch sees the
            // confirmation.
            activity.setMode(1);
            break;

        case 1:
            dialog.dismiss();
            activity.dialog = null;
            break;

        case 2:
            dialog.dismiss();
            Gallery.Item item = null;
            activity.dialog = null;
            // An index of -1 means nothing is selected, so nothing is removed.
            if (activity.galleryAdapter.selectedIndex != -1)
            {
                activity.galleryAdapter.removeItem(activity.galleryAdapter.selectedIndex);
                // After removal, the item now at selectedIndex becomes current only in selection
                // mode; otherwise currentItem becomes null.
                if (activity.galleryAdapter.selectionMode && activity.galleryAdapter.selectedIndex != -1)
                    item = (Gallery.Item)activity.galleryAdapter.items.get(activity.galleryAdapter.selectedIndex);
                activity.currentItem = item;
                if (item != null)
                    activity.pagesView.scrollToPosition(activity.galleryAdapter.items.indexOf(item));
            }
            // With one or no items left, the activity returns to mode 1, even when nothing was
            // removed.
            if (activity.galleryAdapter.items.size() <= 1)
                activity.setMode(1);
            break;

        default:
            dialog.dismiss();
            activity.dialog = null;
            break;
        }
    }
}
