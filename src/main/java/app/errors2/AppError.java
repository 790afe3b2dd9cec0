/*
 * Wraps messages and causes in an Error subclass, so catch (Exception) blocks do not intercept it.
 */
package app.errors2;

public final class AppError extends Error {
    public AppError(String str) {
        super(str);
    }

    public AppError(String str, Throwable th) {
        super(str, th);
    }

    public AppError(Throwable th) {
        super(th);
    }
}
