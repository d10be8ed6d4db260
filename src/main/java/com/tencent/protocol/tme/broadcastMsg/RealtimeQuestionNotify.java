/*
 * Carries a live question: question_id and schedule_id strings, MultiLang content, a repeated list
 * of Option answers and five uint32 numbers (expire, play_type, duration, points, update_period).
 * The Builder's chained setters collect the values, build gives the Builder to the private
 * constructor, and Builder(message) reverses this so that a received question can be changed and
 * rebuilt. Fields never set stay null.
 */
package com.tencent.protocol.tme.broadcastMsg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.List;

/**
 * Protocol message RealtimeQuestionNotify of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class RealtimeQuestionNotify extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String question_id;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String schedule_id;

    /**
     * No datatype is named, so content is a nested message of the field's Java type, MultiLang.
     */
    @ProtoField(tag = 3)
    public final com.tencent.protocol.tme.commonschema.MultiLang content;

    /**
     * Field 4 repeats; messageType names Option because the generic element type is not available
     * at run time.
     */
    @ProtoField(tag = 4, label = Message.Label.REPEATED, messageType = Option.class)
    public final List<Option> option_list;

    @ProtoField(tag = 5, type = Message.Datatype.UINT32)
    public final Integer expire;

    @ProtoField(tag = 6, type = Message.Datatype.UINT32)
    public final Integer play_type;

    @ProtoField(tag = 7, type = Message.Datatype.UINT32)
    public final Integer duration;

    @ProtoField(tag = 8, type = Message.Datatype.UINT32)
    public final Integer points;

    @ProtoField(tag = 9, type = Message.Datatype.UINT32)
    public final Integer update_period;

    private RealtimeQuestionNotify(Builder builder) {
        this.question_id = builder.question_id;
        this.schedule_id = builder.schedule_id;
        this.content = builder.content;
        // option_list is the only field passed through immutableCopyOf; content and the other
        // fields take the builder's references directly.
        this.option_list = immutableCopyOf(builder.option_list);
        this.expire = builder.expire;
        this.play_type = builder.play_type;
        this.duration = builder.duration;
        this.points = builder.points;
        this.update_period = builder.update_period;
        // setBuilder is called last, once every field of the message has been assigned.
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<RealtimeQuestionNotify> {
        public String question_id;
        public String schedule_id;
        public com.tencent.protocol.tme.commonschema.MultiLang content;
        public List<Option> option_list;
        public Integer expire;
        public Integer play_type;
        public Integer duration;
        public Integer points;
        public Integer update_period;

        public Builder() {
        }

        /**
         * When message is null, super still runs and the early return leaves all nine fields null.
         */
        public Builder(RealtimeQuestionNotify message) {
            super(message);
            if (message == null) {
                return;
            }
            this.question_id = message.question_id;
            this.schedule_id = message.schedule_id;
            this.content = message.content;
            // The list goes through copyOf, while content is shared with the source message.
            this.option_list = copyOf(message.option_list);
            this.expire = message.expire;
            this.play_type = message.play_type;
            this.duration = message.duration;
            this.points = message.points;
            this.update_period = message.update_period;
        }

        public Builder question_id(String question_id) {
            this.question_id = question_id;
            return this;
        }

        public Builder schedule_id(String schedule_id) {
            this.schedule_id = schedule_id;
            return this;
        }

        public Builder content(com.tencent.protocol.tme.commonschema.MultiLang content) {
            this.content = content;
            return this;
        }

        /**
         * Only this setter runs its argument through checkForNulls; the scalar setters store
         * whatever they get, null included.
         */
        public Builder option_list(List<Option> option_list) {
            this.option_list = checkForNulls(option_list);
            return this;
        }

        public Builder expire(Integer expire) {
            this.expire = expire;
            return this;
        }

        public Builder play_type(Integer play_type) {
            this.play_type = play_type;
            return this;
        }

        public Builder duration(Integer duration) {
            this.duration = duration;
            return this;
        }

        public Builder points(Integer points) {
            this.points = points;
            return this;
        }

        public Builder update_period(Integer update_period) {
            this.update_period = update_period;
            return this;
        }

        @Override
        public RealtimeQuestionNotify build() {
            // Each call builds a new message from the current values, and the Builder keeps those
            // values, so it can be changed and built again.
            return new RealtimeQuestionNotify(this);
        }
    }
}
