/*
 * Unchecked exception carrying an int code that decides whether a stack trace is captured: code 0
 * skips capture and any other code records one. Each constructor sets the code first and then
 * calls fillInStackTrace itself.
 */
package app.errors;

import android.os.Parcel;

public class MessageException extends RuntimeException {
    public final int code;

    public MessageException(int i) {
        this.code = i;
        fillInStackTrace();
    }

    private synchronized Throwable asThrowable() {
        return this;
    }

    @Override
    public Throwable fillInStackTrace() {
        // The Throwable constructor has already called this method before code was assigned, while
        // code was still 0, so only the explicit call at the end of each constructor can record a
        // trace.
        switch (this.code) {
            case 0:
                asThrowable();
                return this;
            default:
                return super.fillInStackTrace();
        }
    }

    public MessageException(int i, String str, Throwable th) {
        super(str, th);
        this.code = i;
        fillInStackTrace();
    }

    public MessageException(int i, Throwable th) {
        super(th);
        this.code = i;
        fillInStackTrace();
    }

    public MessageException(String str, int i) {
        super(str);
        this.code = i;
        fillInStackTrace();
    }

    public MessageException(String str, Parcel parcel) {
        super(str + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        this.code = 2;
        fillInStackTrace();
    }

    public MessageException() {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
        this.code = 11;
        fillInStackTrace();
    }
}
