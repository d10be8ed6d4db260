/*
 * Immutable protobuf auth reply holding a numeric result, the openid, an auth key and token as
 * bytes, and a token expiry. It is built only through Builder, and unset fields remain null, so
 * readers must check for null before unboxing the Integer fields.
 */
package com.tencent.protocol.tme.conn;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import okio.ByteString;

/**
 * Protocol message AuthRsp of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class AuthRsp extends Message {
    /**
     * UINT32 is held in a signed Integer, so a wire value above 2147483647 reads as negative;
     * 4294967295 arrives as -1.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String tme_openid;

    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public final ByteString auth_key;

    @ProtoField(tag = 4, type = Message.Datatype.BYTES)
    public final ByteString tme_ltoken;

    /**
     * The same unsigned-to-signed rule applies as for result; null means the peer sent no expiry
     * at all, which is different from zero.
     */
    @ProtoField(tag = 5, type = Message.Datatype.UINT32)
    public final Integer token_expires;

    private AuthRsp(Builder builder) {
        this.result = builder.result;
        this.tme_openid = builder.tme_openid;
        this.auth_key = builder.auth_key;
        this.tme_ltoken = builder.tme_ltoken;
        this.token_expires = builder.token_expires;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<AuthRsp> {
        public Integer result;
        public String tme_openid;
        public ByteString auth_key;
        public ByteString tme_ltoken;
        public Integer token_expires;

        public Builder() {
        }

        /**
         * Copies every field of an existing reply so one of them can be changed before build; null
         * input gives an empty builder.
         */
        public Builder(AuthRsp message) {
            super(message);
            if (message == null) {
                return;
            }
            this.result = message.result;
            this.tme_openid = message.tme_openid;
            this.auth_key = message.auth_key;
            this.tme_ltoken = message.tme_ltoken;
            this.token_expires = message.token_expires;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder tme_openid(String tme_openid) {
            this.tme_openid = tme_openid;
            return this;
        }

        public Builder auth_key(ByteString auth_key) {
            this.auth_key = auth_key;
            return this;
        }

        public Builder tme_ltoken(ByteString tme_ltoken) {
            this.tme_ltoken = tme_ltoken;
            return this;
        }

        public Builder token_expires(Integer token_expires) {
            this.token_expires = token_expires;
            return this;
        }

        @Override
        public AuthRsp build() {
            return new AuthRsp(this);
        }
    }
}
