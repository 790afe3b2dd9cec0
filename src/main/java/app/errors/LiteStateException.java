/*
 * Final IllegalStateException subtype with no-argument, message, and message-plus-cause
 * constructors, plus a public constant DEFAULT_CODE fixed at 0.
 */
package app.errors;

public final class LiteStateException extends IllegalStateException {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    public LiteStateException() {
    }

    public LiteStateException(String str) {
        super(str);
    }

    public LiteStateException(String str, Throwable th) {
        super(str, th);
    }
}
