package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One item animating back to its place after a drag or swipe (in RecyclerDelegate.itemTasks):
 * cancelled once another gesture takes the item over, ended once the animation is over.
 */
public class AutoFocusTask
{
	public final RecyclerView.ViewHolder viewHolder;

	public boolean cancelled;

	public boolean ended;

	public AutoFocusTask(RecyclerView.ViewHolder viewHolder)
	{
		this.viewHolder = viewHolder;
	}
}
