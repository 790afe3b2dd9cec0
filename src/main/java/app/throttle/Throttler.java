/*
 * Gates a pending task behind a timestamp check, then runs it either at once on the executor or
 * through DelayedRunner after the requested number of seconds. The gate opens once the task has
 * been delivered, or once lastUpdateTime minus initialTime reaches waitInterval. After a run,
 * delivered is set to true, so every later call passes the gate.
 */
package app.throttle;

import prerequisite.PendingPermission;

import com.bumptech.glide.manager.PendingTask;
import com.yandex.metrica.core.api.executors.ICommonExecutor;

import tasks.TaskRunnable;

import java.util.concurrent.TimeUnit;

public final class Throttler {
    public final ThrottleState state;
    public final ICommonExecutor executor;
    public final PendingTask pendingTask;

    public Throttler(
            ICommonExecutor executor,
            PendingTask pendingTask,
            ThrottleState state
    ) {
        this.pendingTask = pendingTask;
        this.state = state;
        this.executor = executor;
    }

    public final boolean tryRunWithDelay(int delaySeconds) {
        // Example: initialTime 100, lastUpdateTime 130, waitInterval 60 gives a gap of 30, which
        // is below 60, so nothing runs and false is returned.
        if (!state.delivered &&
                (state.lastUpdateTime - state.initialTime) < state.waitInterval) {
            return false;
        }

        long delay = TimeUnit.SECONDS.toMillis(delaySeconds);
        if (!pendingTask.immediate) {
            PendingPermission callback = (PendingPermission) pendingTask.listener;
            ((DelayedRunner) pendingTask.runner).scheduleAfter(delay, executor, callback);
        } else {
            executor.execute(new TaskRunnable(11, pendingTask));
        }

        state.delivered = true;
        return true;
    }
}
