/*
 * Holds one key/value pair of strings, key as field 1 and value as field 2; BattleStartNotify
 * carries a list of them. The Builder sets the pair, and build passes the Builder to the private
 * constructor.
 */
package com.tencent.protocol.tme.commonschema;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protocol message KV of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class KV extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String key;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String value;

    private KV(Builder builder) {
        this.key = builder.key;
        this.value = builder.value;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<KV> {
        public String key;
        public String value;

        public Builder() {
        }

        /**
         * A null message leaves key and value null; otherwise both strings are taken from it.
         */
        public Builder(KV message) {
            super(message);
            if (message == null) {
                return;
            }
            this.key = message.key;
            this.value = message.value;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        @Override
        public KV build() {
            // build checks neither field, so a pair with a null key can be built.
            return new KV(this);
        }
    }
}
