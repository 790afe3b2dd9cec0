/*
 * Uses the object's own monitor for both ready and wait/notify, so a worker thread and the UI
 * thread can share one instance.
 */
package com.e1c.mobile;

/**
 * Lets a worker thread wait for an answer that comes back on the UI thread (an activity result,
 * a permission result). The worker sets ready before it posts the request, then blocks in signal
 * or awaitResult; the UI side clears ready and wakes it through flush, processNext or
 * onPermissionResult.
 */
public final class PermissionRequest2
{
	/**
	 * Stored at creation; nothing here reads it.
	 */
	public final int kind;
	/** True while a request is out and its answer has not come back yet. */
	public boolean ready;

	public PermissionRequest2(int kind)
	{
		this.kind = kind;
	}

	public final synchronized void beginRequest()
	{
		ready = true;
	}

	/**
	 * Blocks until the pending request is answered. Returns at once when none is pending, so an
	 * answer that arrives before the wait starts is not missed.
	 */
	public final synchronized void awaitResult()
	{
		// A loop rather than a single wait, so a spurious wakeup while ready is still true waits
		// again.
		while (ready)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait even though ready is still true.
				return;
			}
		}
	}

	public final void signal()
	{
		// Another name for awaitResult.
		awaitResult();
	}

	/** Marks the pending request as answered and wakes the waiting thread. */
	public final synchronized void flush()
	{
		ready = false;
		// notifyAll wakes every thread waiting on this object.
		notifyAll();
	}

	public final void processNext()
	{
		flush();
	}

	public final void onPermissionResult()
	{
		flush();
	}
}
