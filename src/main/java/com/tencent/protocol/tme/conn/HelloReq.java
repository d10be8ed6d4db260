/*
 * Protobuf heartbeat request naming a user openid and a room id. Both are optional strings that
 * stay null when the Builder never sets them.
 */
package com.tencent.protocol.tme.conn;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protocol message HelloReq of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class HelloReq extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String tme_openid;

    /**
     * Tag 2 must stay as numbered for the peer to find roomid; the Java name is free to change.
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String roomid;

    private HelloReq(Builder builder) {
        this.tme_openid = builder.tme_openid;
        this.roomid = builder.roomid;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<HelloReq> {
        public String tme_openid;
        public String roomid;

        public Builder() {
        }

        /**
         * A null message leaves both fields null; otherwise the copy shares the message's
         * immutable String values.
         */
        public Builder(HelloReq message) {
            super(message);
            if (message == null) {
                return;
            }
            this.tme_openid = message.tme_openid;
            this.roomid = message.roomid;
        }

        public Builder tme_openid(String tme_openid) {
            this.tme_openid = tme_openid;
            return this;
        }

        public Builder roomid(String roomid) {
            this.roomid = roomid;
            return this;
        }

        @Override
        public HelloReq build() {
            return new HelloReq(this);
        }
    }
}
