// Stand-in for Huawei's HMF tasks library (com.huawei.hmf.tasks), which no registry serves: only the
// members that the program calls, and what the other stand-ins need to hand results back.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an asynchronous operation of a service. Listeners hear on the main thread, after the
 * call that added them has returned, once the task is complete.
 */
public final class Task<TResult>
{
	private static final Handler main = new Handler(Looper.getMainLooper());

	private final List<Runnable> pending = new ArrayList<>();
	private boolean complete;
	private TResult result;
	private Exception exception;

	/** A task that completes with the result. */
	public static <T> Task<T> succeeded(T result)
	{
		Task<T> task = new Task<>();
		task.complete(result, null);
		return task;
	}

	/** A task that fails with the exception. */
	public static <T> Task<T> failed(Exception exception)
	{
		Task<T> task = new Task<>();
		task.complete(null, exception);
		return task;
	}

	/**
	 * Completion is public here and a second one throws; in the HMF library a task is completed
	 * through a TaskCompletionSource.
	 */
	public synchronized void complete(TResult result, Exception exception)
	{
		if (complete)
			throw new IllegalStateException("Task is already complete");
		this.result = result;
		this.exception = exception;
		complete = true;
		for (Runnable r : pending)
			main.post(r);
		pending.clear();
	}

	public synchronized boolean isSuccessful()
	{
		// There is no cancelled state, so a complete task without an exception is successful; the
		// library's Task can also be cancelled.
		return complete && exception == null;
	}

	public synchronized TResult getResult()
	{
		return result;
	}

	public synchronized Exception getException()
	{
		return exception;
	}

	private synchronized void whenComplete(Runnable r)
	{
		if (complete)
			main.post(r);
		else
			pending.add(r);
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener)
	{
		whenComplete(new Runnable()
		{
			@Override
			public void run()
			{
				if (isSuccessful())
					listener.onSuccess(getResult());
			}
		});
		return this;
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener)
	{
		whenComplete(new Runnable()
		{
			@Override
			public void run()
			{
				if (!isSuccessful())
					listener.onFailure(getException());
			}
		});
		return this;
	}

	public Task<TResult> addOnCompleteListener(final TaskCompleteListener<TResult> listener)
	{
		whenComplete(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onComplete(Task.this);
			}
		});
		return this;
	}
}
