package app.throttle;

import com.bumptech.glide.manager.PendingTask;
import com.yandex.metrica.core.api.executors.ICommonExecutor;

import java.util.ArrayList;

/**
 * Keeps every Throttler it creates in a list, guarded by the registry's own monitor, together with
 * the latest UtilityServiceConfiguration. UtilityServiceController locks the same object when
 * copying the list.
 */
public final class ThrottlerRegistry {
    public final ArrayList throttlers = new ArrayList();
    public UtilityServiceConfiguration config;

    public final synchronized Throttler createThrottler(
            ICommonExecutor executor,
            PendingTask pendingTask,
            ThrottleState state
    ) {
        Throttler throttler = new Throttler(executor, pendingTask, state);
        throttlers.add(throttler);
        return throttler;
    }
}
