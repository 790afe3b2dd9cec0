/*
 * One method, so a lambda can stand for it; it hears failures only.
 */
package app.task;

/**
 * Gets the error of a {@link CompletableTask} that failed.
 */
public interface ErrorListener {
    void onError(Throwable error);
}
