package app.credential;

import app.text.TextUtil;

/**
 * Holds a response code and a debug message. Only instances of kind 2
 * format them in {@link #toString()}.
 */
public final class ResponseResult {

    /**
     * The response code indicating the outcome of the operation.
     */
    public int responseCode;

    /**
     * A debug message associated with the result.
     */
    public String debugMessage;

    /**
     * Selects toString behaviour: only kind 2 formats code and message; other kinds use Object's
     * default.
     */
    public final int kind;

    public ResponseResult(int kind) {
        this.kind = kind;
    }

    /**
     * Creates a new instance of kind 1 with an empty debug message.
     *
     * @return the created instance.
     */
    public static ResponseResult createDefault() {
        // Kind 1 prints with Object's default toString, so its empty message is never shown.
        ResponseResult instance = new ResponseResult(1);
        instance.debugMessage = "";
        return instance;
    }

    /**
     * Creates an instance of kind 2 with this instance's code and message.
     *
     * @return the created copy.
     */
    public ResponseResult copy() {
        // The copy is always kind 2, so it formats readably even when the source is kind 1.
        ResponseResult instance = new ResponseResult(2);
        instance.responseCode = responseCode;
        instance.debugMessage = debugMessage;
        return instance;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 2:
                {
                    final int code = responseCode;
                    // Codes absent from the billing library's lookup print as
                    // RESPONSE_CODE_UNSPECIFIED rather than failing.
                    String responseCodeName = com.google.android.gms.internal.play_billing.zze.zzi(code);
                    return TextUtil.concat("Response Code: ", responseCodeName, ", Debug Message: ", this.debugMessage);
                }
            default:
                return super.toString();
        }
    }
}
