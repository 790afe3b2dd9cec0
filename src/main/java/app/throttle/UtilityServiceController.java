/*
 * Process-wide singleton that pushes a new configuration to every registered throttler. The
 * registry is created lazily on first use, and one DelayedRunner is shared by this instance.
 */
package app.throttle;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UtilityServiceController {
    public volatile static UtilityServiceController instance = new UtilityServiceController();
    public final Lazy throttlerRegistry = LazyKt.lazy(RegistryInitializer.INSTANCE);
    public final DelayedRunner delayedRunner = new DelayedRunner();

    public final void updateConfig(UtilityServiceConfiguration config) {
        ThrottlerRegistry throttlerRegistry = (ThrottlerRegistry) this.throttlerRegistry.getValue();
        List thorttlers;
        // Stores the config and copies the list under the registry lock, so a concurrent
        // createThrottler call cannot change the list mid-copy. The loop then runs on the copy,
        // outside the lock.
        synchronized (throttlerRegistry) {
            throttlerRegistry.config = config;
            thorttlers = new ArrayList(throttlerRegistry.throttlers);

        }
        Iterator iterator = ((Iterable) thorttlers).iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            Throttler it = (Throttler) element;
            // Overwrites both timestamps that Throttler.tryRunWithDelay compares against
            // waitInterval.
            it.state.initialTime = config.initialConfigTime;
            it.state.lastUpdateTime = config.lastUpdateConfigTime;
        }
    }
}
