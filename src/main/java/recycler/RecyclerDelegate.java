/*
 * State holder for an item touch helper: the callback is fixed at construction, while the attached
 * view and the item task list may change over its life.
 */
package recycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drag and swipe of a recycler view's items: the view it is attached to, the items still animating
 * back to their place (itemTasks), and the callback that is told of the gestures.
 */
public class RecyclerDelegate
{
	public final ItemTouchHelper.Callback callback;

	// Null while it is attached to no recycler view.
	public RecyclerView recyclerView;

	public final List<AutoFocusTask> itemTasks = new ArrayList<>();

	public RecyclerDelegate(ItemTouchHelper.Callback callback)
	{
		this.callback = callback;
	}
}
