/*
 * One callback for both outcomes; a null error is the success signal.
 */
package app.task;

/**
 * Told once a {@link CompletableTask} completes: with null on success, with the error on failure.
 */
public interface CompletionListener {
    void onComplete(Throwable error);
}
