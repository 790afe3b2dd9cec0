/*
 * Keeps the CaptureActivity that receives the page chosen in a Gallery; the listener holds no
 * other state.
 */
package com.e1c.mobile.recogn;

/**
 * Selection listener of the page strip in the pages overview: Gallery.selectItem hands the
 * selected page back to this activity.
 */
public final class GallerySelectionListener implements Gallery.OnSelectionListener
{
    public final CaptureActivity activity;

    public GallerySelectionListener(CaptureActivity activity)
    {
        this.activity = activity;
    }
}
