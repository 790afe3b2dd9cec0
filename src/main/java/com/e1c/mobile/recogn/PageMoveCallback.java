/*
 * ItemTouchHelper calls onMove for each step of a drag and clearView when the drag ends. The swipe
 * flags passed to the constructor are 0, so no swipe can start and onSwiped has nothing to do.
 */
package com.e1c.mobile.recogn;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Drag callback of the page reordering grid: rows move in every direction and are not swiped
 * away. A move changes only the adapter's displayItems; onConfirmClick adopts the new order.
 */
public final class PageMoveCallback extends ItemTouchHelper.SimpleCallback
{
    public PageMoveCallback()
    {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        GalleryAdapter adapter = (GalleryAdapter)recyclerView.getAdapter();
        int from = viewHolder.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        // Without an adapter, or when either holder is not bound to a position, the move is
        // refused.
        if (adapter == null || from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION)
            return false;
        ArrayList items = adapter.displayItems;
        // Removing and then inserting at the target shifts the rows in between by one: moving from
        // 0 to 2 in A, B, C gives B, C, A.
        items.add(to, items.remove(from));
        // Only the moved row is reported during the drag; the full rebind is left to clearView.
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
    }

    /**
     * Rebinds the rows once a drag ends, so the page numbers follow the new order.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        super.clearView(recyclerView, viewHolder);
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
