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
                    int i = com.google.android.gms.internal.play_billing.m_2.a;
                    com.google.android.gms.internal.play_billing.g_2 codeNames =
                            com.google.android.gms.internal.play_billing.a_2.c;
                    Integer num = code;

                    // Codes absent from the lookup map print as RESPONSE_CODE_UNSPECIFIED rather
                    // than failing.
                    com.google.android.gms.internal.play_billing.a_2 responseCodeName =
                            !codeNames.containsKey(num)
                                    ? com.google.android.gms.internal.play_billing.a_2.RESPONSE_CODE_UNSPECIFIED
                                    : (com.google.android.gms.internal.play_billing.a_2) codeNames.get(num);
                    return TextUtil.concat("Response Code: ", responseCodeName.toString(), ", Debug Message: ", this.debugMessage);
                }
            default:
                return super.toString();
        }
    }
}
