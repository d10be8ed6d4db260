/*
 * Protobuf message holding one unsigned 32-bit heartbeat timespan; RoomHelloRsp nests it under its
 * hello field.
 */
package com.tencent.protocol.tme.conn;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protocol message HelloConfig of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class HelloConfig extends Message {
    /**
     * An unset field stays null, so check before unboxing. The value is stored signed, so anything
     * past 2147483647 reads as negative.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public final Integer hello_timespan;

    private HelloConfig(Builder builder) {
        this.hello_timespan = builder.hello_timespan;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<HelloConfig> {
        public Integer hello_timespan;

        public Builder() {
        }

        public Builder(HelloConfig message) {
            super(message);
            if (message == null) {
                return;
            }
            this.hello_timespan = message.hello_timespan;
        }

        public Builder hello_timespan(Integer hello_timespan) {
            this.hello_timespan = hello_timespan;
            return this;
        }

        @Override
        public HelloConfig build() {
            return new HelloConfig(this);
        }
    }
}
