/*
 * DiffUtil callback over two lists taken from a BiometricTask at construction, value as old and
 * text as new. Items match by null-safe equals, null matching only null.
 */
package tasks;

import java.util.List;

import androidx.recyclerview.widget.DiffUtil;

import com.e1c.mobile.BiometricTask;

/**
 * Compares the old list (value) and the new list (text) of a BiometricTask of kind 1 for
 * DiffUtil; equal items are the same item with the same contents.
 */
public final class TaskBody
	extends DiffUtil.Callback
{
	public final List oldList;

	public final List newList;

	public TaskBody(BiometricTask task)
	{
		// Stored as given, not copied; a change to either list while the diff runs would change
		// what is compared.
		this.oldList = (List)task.value;
		this.newList = (List)task.text;
	}

	@Override
	public int getOldListSize()
	{
		return oldList.size();
	}

	@Override
	public int getNewListSize()
	{
		return newList.size();
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
	{
		Object oldItem = oldList.get(oldItemPosition);
		Object newItem = newList.get(newItemPosition);
		return oldItem == null ? newItem == null : oldItem.equals(newItem);
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
	{
		// Called only for items found the same above, which are equal.
		return true;
	}
}
