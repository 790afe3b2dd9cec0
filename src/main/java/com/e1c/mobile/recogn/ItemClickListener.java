/*
 * Click handler tied to one view holder, so it reads the holder's adapter position at click time,
 * not a position captured at bind time.
 */
package com.e1c.mobile.recogn;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click on a page of the strip: selects that page in its Gallery (ignored outside selection mode).
 */
public final class ItemClickListener implements View.OnClickListener
{
    public final Gallery.ItemViewHolder holder;

    public ItemClickListener(Gallery.ItemViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void onClick(View view)
    {
        int position = holder.getBindingAdapterPosition();
        // The position is NO_POSITION while a layout is pending or after the row was removed, and
        // then the click is dropped.
        if (position != RecyclerView.NO_POSITION)
            ((Gallery)holder.getBindingAdapter()).selectItem(position);
    }
}
