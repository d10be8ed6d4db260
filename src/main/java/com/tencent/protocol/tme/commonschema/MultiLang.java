/*
 * Immutable protobuf message holding a repeated list of KV entries under tag 1. It is made only
 * through Builder, either fresh or copied from an existing message and then changed.
 */
package com.tencent.protocol.tme.commonschema;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.List;

/**
 * Protocol message MultiLang of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class MultiLang extends Message {
    /**
     * Tag 1 is the wire identity: renaming the field keeps compatibility with the peer,
     * renumbering it does not.
     */
    @ProtoField(tag = 1, label = Message.Label.REPEATED, messageType = KV.class)
    public final List<KV> Lang;

    private MultiLang(Builder builder) {
        this.Lang = immutableCopyOf(builder.Lang);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<MultiLang> {
        public List<KV> Lang;

        public Builder() {
        }

        public Builder(MultiLang message) {
            super(message);
            if (message == null) {
                return;
            }
            this.Lang = copyOf(message.Lang);
        }

        public Builder Lang(List<KV> Lang) {
            // Null elements are rejected here, when the list is set, rather than later at encode
            // time.
            this.Lang = checkForNulls(Lang);
            return this;
        }

        @Override
        public MultiLang build() {
            return new MultiLang(this);
        }
    }
}
