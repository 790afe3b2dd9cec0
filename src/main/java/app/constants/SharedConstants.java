/*
 * Holds one process-wide ServiceLocator, built with argument 3 when the class first loads.
 */
package app.constants;

import services.ServiceLocator;

public abstract class SharedConstants {
    public static final ServiceLocator SHARED_POOL;

    static {
        ServiceLocator obj = new ServiceLocator(3);

        SHARED_POOL = obj;
    }
}
