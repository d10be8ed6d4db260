package com.tencent.protocol.tme.conn;

import com.squareup.wire.ProtoEnum;

/**
 * Sub-commands of CMD_CONN: auth, heartbeat, server push, room heartbeat.
 */
public enum conn_subcmd implements ProtoEnum {
    SUBCMD_CONN_AUTH(1),
    SUBCMD_CONN_HELLO(2),
    SUBCMD_CONN_PUSH(3),
    SUBCMD_CONN_ROOM_HELLO(4);

    private final int value;

    conn_subcmd(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
