/*
 * Adapts a Kotlin Function0 to Runnable so that executors and handlers can run it. run invokes the
 * task and discards its return value, and any exception passes to whoever runs it.
 */
package app.dispatch2;

import kotlin.jvm.functions.Function0;

/**
 * Runs a task that a TaskRunner was given, on the thread that the runner chose; kind tells which
 * runner made it (0 the pool, 1 a handler).
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Function0<?> task;

    public TaskRunnable(int kind, Function0<?> task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        task.invoke();
    }
}
