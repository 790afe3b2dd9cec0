/*
 * A checked exception that carries a numeric error code with its message, readable through a
 * public final field.
 */
package com.e1c.mobile;

public final class ErrorCodeException extends Exception {

    public final int errorCode;

    public ErrorCodeException(String message, int code) {
        super(message);
        errorCode = code;
    }
}
