/*
 * Runs each task by wrapping it in a TaskRunnable tagged 1 and posting it to the given Android
 * Handler.
 */
package app.dispatch2;

import android.os.Handler;

public final class HandlerTaskRunner implements TaskRunner {
    public final Handler handler;

    public HandlerTaskRunner(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(kotlin.jvm.functions.Function0<?> task) {
        TaskRunnable taskRunnable = new TaskRunnable(1, task);
        // Handler.post queues the runnable for the handler's looper thread and returns at once, so
        // execute does not wait for the task to run.
        this.handler.post(taskRunnable);
    }
}
