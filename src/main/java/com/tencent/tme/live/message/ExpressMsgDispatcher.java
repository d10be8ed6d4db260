/*
 * Decodes each pushed ExpressMsg and republishes it on the EventBus. business_type picks a
 * SystemNotifyType, and content holds a Wire-encoded protocol message that parse decodes with the
 * shared Wire instance. Most types are converted to a model bean before post sends them under
 * their topic. A failure to decode or to look up the type is logged, and the message is dropped.
 */
package com.tencent.tme.live.message;

import com.tencent.protocol.tme.broadcastMsg.BattleStartNotify;
import com.tencent.protocol.tme.broadcastMsg.NewRedPacketNotify;
import com.tencent.protocol.tme.broadcastMsg.OperationMsg;
import com.tencent.protocol.tme.broadcastMsg.RealtimeQuestionNotify;
import com.tencent.protocol.tme.broadcastMsg.RoomInfoUpdateNotify;
import com.tencent.protocol.tme.broadcastMsg.room_chatmsg;
import com.tencent.protocol.tme.expressmsg.ExpressMsg;
import com.tencent.protocol.tme.expressmsg.RoomOnlineNumMsg;
import com.tencent.protocol.tme.expressmsg.SystemNotifyType;
import com.tencent.tme.live.dispatch.MessageDispatcher;
import com.tencent.tme.live.emoji.ChatMsgBuilder;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.BattleInfo;
import com.tencent.tme.live.model.ChatMsgBean;
import com.tencent.tme.live.model.OperationBean;
import com.tencent.tme.live.model.QuestionBean;
import com.tencent.tme.live.model.RedPacketBean;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.prefs.WireHolder;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Turns each pushed message into the event that the room page subscribes to.
 */
public class ExpressMsgDispatcher extends MessageDispatcher {
    @Override
    public void dispatch(ExpressMsg msg) {
        // The payload is copied to a byte array once, before the type is known.
        byte[] content = msg.content.toByteArray();
        try {
            // business_type is 1-based, so 1 maps to the first enum constant. A value of 0, a
            // negative value or a value past the last constant throws
            // ArrayIndexOutOfBoundsException, which the catch below logs.
            switch (SystemNotifyType.values()[msg.business_type - 1]) {
                case BUSINESS_TYPE_ROOM_INFO_UPDATE:
                    post("updateRoomInfo", RoomInfoBean.RoomInfo.fromNotify(parse(content, RoomInfoUpdateNotify.class)));
                    break;
                case BUSINESS_TYPE_ROOM_ONLINE_NUM:
                    // Posted as the decoded protocol message, with no bean conversion.
                    post("updateRoomOnlineNum", parse(content, RoomOnlineNumMsg.class));
                    break;
                case BUSINESS_TYPE_OPERATION_MSG:
                    post("operationLiveMsg", OperationBean.fromMsg(parse(content, OperationMsg.class)));
                    break;
                case BUSINESS_TYPE_CHAT_MSG:
                    // A list is posted even when getMsg returns null, so subscribers may receive
                    // an empty list.
                    LinkedList<ChatMsgBean> messages = new LinkedList<>();
                    ChatMsgBean bean = ChatMsgBuilder.getInstance().getMsg(parse(content, room_chatmsg.class), false);
                    if (bean != null) {
                        messages.add(bean);
                    }
                    post("receiverChatMsg", messages);
                    break;
                case BUSINESS_TYPE_RED_PACKET:
                    post("redPacketMsg", RedPacketBean.fromNotify(parse(content, NewRedPacketNotify.class)));
                    break;
                case BUSINESS_TYPE_REALTIME_QUESTION:
                    post("questionMsg", QuestionBean.fromNotify(parse(content, RealtimeQuestionNotify.class)));
                    break;
                case BUSINESS_TYPE_BATTLE_START:
                    post("gameDataTabChanged", BattleInfo.fromNotify(parse(content, BattleStartNotify.class)));
                    break;
                default:
                    // Enum constants without a case of their own are only logged.
                    TmeLog.warn("ExpressMsgDispatcher", "unhandled business type " + msg.business_type);
            }
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            // The message is dropped, and nothing is posted for it.
            TmeLog.error("ExpressMsgDispatcher", "bad message of type " + msg.business_type, e);
        }
    }

    private static <M extends com.squareup.wire.Message> M parse(byte[] content, Class<M> type) throws IOException {
        // Throws IOException when content is not a valid encoding of the given type.
        return WireHolder.getWire().parseFrom(content, type);
    }

    private static void post(String topic, Object data) {
        EventBus.getInstance().post(topic, data);
    }
}
