/*
 * Describes one part of a red packet and serves as an element of
 * NewRedPacketNotify.sub_packet_group: four uint32 numbers (id, type, points, num), a gift_pic
 * string and a MultiLang gift_wording. The Builder's chained setters collect the values, build
 * passes the Builder to the private constructor, and Builder(message) copies a message back for
 * editing. Fields never set stay null.
 */
package com.tencent.protocol.tme.broadcastMsg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protocol message sub_red_packet of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class sub_red_packet extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public final Integer id;

    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public final Integer type;

    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer points;

    @ProtoField(tag = 4, type = Message.Datatype.UINT32)
    public final Integer num;

    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public final String gift_pic;

    /**
     * No datatype is named, so gift_wording is a nested MultiLang message, not a plain string like
     * gift_pic.
     */
    @ProtoField(tag = 6)
    public final com.tencent.protocol.tme.commonschema.MultiLang gift_wording;

    /**
     * Each field is taken from the builder by reference; there is no list here, so no Wire copy
     * helper runs.
     */
    private sub_red_packet(Builder builder) {
        this.id = builder.id;
        this.type = builder.type;
        this.points = builder.points;
        this.num = builder.num;
        this.gift_pic = builder.gift_pic;
        this.gift_wording = builder.gift_wording;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<sub_red_packet> {
        public Integer id;
        public Integer type;
        public Integer points;
        public Integer num;
        public String gift_pic;
        public com.tencent.protocol.tme.commonschema.MultiLang gift_wording;

        public Builder() {
        }

        /**
         * A null message leaves all six fields null once super has run.
         */
        public Builder(sub_red_packet message) {
            super(message);
            if (message == null) {
                return;
            }
            this.id = message.id;
            this.type = message.type;
            this.points = message.points;
            this.num = message.num;
            this.gift_pic = message.gift_pic;
            this.gift_wording = message.gift_wording;
        }

        public Builder id(Integer id) {
            this.id = id;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder points(Integer points) {
            this.points = points;
            return this;
        }

        public Builder num(Integer num) {
            this.num = num;
            return this;
        }

        public Builder gift_pic(String gift_pic) {
            this.gift_pic = gift_pic;
            return this;
        }

        public Builder gift_wording(com.tencent.protocol.tme.commonschema.MultiLang gift_wording) {
            this.gift_wording = gift_wording;
            return this;
        }

        @Override
        public sub_red_packet build() {
            // Each call yields a new sub_red_packet, and the Builder keeps its values for further
            // builds.
            return new sub_red_packet(this);
        }
    }
}
