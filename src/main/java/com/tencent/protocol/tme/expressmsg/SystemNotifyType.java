/*
 * Protobuf enum of business type numbers 1 through 8; each constant's getValue is its wire number,
 * which is its ordinal plus one.
 */
package com.tencent.protocol.tme.expressmsg;

import com.squareup.wire.ProtoEnum;

/**
 * Business types of the pushed ExpressMsg.
 */
public enum SystemNotifyType implements ProtoEnum {
    BUSINESS_TYPE_RELOGIN_NOTIFY(1),
    BUSINESS_TYPE_ROOM_INFO_UPDATE(2),
    BUSINESS_TYPE_ROOM_ONLINE_NUM(3),
    BUSINESS_TYPE_OPERATION_MSG(4),
    BUSINESS_TYPE_CHAT_MSG(5),
    BUSINESS_TYPE_RED_PACKET(6),
    BUSINESS_TYPE_REALTIME_QUESTION(7),
    BUSINESS_TYPE_BATTLE_START(8);

    /**
     * Kept apart from ordinal, so reordering the constants leaves their wire numbers intact.
     */
    private final int value;

    SystemNotifyType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
