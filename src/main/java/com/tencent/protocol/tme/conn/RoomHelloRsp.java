/*
 * Protobuf room-heartbeat reply pairing a numeric result with a nested HelloConfig message. The
 * nested message is held by reference, and since both types are immutable, a copied builder shares
 * the same HelloConfig.
 */
package com.tencent.protocol.tme.conn;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protocol message RoomHelloRsp of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class RoomHelloRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public final Integer result;

    /**
     * No datatype is given because this is an embedded message whose class is the field's own
     * type.
     */
    @ProtoField(tag = 2)
    public final HelloConfig hello;

    private RoomHelloRsp(Builder builder) {
        this.result = builder.result;
        this.hello = builder.hello;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<RoomHelloRsp> {
        public Integer result;
        public HelloConfig hello;

        public Builder() {
        }

        public Builder(RoomHelloRsp message) {
            super(message);
            if (message == null) {
                return;
            }
            this.result = message.result;
            this.hello = message.hello;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder hello(HelloConfig hello) {
            this.hello = hello;
            return this;
        }

        @Override
        public RoomHelloRsp build() {
            return new RoomHelloRsp(this);
        }
    }
}
