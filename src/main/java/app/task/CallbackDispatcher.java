/*
 * Single method, so a lambda can implement it; implementers test error for null.
 */
package app.task;

/**
 * Told once a task is over, with its error (null when it succeeded).
 */
public interface CallbackDispatcher {
    void onComplete(Throwable error);
}
