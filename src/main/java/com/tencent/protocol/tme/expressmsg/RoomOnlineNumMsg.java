/*
 * Protobuf message reporting a room's online count: a string room id and an unsigned 64-bit count
 * in a boxed Long, both null when absent.
 */
package com.tencent.protocol.tme.expressmsg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protocol message RoomOnlineNumMsg of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class RoomOnlineNumMsg extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String roomid;

    /**
     * UINT64 is held in a signed Long: counts up to 9223372036854775807 read as they are, and
     * anything larger reads as negative. Long.toUnsignedString shows the wire value.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64)
    public final Long real_online_num;

    private RoomOnlineNumMsg(Builder builder) {
        this.roomid = builder.roomid;
        this.real_online_num = builder.real_online_num;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<RoomOnlineNumMsg> {
        public String roomid;
        public Long real_online_num;

        public Builder() {
        }

        /**
         * Copies the id and the count from an existing message, or leaves both null for a null
         * message.
         */
        public Builder(RoomOnlineNumMsg message) {
            super(message);
            if (message == null) {
                return;
            }
            this.roomid = message.roomid;
            this.real_online_num = message.real_online_num;
        }

        public Builder roomid(String roomid) {
            this.roomid = roomid;
            return this;
        }

        public Builder real_online_num(Long real_online_num) {
            this.real_online_num = real_online_num;
            return this;
        }

        @Override
        public RoomOnlineNumMsg build() {
            return new RoomOnlineNumMsg(this);
        }
    }
}
