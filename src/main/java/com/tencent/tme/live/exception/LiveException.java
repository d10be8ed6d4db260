/*
 * Unchecked exception whose four constructors pass their arguments straight to RuntimeException.
 */
package com.tencent.tme.live.exception;

public class LiveException extends RuntimeException {
    public LiveException() {
    }

    public LiveException(String s) {
        super(s);
    }

    public LiveException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public LiveException(Throwable throwable) {
        super(throwable);
    }
}
