/*
 * Protobuf envelope pairing an unsigned business type number with opaque content bytes; nothing in
 * this class decodes the content.
 */
package com.tencent.protocol.tme.expressmsg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import okio.ByteString;

/**
 * Protocol message ExpressMsg of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class ExpressMsg extends Message {
    /**
     * SystemNotifyType lists business types whose getValue numbers fit here, such as 3 for
     * BUSINESS_TYPE_ROOM_ONLINE_NUM. Compare against getValue(), because this is a raw Integer
     * that may be null.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public final Integer business_type;

    /**
     * An immutable ByteString, so the builder and the message may share the same payload instance.
     */
    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString content;

    private ExpressMsg(Builder builder) {
        this.business_type = builder.business_type;
        this.content = builder.content;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<ExpressMsg> {
        public Integer business_type;
        public ByteString content;

        public Builder() {
        }

        public Builder(ExpressMsg message) {
            super(message);
            if (message == null) {
                return;
            }
            this.business_type = message.business_type;
            this.content = message.content;
        }

        public Builder business_type(Integer business_type) {
            this.business_type = business_type;
            return this;
        }

        public Builder content(ByteString content) {
            this.content = content;
            return this;
        }

        @Override
        public ExpressMsg build() {
            return new ExpressMsg(this);
        }
    }
}
