/*
 * Executor that runs each task immediately on the calling thread.
 */
package com.e1c.mobile;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor
{
    public final void execute(Runnable task)
    {
        task.run();
    }
}
