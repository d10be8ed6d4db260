/*
 * Carries one chat message in a room: roomid, user_nick, msg_content, msg_color and hotword_id
 * strings, plus two uint32 numbers, msg_type and meme_id. The Builder collects the values through
 * chained setters, and build passes the Builder to the private constructor; Builder(message)
 * copies a message back for editing. The nested MsgType enum names the two msg_type values 0 and
 * 1.
 */
package com.tencent.protocol.tme.broadcastMsg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protocol message room_chatmsg of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class room_chatmsg extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String roomid;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String user_nick;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String msg_content;

    /**
     * msg_type is kept as a plain Integer, not as MsgType, so a value other than 0 or 1 is stored
     * as it is.
     */
    @ProtoField(tag = 4, type = Message.Datatype.UINT32)
    public final Integer msg_type;

    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public final String msg_color;

    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public final String hotword_id;

    @ProtoField(tag = 7, type = Message.Datatype.UINT32)
    public final Integer meme_id;

    /**
     * Every field is copied by reference from the builder, since there is no repeated field here.
     */
    private room_chatmsg(Builder builder) {
        this.roomid = builder.roomid;
        this.user_nick = builder.user_nick;
        this.msg_content = builder.msg_content;
        this.msg_type = builder.msg_type;
        this.msg_color = builder.msg_color;
        this.hotword_id = builder.hotword_id;
        this.meme_id = builder.meme_id;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<room_chatmsg> {
        public String roomid;
        public String user_nick;
        public String msg_content;
        public Integer msg_type;
        public String msg_color;
        public String hotword_id;
        public Integer meme_id;

        public Builder() {
        }

        /**
         * For a null message, super runs and the early return leaves all seven fields null.
         */
        public Builder(room_chatmsg message) {
            super(message);
            if (message == null) {
                return;
            }
            this.roomid = message.roomid;
            this.user_nick = message.user_nick;
            this.msg_content = message.msg_content;
            this.msg_type = message.msg_type;
            this.msg_color = message.msg_color;
            this.hotword_id = message.hotword_id;
            this.meme_id = message.meme_id;
        }

        public Builder roomid(String roomid) {
            this.roomid = roomid;
            return this;
        }

        public Builder user_nick(String user_nick) {
            this.user_nick = user_nick;
            return this;
        }

        public Builder msg_content(String msg_content) {
            this.msg_content = msg_content;
            return this;
        }

        public Builder msg_type(Integer msg_type) {
            this.msg_type = msg_type;
            return this;
        }

        public Builder msg_color(String msg_color) {
            this.msg_color = msg_color;
            return this;
        }

        public Builder hotword_id(String hotword_id) {
            this.hotword_id = hotword_id;
            return this;
        }

        public Builder meme_id(Integer meme_id) {
            this.meme_id = meme_id;
            return this;
        }

        @Override
        public room_chatmsg build() {
            // build does not reset the Builder, so the Builder can build again after changes.
            return new room_chatmsg(this);
        }
    }

    /**
     * Maps names to msg_type numbers: kMsgTypeNormaL is 0 and kMsgTypeHotWord is 1, and getValue
     * returns the number to compare with msg_type.
     */
    public enum MsgType implements com.squareup.wire.ProtoEnum {
        kMsgTypeNormaL(0),
        kMsgTypeHotWord(1);

        private final int value;

        MsgType(int value) {
            this.value = value;
        }

        /**
         * ProtoEnum requires getValue, which returns the number given to the constant, for example
         * 1 for kMsgTypeHotWord.
         */
        @Override
        public int getValue() {
            return value;
        }
    }
}
