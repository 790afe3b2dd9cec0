/*
 * Looks up the row's four child views once in the constructor, so binding reuses them instead of
 * searching the layout each time.
 */
package com.e1c.mobile.recogn;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e1c.mobile.R;

/**
 * Row of the page reordering grid (layout gallery_row): the quality frame, the page thumbnail, its
 * number and the handle that starts a drag.
 */
public final class ThumbHolder extends RecyclerView.ViewHolder
{
    public final View frameView;
    public final ImageView thumbnailView;
    public final TextView numberView;
    public final View touchView;

    public ThumbHolder(View itemView)
    {
        super(itemView);
        // Each field is whatever findViewById finds under these ids in the row layout, so changing
        // the layout's ids changes what these fields hold.
        frameView = itemView.findViewById(R.id.recogn_thumb_frame);
        thumbnailView = itemView.findViewById(R.id.recogn_thumb_image);
        numberView = itemView.findViewById(R.id.recogn_thumb_number);
        touchView = itemView.findViewById(R.id.recogn_thumb_handle);
    }
}
