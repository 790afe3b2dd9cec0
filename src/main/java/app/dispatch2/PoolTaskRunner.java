/*
 * Hands each task, wrapped in a TaskRunnable tagged 0, to the ThreadPoolExecutor held by
 * SchedulerHolder.firstRunner.
 */
package app.dispatch2;

import java.util.concurrent.ThreadPoolExecutor;

public final class PoolTaskRunner implements TaskRunner {
    @Override
    public final void execute(kotlin.jvm.functions.Function0<?> task) {
        ((ThreadPoolExecutor) SchedulerHolder.firstRunner.getValue()).execute(new TaskRunnable(0, task));
    }
}
