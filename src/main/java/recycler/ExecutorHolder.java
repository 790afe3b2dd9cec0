/*
 * Adds to the base holder's executor the state of one list differ: the current list and its
 * read-only snapshot, the generation counter, the update callback and the listeners. dispatch runs
 * every listener in order on the calling thread.
 */
package recycler;

import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * A list that is replaced by a diff computed off the main thread (BiometricTask kind 1, then
 * DeferredTask kind 6 on executor): the list and its read-only view, the generation of the last
 * list submitted (a diff of an older one is dropped), the callback that gets each diff's updates,
 * and the listeners run once a new list is in place.
 */
public class ExecutorHolder
	extends tasks.ExecutorHolder
{
	public final ListUpdateCallback value;

	public int generation;

	public List<Object> items;

	public List<Object> snapshot = Collections.emptyList();

	/**
	 * Copy-on-write, so a listener may be added or removed while dispatch iterates.
	 */
	public final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	public ExecutorHolder(Executor executor, ListUpdateCallback updateCallback)
	{
		super(executor);
		this.value = updateCallback;
	}

	public void dispatch()
	{
		for (Runnable listener : listeners)
			listener.run();
	}
}
