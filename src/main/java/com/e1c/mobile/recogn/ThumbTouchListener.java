/*
 * On ACTION_DOWN it asks the adapter's ItemTouchHelper to drag this holder, doing nothing when no
 * helper is attached; returning false leaves the event to the view.
 */
package com.e1c.mobile.recogn;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching a row's handle in the reordering grid starts dragging that row.
 */
public final class ThumbTouchListener implements View.OnTouchListener
{
    public final GalleryAdapter adapter;
    public final ThumbHolder holder;

    public ThumbTouchListener(GalleryAdapter adapter, ThumbHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // The drag starts on the first touch, without waiting for a long press.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && adapter.touchHelper != null)
            adapter.touchHelper.startDrag(holder);
        return false;
    }
}
