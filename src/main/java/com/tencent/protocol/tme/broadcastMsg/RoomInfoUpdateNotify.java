/*
 * Carries an update to a room's details: roomid and vid strings, four uint32 numbers (priority,
 * room_type, show_type, online_num) and two MultiLang fields, room_title and image_url. The
 * Builder's chained setters collect the values, build passes the Builder to the private
 * constructor, and Builder(message) copies a message back into a Builder for editing. There is no
 * repeated field, so every value moves by reference and unset ones stay null.
 */
package com.tencent.protocol.tme.broadcastMsg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protocol message RoomInfoUpdateNotify of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class RoomInfoUpdateNotify extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String roomid;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String vid;

    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer priority;

    @ProtoField(tag = 4, type = Message.Datatype.UINT32)
    public final Integer room_type;

    @ProtoField(tag = 5, type = Message.Datatype.UINT32)
    public final Integer show_type;

    @ProtoField(tag = 6, type = Message.Datatype.UINT32)
    public final Integer online_num;

    /**
     * No datatype is named here or on image_url, so both are nested MultiLang messages rather than
     * strings.
     */
    @ProtoField(tag = 7)
    public final com.tencent.protocol.tme.commonschema.MultiLang room_title;

    @ProtoField(tag = 8)
    public final com.tencent.protocol.tme.commonschema.MultiLang image_url;

    /**
     * All eight fields are copied straight from the builder; with no list to wrap, no Wire copy
     * helper is used.
     */
    private RoomInfoUpdateNotify(Builder builder) {
        this.roomid = builder.roomid;
        this.vid = builder.vid;
        this.priority = builder.priority;
        this.room_type = builder.room_type;
        this.show_type = builder.show_type;
        this.online_num = builder.online_num;
        this.room_title = builder.room_title;
        this.image_url = builder.image_url;
        // setBuilder comes after the assignments and hands the builder to the Wire base class.
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<RoomInfoUpdateNotify> {
        public String roomid;
        public String vid;
        public Integer priority;
        public Integer room_type;
        public Integer show_type;
        public Integer online_num;
        public com.tencent.protocol.tme.commonschema.MultiLang room_title;
        public com.tencent.protocol.tme.commonschema.MultiLang image_url;

        public Builder() {
        }

        /**
         * A null message is accepted: super runs and the early return leaves all eight fields
         * null.
         */
        public Builder(RoomInfoUpdateNotify message) {
            super(message);
            if (message == null) {
                return;
            }
            this.roomid = message.roomid;
            this.vid = message.vid;
            this.priority = message.priority;
            this.room_type = message.room_type;
            this.show_type = message.show_type;
            this.online_num = message.online_num;
            this.room_title = message.room_title;
            this.image_url = message.image_url;
        }

        public Builder roomid(String roomid) {
            this.roomid = roomid;
            return this;
        }

        public Builder vid(String vid) {
            this.vid = vid;
            return this;
        }

        public Builder priority(Integer priority) {
            this.priority = priority;
            return this;
        }

        public Builder room_type(Integer room_type) {
            this.room_type = room_type;
            return this;
        }

        public Builder show_type(Integer show_type) {
            this.show_type = show_type;
            return this;
        }

        public Builder online_num(Integer online_num) {
            this.online_num = online_num;
            return this;
        }

        public Builder room_title(com.tencent.protocol.tme.commonschema.MultiLang room_title) {
            this.room_title = room_title;
            return this;
        }

        /**
         * image_url takes a MultiLang, not a String, matching the field's annotation.
         */
        public Builder image_url(com.tencent.protocol.tme.commonschema.MultiLang image_url) {
            this.image_url = image_url;
            return this;
        }

        @Override
        public RoomInfoUpdateNotify build() {
            // No field is required here, so a Builder with nothing set still builds a message with
            // all fields null.
            return new RoomInfoUpdateNotify(this);
        }
    }
}
