/*
 * Protobuf push message carrying a repeated list of raw byte bodies under tag 1, each one opaque
 * to this class.
 */
package com.tencent.protocol.tme.expressmsg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.List;
import okio.ByteString;

/**
 * Protocol message PushNotify of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class PushNotify extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.BYTES, label = Message.Label.REPEATED)
    public final List<ByteString> body;

    private PushNotify(Builder builder) {
        // The message keeps its own list from immutableCopyOf instead of the builder's, so later
        // edits to the builder's list do not reach an already built message.
        this.body = immutableCopyOf(builder.body);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<PushNotify> {
        public List<ByteString> body;

        public Builder() {
        }

        public Builder(PushNotify message) {
            super(message);
            if (message == null) {
                return;
            }
            this.body = copyOf(message.body);
        }

        public Builder body(List<ByteString> body) {
            this.body = checkForNulls(body);
            return this;
        }

        @Override
        public PushNotify build() {
            return new PushNotify(this);
        }
    }
}
