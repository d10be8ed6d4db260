/*
 * Protobuf heartbeat reply with a numeric result and a hello time. Both are unsigned 32-bit values
 * in boxed Integers that are null when absent.
 */
package com.tencent.protocol.tme.conn;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protocol message HelloRsp of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class HelloRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public final Integer result;

    /**
     * Read as signed, a time above 2147483647 on the wire shows up as negative;
     * Integer.toUnsignedLong recovers the wire value before any arithmetic.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public final Integer hello_time;

    private HelloRsp(Builder builder) {
        this.result = builder.result;
        this.hello_time = builder.hello_time;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<HelloRsp> {
        public Integer result;
        public Integer hello_time;

        public Builder() {
        }

        /**
         * Takes both fields from the given message, or none if it is null.
         */
        public Builder(HelloRsp message) {
            super(message);
            if (message == null) {
                return;
            }
            this.result = message.result;
            this.hello_time = message.hello_time;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder hello_time(Integer hello_time) {
            this.hello_time = hello_time;
            return this;
        }

        @Override
        public HelloRsp build() {
            return new HelloRsp(this);
        }
    }
}
