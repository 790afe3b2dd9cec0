/*
 * Values arrive as Object, so the observer casts them to the type it expects.
 */
package app.rx;

import app.dispatch2.Disposable;

/**
 * Receives one subscription's events: the handle that cancels it, then one value or one error.
 */
public interface Observer {
    void onSubscribe(Disposable disposable);

    void onSuccess(Object value);

    void onError(Throwable error);
}
