package app.credential;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a shared, global concurrent map.
 */
public abstract class ConcurrentRegistry {
    /**
     * Raw, untyped map shared by every user in the process; ConcurrentHashMap rejects null keys
     * and values.
     */
    public static final ConcurrentHashMap registry = new ConcurrentHashMap();
}
