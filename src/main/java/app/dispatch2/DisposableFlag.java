/*
 * Implements dispose by setting a volatile flag that other threads can read.
 */
package app.dispatch2;

public final class DisposableFlag implements Disposable {
    public volatile boolean disposed;

    @Override
    public final void dispose() {
        this.disposed = true;
    }
}
