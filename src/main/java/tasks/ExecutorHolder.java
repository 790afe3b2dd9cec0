/*
 * Base holder that fixes the executor at construction; subclasses keep the list state beside it.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Holder of a list that is replaced by a diff computed off the main thread (BiometricTask kind 1);
 * executor applies the finished diff on the thread that owns the list.
 */
public class ExecutorHolder
{
	public final Executor executor;

	public ExecutorHolder(Executor executor)
	{
		this.executor = executor;
	}
}
