/*
 * Carries an operation message for a room: msgid and roomid strings, a uint32 msg_type, a
 * MultiLang msg_content and a uint32 duration. The Builder's chained setters fill the values,
 * build passes the Builder to the private constructor, and Builder(message) copies a message back
 * for editing. With no repeated field, every value is copied by reference and unset ones stay
 * null.
 */
package com.tencent.protocol.tme.broadcastMsg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protocol message OperationMsg of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class OperationMsg extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String msgid;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String roomid;

    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer msg_type;

    /**
     * The annotation names no datatype, so msg_content is a nested MultiLang message rather than a
     * scalar.
     */
    @ProtoField(tag = 4)
    public final com.tencent.protocol.tme.commonschema.MultiLang msg_content;

    @ProtoField(tag = 5, type = Message.Datatype.UINT32)
    public final Integer duration;

    private OperationMsg(Builder builder) {
        this.msgid = builder.msgid;
        this.roomid = builder.roomid;
        this.msg_type = builder.msg_type;
        this.msg_content = builder.msg_content;
        this.duration = builder.duration;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<OperationMsg> {
        public String msgid;
        public String roomid;
        public Integer msg_type;
        public com.tencent.protocol.tme.commonschema.MultiLang msg_content;
        public Integer duration;

        public Builder() {
        }

        /**
         * For a null message, the early return leaves all five fields null after super runs.
         */
        public Builder(OperationMsg message) {
            super(message);
            if (message == null) {
                return;
            }
            this.msgid = message.msgid;
            this.roomid = message.roomid;
            this.msg_type = message.msg_type;
            this.msg_content = message.msg_content;
            this.duration = message.duration;
        }

        public Builder msgid(String msgid) {
            this.msgid = msgid;
            return this;
        }

        public Builder roomid(String roomid) {
            this.roomid = roomid;
            return this;
        }

        public Builder msg_type(Integer msg_type) {
            this.msg_type = msg_type;
            return this;
        }

        public Builder msg_content(com.tencent.protocol.tme.commonschema.MultiLang msg_content) {
            this.msg_content = msg_content;
            return this;
        }

        public Builder duration(Integer duration) {
            this.duration = duration;
            return this;
        }

        @Override
        public OperationMsg build() {
            // Nothing here checks that any field was set, so an empty Builder still builds a
            // message with all fields null.
            return new OperationMsg(this);
        }
    }
}
