package app.throttle;

import com.yandex.metrica.core.api.executors.ICommonExecutor;

import tasks.TaskRunnable;

import java.util.concurrent.TimeUnit;

/**
 * Runs a callback after a delay measured from the last recorded run.
 */
public final class DelayedRunner {

    public static final long DELAY_MILLIS = TimeUnit.SECONDS.toMillis(10);

    public long lastRunMillis;
    public final SystemClock2 clock = new SystemClock2();

    public final void scheduleAfter(
            long delay,
            ICommonExecutor executor,
            OnWaitFinishedListener callback
    ) {
        // Only the part of the delay that has not yet passed since the last run is waited for
        long whenRun = Math.max(delay - (System.currentTimeMillis() - lastRunMillis), 0);
        executor.executeDelayed(new TaskRunnable(10, callback), whenRun);
    }
}
