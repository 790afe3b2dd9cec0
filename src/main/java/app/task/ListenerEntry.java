/*
 * One method, so a lambda can implement it; the value is untyped Object.
 */
package app.task;

/**
 * Gets the value of a {@link CompletableTask} that completed successfully.
 */
public interface ListenerEntry {
    void onSuccess(Object value);
}
