/*
 * A callback contract for a source that reports each Disposable item, an error object, and
 * completion.
 */
package listeners;

import app.dispatch2.Disposable;

public interface Listener {
    void onComplete();

    void onError(Object obj);

    void onItem(Disposable disposable);
}
