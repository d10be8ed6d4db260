package com.tencent.imsdk;

/**
 * A failed SDK call: an IMErrorDef code and its message.
 */
public class IMException extends Exception {
    public int errorCode;

    public IMException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
