/*
 * Acts only on ACTION_UP and always returns false, so the touch is never consumed and the view's
 * other handling still runs.
 */
package com.e1c.mobile.recogn;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on one of the post-processing filter options (CaptureActivity.onFiltersClick): once the
 * finger lifts, that option becomes the page's filter and the document is extracted again with it.
 * Each option's view id is its index in postFilters.
 */
public final class FilterTouchListener implements View.OnTouchListener
{
    public final CaptureActivity activity;

    public FilterTouchListener(CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        CaptureActivity a = activity;
        // Lifting on the option that is already selected, or while no page is current, changes
        // nothing.
        if (event.getActionMasked() != MotionEvent.ACTION_UP || view == a.selectedFilterView || a.currentItem == null)
            return false;
        if (a.selectedFilterView != null)
        {
            a.selectedFilterView.setSelected(false);
            // The previous option is dimmed to 0.6 alpha; the new one is shown fully opaque.
            a.selectedFilterView.setAlpha(0.6f);
        }
        view.setSelected(true);
        view.setAlpha(1.0f);
        a.selectedFilterView = view;
        Gallery.Item item = a.currentItem;
        item.filterIndex = view.getId();
        // The rotation index wraps at 4, so orientation 3 plus rotation 2 gives 1; the filter is
        // looked up with the index stored just above.
        CaptureActivity.extractDocumentEx(a.nativeHandle, item.contour, (item.orientation + item.rotation) % 4,
                a.postFilters[item.filterIndex]);
        return false;
    }
}
