/*
 * Carries a new red-packet notice: three uint32 numbers (id, timer, first_package_delay), five
 * strings, a MultiLang title and a repeated list of sub_red_packet entries. Values go into the
 * Builder through chained setters, build hands the Builder to the private constructor, and the
 * constructor moves each value into the message's final fields. Any field never set stays null,
 * and Builder(message) reverses the path so that a received notice can be edited and built again.
 */
package com.tencent.protocol.tme.broadcastMsg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.List;

/**
 * Protocol message NewRedPacketNotify of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class NewRedPacketNotify extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public final Integer id;

    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public final Integer timer;

    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer first_package_delay;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String entry_pic;

    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public final String ready_popup_background;

    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public final String taken_popup_background;

    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public final String deadline_button;

    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public final String start_button;

    /**
     * No datatype is given, so this field is a nested message whose type comes from the Java
     * field, MultiLang.
     */
    @ProtoField(tag = 9)
    public final com.tencent.protocol.tme.commonschema.MultiLang title;

    /**
     * Field 10 may repeat on the wire, and each entry decodes to one sub_red_packet in the order
     * received.
     */
    @ProtoField(tag = 10, label = Message.Label.REPEATED, messageType = sub_red_packet.class)
    public final List<sub_red_packet> sub_packet_group;

    private NewRedPacketNotify(Builder builder) {
        this.id = builder.id;
        this.timer = builder.timer;
        this.first_package_delay = builder.first_package_delay;
        this.entry_pic = builder.entry_pic;
        this.ready_popup_background = builder.ready_popup_background;
        this.taken_popup_background = builder.taken_popup_background;
        this.deadline_button = builder.deadline_button;
        this.start_button = builder.start_button;
        this.title = builder.title;
        // Only the repeated field goes through immutableCopyOf; the other fields take the
        // builder's references as they are, so title is the same object the builder holds.
        this.sub_packet_group = immutableCopyOf(builder.sub_packet_group);
        // setBuilder hands the builder to the Wire base class after all fields are assigned.
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<NewRedPacketNotify> {
        public Integer id;
        public Integer timer;
        public Integer first_package_delay;
        public String entry_pic;
        public String ready_popup_background;
        public String taken_popup_background;
        public String deadline_button;
        public String start_button;
        public com.tencent.protocol.tme.commonschema.MultiLang title;
        public List<sub_red_packet> sub_packet_group;

        public Builder() {
        }

        /**
         * A null message is allowed: super still runs and the early return leaves every field
         * null, the same as the empty constructor.
         */
        public Builder(NewRedPacketNotify message) {
            super(message);
            if (message == null) {
                return;
            }
            this.id = message.id;
            this.timer = message.timer;
            this.first_package_delay = message.first_package_delay;
            this.entry_pic = message.entry_pic;
            this.ready_popup_background = message.ready_popup_background;
            this.taken_popup_background = message.taken_popup_background;
            this.deadline_button = message.deadline_button;
            this.start_button = message.start_button;
            this.title = message.title;
            // The list goes through copyOf, while title and the strings are copied by reference.
            this.sub_packet_group = copyOf(message.sub_packet_group);
        }

        public Builder id(Integer id) {
            this.id = id;
            return this;
        }

        public Builder timer(Integer timer) {
            this.timer = timer;
            return this;
        }

        public Builder first_package_delay(Integer first_package_delay) {
            this.first_package_delay = first_package_delay;
            return this;
        }

        public Builder entry_pic(String entry_pic) {
            this.entry_pic = entry_pic;
            return this;
        }

        public Builder ready_popup_background(String ready_popup_background) {
            this.ready_popup_background = ready_popup_background;
            return this;
        }

        public Builder taken_popup_background(String taken_popup_background) {
            this.taken_popup_background = taken_popup_background;
            return this;
        }

        public Builder deadline_button(String deadline_button) {
            this.deadline_button = deadline_button;
            return this;
        }

        public Builder start_button(String start_button) {
            this.start_button = start_button;
            return this;
        }

        public Builder title(com.tencent.protocol.tme.commonschema.MultiLang title) {
            this.title = title;
            return this;
        }

        /**
         * Unlike the single-value setters, which store their argument as given, this setter first
         * passes the list through Wire's checkForNulls.
         */
        public Builder sub_packet_group(List<sub_red_packet> sub_packet_group) {
            this.sub_packet_group = checkForNulls(sub_packet_group);
            return this;
        }

        @Override
        public NewRedPacketNotify build() {
            // Each call makes a new message from the Builder's current values, so one Builder can
            // build several messages.
            return new NewRedPacketNotify(this);
        }
    }
}
