/*
 * Sends room chat messages, either text/hot-word or meme, as JSON to the "roomChat" HTTP endpoint
 * and turns the reply into UI events. Each send method first checks the global chat switch. It
 * then builds a payload from AppConfig room and user state plus a shared sequence counter, and
 * hands the asynchronous reply to its matching handle method. A handler echoes an accepted message
 * locally by posting it on "receiverChatMsg", posts a "showTipOnVideoCenter" tip for known error
 * codes, and passes the error text, which is empty on success, to the caller's callback.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.protocol.tme.broadcastMsg.room_chatmsg;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.emoji.ChatMsgBuilder;
import com.tencent.tme.live.emoji.EmojiResourceManager;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.http.HttpProxy;
import com.tencent.tme.live.model.ChatMsgBean;
import com.tencent.tme.live.model.VideoTipsBean;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSender {
    /**
     * Shared send counter: each payload carries the current value and the counter is bumped
     * afterwards, so the first message sends msg_seq 0 and leaves the counter at 1. It only
     * advances after every field was put, so a JSONException leaves it unchanged.
     */
    public static AtomicInteger msgSeq = new AtomicInteger(0);

    /**
     * Builds and posts a text or hot-word message. The callback is reached only through
     * handleChatSendResponse, so it is never called when chat is switched off or the JSON build
     * fails.
     */
    public static void sendChatMessage(Context context, String content, int msgType, int hotwordId, ResultCallback<String> callback) {
        // With chat off, the text for code 2 is shown as a tip and nothing is sent.
        if (!AppConfig.getConfig().chatSwitchOpen) {
            String errTips = getErrorText(context, 2);
            if (!TextUtils.isEmpty(errTips)) {
                VideoTipsBean bean = new VideoTipsBean(context, errTips);
                EventBus.getInstance().post("showTipOnVideoCenter", bean);
            }

            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("roomid", AppConfig.currentRoom.roomId);
            obj.put("user_nick", AppConfig.getUserInfo().nickName);
            obj.put("msg_content", content);
            obj.put("msg_seq", msgSeq.intValue());
            obj.put("msg_type", msgType);
            obj.put("msg_color", "");
            obj.put("adult_status", AppConfig.getUserInfo().adultStatus);
            obj.put("game_level", AppConfig.getUserInfo().userLevel);
            // hotword_id is sent, as a string, only for hot-word messages.
            if (msgType == room_chatmsg.MsgType.kMsgTypeHotWord.getValue()) {
                obj.put("hotword_id", String.valueOf(hotwordId));
            }
            //servere接口单位秒
            obj.put("timestamp", System.currentTimeMillis() / 1000);

            msgSeq.getAndIncrement();

            HttpProxy.requestJson("roomChat", obj, (status, msg, response) -> {
                handleChatSendResponse(context, content, msgType, hotwordId, callback, status, msg, response);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the roomChat request completes. Only a 200 status with a non-null body is handled;
     * otherwise nothing is posted and the callback is not called. Result 0 means accepted, and
     * getErrorText returns "" for it, so a successful callback receives an empty string.
     */
    public static void handleChatSendResponse(Context context, String content, int msgType, int hotwordId, ResultCallback<String> callback,
                                               int status, String msg, JSONObject response) {
        if (status == 200 && response != null) {
            int result = response.optInt("result");
            String errorText = getErrorText(context, result);
            if (result == 0) {
                // Rebuilds the sent message from current room and user state so it can appear in
                // the local chat list right away. A hot-word id of 0 becomes "0", and meme_id is
                // fixed at 0.
                room_chatmsg.Builder builder = new room_chatmsg.Builder();
                builder.roomid(AppConfig.currentRoom.roomId);
                builder.user_nick(AppConfig.getUserInfo().nickName);
                builder.msg_content(content);
                builder.msg_type(msgType);
                builder.hotword_id("" + hotwordId);
                builder.meme_id(0);
                // 收到就加到列表里
                ChatMsgBean msgBean = ChatMsgBuilder.getInstance().getMsg(builder.build(), true);
                LinkedList<ChatMsgBean> linkedList = new LinkedList<>();
                linkedList.add(msgBean);
                EventBus.getInstance().post("receiverChatMsg", linkedList);
            } else if (!TextUtils.isEmpty(errorText)) {
                EventBus.getInstance().post("showTipOnVideoCenter", new VideoTipsBean(context, errorText));
            }

            if (callback != null) {
                callback.onResult(errorText);
            }
        }
    }

    /**
     * Same flow as sendChatMessage, but for a meme: msg_content is empty, and meme_id is only
     * added when msgType is the hot-word type, which is the type HotEmojClickListener passes.
     */
    public static void sendMemeMessage(Context context, int msgType, int memeId, ResultCallback<String> callback) {
        if (!AppConfig.getConfig().chatSwitchOpen) {
            String errTips = getErrorText(context, 2);
            if (!TextUtils.isEmpty(errTips)) {
                EventBus.getInstance().post("showTipOnVideoCenter", new VideoTipsBean(context, errTips));
            }
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("roomid", AppConfig.currentRoom.roomId);
            obj.put("user_nick", AppConfig.getUserInfo().nickName);
            obj.put("msg_content", "");
            obj.put("msg_seq", msgSeq.intValue());
            obj.put("msg_type", msgType);
            obj.put("msg_color", "");
            obj.put("adult_status", AppConfig.getUserInfo().adultStatus);
            obj.put("game_level", AppConfig.getUserInfo().userLevel);
            if (msgType == room_chatmsg.MsgType.kMsgTypeHotWord.getValue()) {
                obj.put("meme_id", String.valueOf(memeId));
            }
            //servere接口单位秒
            obj.put("timestamp", System.currentTimeMillis() / 1000);

            msgSeq.getAndIncrement();

            HttpProxy.requestJson("roomChat", obj, (status, msg, response) -> {
                handleMemeSendResponse(context, memeId, msgType, callback, status, msg, response);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply handler for memes. Result 204 triggers a reload of emoji resources and, being
     * non-zero, also shows the tme_emoj_input_failed tip. A result of 0 is echoed locally only if
     * the emoji is not missing; if it is missing, errorText is "", so no tip is shown and the
     * callback still gets "".
     */
    public static void handleMemeSendResponse(Context context, int emojiId, int msgType, ResultCallback<String> callback, int status, String msg, JSONObject response) {
        if (status == 200 && response != null) {
            int result = response.optInt("result");
            String errorText = getErrorText(context, result);
            if (result == 204) {
                EmojiResourceManager.getInstance().loadEmojResource();
            }
            if (result == 0 && !EmojiResourceManager.getInstance().isEmojiMissing(emojiId)) {
                room_chatmsg.Builder builder = new room_chatmsg.Builder();
                builder.roomid(AppConfig.currentRoom.roomId);
                builder.user_nick(AppConfig.getUserInfo().nickName);
                builder.msg_content("");
                builder.msg_type(msgType);
                builder.hotword_id("");
                builder.meme_id(emojiId);
                // 收到就加到列表里
                ChatMsgBean msgBean = ChatMsgBuilder.getInstance().getMsg(builder.build(), true);
                LinkedList<ChatMsgBean> linkedList = new LinkedList<>();
                linkedList.add(msgBean);
                EventBus.getInstance().post("receiverChatMsg", linkedList);
            } else if (!TextUtils.isEmpty(errorText)) {
                EventBus.getInstance().post("showTipOnVideoCenter", new VideoTipsBean(context, errorText));
            }

            if (callback != null) {
                callback.onResult(errorText);
            }
        }
    }

    /**
     * Maps a server result to a user message: 1 and 201, 2 and 202, and 3 and 203 each share a
     * text, and 204 has its own. Anything else, including 0, and a null context give "". Callers
     * treat an empty string as success.
     */
    public static String getErrorText(Context context, int result) {
        if (context == null) {
            return "";
        }
        switch (result) {
            case 1:
            case 201:
                return context.getString(R.string.tme_chat_msg_error_1);
            case 2:
            case 202:
                return context.getString(R.string.tme_chat_msg_error_2);
            case 3:
            case 203:
                return context.getString(R.string.tme_chat_msg_error_3);
            case 204:
                return context.getString(R.string.tme_emoj_input_failed);
            default:
                return "";
        }
    }

    /**
     * Single-method callback that hands back the error text after a send reply.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
