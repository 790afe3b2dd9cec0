/*
 * Lays out a RecyclerView as a grid whose column count follows its width.
 */
package com.e1c.mobile.recogn;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridRecyclerView extends RecyclerView
{

    public GridRecyclerView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // One column per 176dp of width, at least one
        if (changed)
            setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, (right - left) / Math.round(176F * getContext().getResources().getDisplayMetrics().density))));
        // The layout manager is replaced only when the bounds change, and before super.onLayout,
        // so this pass uses the new count. Example: 1080px at density 3 gives 1080 / 528 = 2
        // columns.
        super.onLayout(changed, left, top, right, bottom);
    }
}
