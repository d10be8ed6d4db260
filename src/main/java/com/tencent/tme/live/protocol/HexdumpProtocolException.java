/*
 * Protocol exception that can carry a hexdump string, shown after the message.
 */
package com.tencent.tme.live.protocol;

import com.tencent.tme.live.util.LogBuilder;

public class HexdumpProtocolException extends ProtocolException {

    /**
     * Set directly by callers; when it is null, getMessage returns only the base message.
     */
    public String hexdump;

    public HexdumpProtocolException() {
    }

    /**
     * Creates a new exception instance with the given cause.
     */
    public HexdumpProtocolException(Throwable cause) {
        super(cause);
    }

    @Override
    public String getMessage() {
        // A null message becomes empty, and the space is added only before a non-empty message:
        // "bad length" with hexdump "ab12" gives "bad length (Hexdump: ab12)", and no message
        // gives "(Hexdump: ab12)".
        String message = super.getMessage();
        if (message == null) {
            message = "";
        }
        if (hexdump == null) {
            return message;
        }

        return LogBuilder.begin(message)
                .append(message.length() > 0 ? (" ") : (""))
                .append("(Hexdump: ").append(hexdump).append(')')
                .toString();
    }

}
