/*
 * Shows an action mode menu built from parallel title and id arrays, and reports the outcome to
 * native code through UIView.dispatchActionItemClick. The actionHandled flag allows one report per
 * mode: the clicked item's id, or -1 when the mode is destroyed without a click. On destroy the
 * callback also clears the view's actionMode field. A given content rect places the menu; without
 * one the whole anchor view is used.
 */
package com.e1c.mobile;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public final class ContextActionModeCallback implements App.IActionModeCallback2, ActionMode.Callback
{
    public final String[] titles;
    public final int[] itemIds;
    public final UIView view;
    public final int[] contentRect;
    public boolean actionHandled;

    public ContextActionModeCallback(UIView view, String[] titles, int[] itemIds, int[] contentRect)
    {
        this.view = view;
        this.titles = titles;
        this.itemIds = itemIds;
        this.contentRect = contentRect;
    }

    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu)
    {
        // Titles and itemIds are parallel, so itemIds must be at least as long as titles or
        // indexing throws.
        for (int i = 0; i < titles.length; i++)
        {
            // 5 combines SHOW_AS_ACTION_IF_ROOM and SHOW_AS_ACTION_WITH_TEXT.
            menu.add(0, itemIds[i], 0, titles[i])
                    .setShowAsAction(5);
        }

        return true;
    }

    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
    {
        return true;
    }

    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item)
    {
        int id = item.getItemId();
        // A second click before the mode closes is not reported again.
        if (!actionHandled)
        {
            UIView.dispatchActionItemClick(id, view.nativeHandle);
            actionHandled = true;
        }

        // Finishing leads to onDestroyActionMode, which then sends no -1 because the flag is
        // already set.
        actionMode.finish();
        return true;
    }

    public final void onDestroyActionMode(ActionMode actionMode)
    {
        // Report dismissal without a selection as item -1
        if (!actionHandled)
        {
            UIView.dispatchActionItemClick(-1, view.nativeHandle);
            actionHandled = true;
        }

        view.actionMode = null;
    }

    public final void onGetContentRect(ActionMode mode, View view, Rect outRect)
    {
        // Expects left, top, right and bottom in the first four entries.
        int contentRect[] = this.contentRect;
        if (contentRect != null)
        {
            outRect.set(contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
            return;
        }

        // The parameter view shadows the field here, so the anchor view's own size is used.
        if (view != null)
        {
            outRect.set(0, 0, view.getWidth(), view.getHeight());
            return;
        }

        outRect.set(0, 0, 0, 0);
    }
}
