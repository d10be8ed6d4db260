/*
 * Holds a battle-start notice as a single repeated list of KV key/value pairs in field 1. The
 * Builder collects the list, and build passes the Builder to the private constructor, which
 * outside code can reach only through build; Builder(message) turns a message back into a builder
 * for editing.
 */
package com.tencent.protocol.tme.broadcastMsg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.List;

/**
 * Protocol message BattleStartNotify of the live-TV long connection (protobuf, for the Wire runtime).
 */
public final class BattleStartNotify extends Message {
    /**
     * Repeated fields name their element class in messageType because the list's generic type is
     * erased at run time.
     */
    @ProtoField(tag = 1, label = Message.Label.REPEATED, messageType = com.tencent.protocol.tme.commonschema.KV.class)
    public final List<com.tencent.protocol.tme.commonschema.KV> Param;

    private BattleStartNotify(Builder builder) {
        this.Param = immutableCopyOf(builder.Param);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<BattleStartNotify> {
        public List<com.tencent.protocol.tme.commonschema.KV> Param;

        public Builder() {
        }

        public Builder(BattleStartNotify message) {
            super(message);
            if (message == null) {
                return;
            }
            this.Param = copyOf(message.Param);
        }

        public Builder Param(List<com.tencent.protocol.tme.commonschema.KV> Param) {
            this.Param = checkForNulls(Param);
            return this;
        }

        @Override
        public BattleStartNotify build() {
            return new BattleStartNotify(this);
        }
    }
}
