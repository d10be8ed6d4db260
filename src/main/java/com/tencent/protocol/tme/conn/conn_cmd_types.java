/*
 * Protobuf enum whose getValue returns the number sent on the wire: CMD_CONN is 1, not its ordinal
 * 0.
 */
package com.tencent.protocol.tme.conn;

import com.squareup.wire.ProtoEnum;

/**
 * Command types of the long connection.
 */
public enum conn_cmd_types implements ProtoEnum {
    CMD_CONN(1);

    private final int value;

    conn_cmd_types(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
