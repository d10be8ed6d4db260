package com.tencent.tme.live.protocol;

/**
 * Each constructor hands its message or cause unchanged to ProtocolException.
 */
public class ProtocolFailureException extends ProtocolException {

    /**
     * Constructs exception without a related message.
     */
    public ProtocolFailureException() {
        super();
    }

    /**
     * Constructs exception with the given message as the explanation.
     *
     * @param message the message which explains further
     */
    public ProtocolFailureException(String message) {
        super(message);
    }

    /**
     * Constructs exception with the given cause.
     *
     * @param cause the cause
     */
    public ProtocolFailureException(Throwable cause) {
        super(cause);
    }

}
