/*
 * Immutable protobuf auth request holding the openid, game token and login kit as strings and an
 * opaque token as bytes. The private constructor copies each Builder field as it is, so any field
 * the caller never set stays null in the built message.
 */
package com.tencent.protocol.tme.conn;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import okio.ByteString;

/**
 * Protocol message AuthReq of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class AuthReq extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String tme_openid;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String game_token;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String login_kit;

    /**
     * ByteString is immutable, so the builder and the built message can share one instance without
     * copying.
     */
    @ProtoField(tag = 4, type = Message.Datatype.BYTES)
    public final ByteString tme_ltoken;

    private AuthReq(Builder builder) {
        this.tme_openid = builder.tme_openid;
        this.game_token = builder.game_token;
        this.login_kit = builder.login_kit;
        this.tme_ltoken = builder.tme_ltoken;
        // setBuilder lets Wire carry the builder's unknown fields into the message, so fields from
        // a newer peer survive re-encoding.
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<AuthReq> {
        public String tme_openid;
        public String game_token;
        public String login_kit;
        public ByteString tme_ltoken;

        public Builder() {
        }

        /**
         * A null message yields an empty builder; otherwise every field is copied by reference
         * before any setter changes it.
         */
        public Builder(AuthReq message) {
            super(message);
            if (message == null) {
                return;
            }
            this.tme_openid = message.tme_openid;
            this.game_token = message.game_token;
            this.login_kit = message.login_kit;
            this.tme_ltoken = message.tme_ltoken;
        }

        public Builder tme_openid(String tme_openid) {
            this.tme_openid = tme_openid;
            return this;
        }

        public Builder game_token(String game_token) {
            this.game_token = game_token;
            return this;
        }

        public Builder login_kit(String login_kit) {
            this.login_kit = login_kit;
            return this;
        }

        public Builder tme_ltoken(ByteString tme_ltoken) {
            this.tme_ltoken = tme_ltoken;
            return this;
        }

        @Override
        public AuthReq build() {
            return new AuthReq(this);
        }
    }
}
