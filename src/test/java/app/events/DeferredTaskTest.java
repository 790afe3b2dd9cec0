/*
 * Builds a one-item RecyclerView in a Robolectric activity and hands it to a RecyclerDelegate
 * whose callback allows only left swipes. The item's task is marked ended before a DeferredTask
 * for it runs. The callback records its arguments, so the assertion checks that running the task
 * passes the task's view holder and the swipe direction to onSwiped.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import recycler.AutoFocusTask;
import recycler.RecyclerDelegate;

/** A swiped item's task: once the list's animations and item tasks have ended, the swipe reaches the callback. */
@RunWith(RobolectricTestRunner.class)
public class DeferredTaskTest
{
	@Test
	public void anEndedSwipeReachesTheCallbackWithItsDirection()
	{
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity activity = controller.get();
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		// With no item animator the list has no running animations that could hold the deferred
		// swipe back.
		list.setItemAnimator(null);
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>()
		{
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
			{
				View item = new View(activity);
				// A nonzero height lets the layout place the item, so a view holder exists for
				// position 0.
				item.setMinimumHeight(40);
				return new RecyclerView.ViewHolder(item) {};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
			{
			}

			@Override
			public int getItemCount()
			{
				return 1;
			}
		});
		activity.setContentView(list);
		controller.start().resume().visible();
		// Idling the main looper runs the pending layout pass that creates the view holder for
		// position 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

		List<Object> swiped = new ArrayList<>();
		// Drag directions 0 and swipe direction LEFT: only left swipes are allowed, and onMove
		// refuses any move.
		RecyclerDelegate delegate = new RecyclerDelegate(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT)
		{
			@Override
			public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to)
			{
				return false;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder holder, int direction)
			{
				swiped.add(holder);
				swiped.add(direction);
			}
		});
		delegate.recyclerView = list;
		AutoFocusTask item = new AutoFocusTask(list.findViewHolderForAdapterPosition(0));
		// Marked ended up front, so the item task already counts as finished when the DeferredTask
		// checks it.
		item.ended = true;
		delegate.itemTasks.add(item);

		new DeferredTask(delegate, item, ItemTouchHelper.LEFT).run();
		assertEquals(Arrays.asList(item.viewHolder, ItemTouchHelper.LEFT), swiped);
	}
}
