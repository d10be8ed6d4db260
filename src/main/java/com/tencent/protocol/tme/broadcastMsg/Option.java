/*
 * Describes one answer option: a uint32 option_id, a MultiLang option_content and a uint32
 * take_number. RealtimeQuestionNotify uses it as the element type of option_list. The Builder
 * fills the three values, and build passes the Builder to the private constructor.
 */
package com.tencent.protocol.tme.broadcastMsg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protocol message Option of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class Option extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public final Integer option_id;

    /**
     * With no datatype named, this is a nested message field decoded as the Java field's type,
     * MultiLang.
     */
    @ProtoField(tag = 2)
    public final com.tencent.protocol.tme.commonschema.MultiLang option_content;

    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer take_number;

    private Option(Builder builder) {
        this.option_id = builder.option_id;
        this.option_content = builder.option_content;
        this.take_number = builder.take_number;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<Option> {
        public Integer option_id;
        public com.tencent.protocol.tme.commonschema.MultiLang option_content;
        public Integer take_number;

        public Builder() {
        }

        /**
         * A null message leaves option_id, option_content and take_number null; otherwise each is
         * copied by reference.
         */
        public Builder(Option message) {
            super(message);
            if (message == null) {
                return;
            }
            this.option_id = message.option_id;
            this.option_content = message.option_content;
            this.take_number = message.take_number;
        }

        public Builder option_id(Integer option_id) {
            this.option_id = option_id;
            return this;
        }

        public Builder option_content(com.tencent.protocol.tme.commonschema.MultiLang option_content) {
            this.option_content = option_content;
            return this;
        }

        public Builder take_number(Integer take_number) {
            this.take_number = take_number;
            return this;
        }

        @Override
        public Option build() {
            // build makes a fresh Option on each call and does not reset the Builder.
            return new Option(this);
        }
    }
}
