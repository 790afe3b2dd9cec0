/*
 * Declares a single no-argument dispose operation for implementations to define.
 */
package app.dispatch2;

public interface Disposable {
    void dispose();
}
