/*
 * Turns a room_chatmsg broadcast into a ChatMsgBean that holds the chat-list text, the danmu text
 * and their colors. getMsg is the entry point: it filters by message type, then uses buildMemeMsg
 * for the user's own messages and buildNormalMsg for everyone else's. Both builders call
 * isMemeOnly to choose between two layouts. One is an emoji-only line, which needs the meme bitmap
 * already cached in EmojiResourceManager. The other is a plain "nick：content" line built by
 * buildNickSpan. buildDraftMsg separately wraps the live room's notice text.
 */
package com.tencent.tme.live.emoji;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.tencent.protocol.tme.broadcastMsg.room_chatmsg;
import com.tencent.tme.live.model.ChatMsgBean;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.util.LogBuilder;
import com.tencent.tme.live.util2.ColorParser;

public class ChatMsgBuilder {
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static volatile ChatMsgBuilder instance;

    /**
     * Synchronized on the instance, so only one message is built at a time. It returns null when
     * there is no app context, and an empty bean for any type other than normal or hot word. If a
     * builder throws, the error is logged and the empty bean created here is returned, with isSelf
     * left unset.
     */
    public synchronized ChatMsgBean getMsg(room_chatmsg chatMsg, boolean isSelf) {
        if (AppConfig.getContext() == null) {
            return null;
        }
        ChatMsgBean bean = new ChatMsgBean();
        try {
            if (chatMsg.msg_type.intValue() != room_chatmsg.MsgType.kMsgTypeNormaL.getValue()) {
                if (chatMsg.msg_type.intValue() != room_chatmsg.MsgType.kMsgTypeHotWord.getValue()) {
                    return bean;
                }
            }
            if (isSelf) {
                bean = buildMemeMsg(chatMsg);
            } else {
                bean = buildNormalMsg(chatMsg);
            }
            bean.isSelf = isSelf;
        } catch (Throwable e) {
            TmeLog.error("ChatUitl", LogBuilder.begin("getMsg error : ").append(e.getMessage()).toString(), null);
        }
        return bean;
    }

    /**
     * Variant for the user's own messages: same layout as buildNormalMsg, but always a fixed text
     * color, with msg_color ignored.
     */
    public final ChatMsgBean buildMemeMsg(room_chatmsg chatMsg) {
        SpannableStringBuilder danmuText;
        boolean isMemeOnly = isMemeOnly(chatMsg);
        ChatMsgBean bean = new ChatMsgBean();
        if (isMemeOnly) {
            int memeId = LangUtil.toIntOrZero(chatMsg.meme_id);
            String nick = chatMsg.user_nick;
            if (nick == null) {
                nick = "";
            }
            // In the emoji-only case an empty nick stands in for a missing one; the result is an
            // empty span if the meme bitmap is not cached yet.
            bean.text = EmojiResourceManager.getInstance().buildEmojiSpan(memeId, nick, -4734261);
            danmuText = EmojiResourceManager.getInstance().getEmojiSpannable(memeId);
        } else {
            bean.text = buildNickSpan(chatMsg, -4734261);
            bean.content = chatMsg.msg_content;
            // Plain text messages get no separate danmu image; content carries the text instead.
            danmuText = null;
        }
        bean.danmuText = danmuText;
        bean.textColor = -15770;
        bean.danmuColor = -1;
        return bean;
    }

    public final ChatMsgBean buildNormalMsg(room_chatmsg chatMsg) {
        SpannableStringBuilder danmuText;
        boolean isMemeOnly = isMemeOnly(chatMsg);
        ChatMsgBean bean = new ChatMsgBean();
        if (isMemeOnly) {
            int memeId = LangUtil.toIntOrZero(chatMsg.meme_id);
            String nick = chatMsg.user_nick;
            if (nick == null) {
                nick = "";
            }
            bean.text = EmojiResourceManager.getInstance().buildEmojiSpan(memeId, nick, -8285512);
            danmuText = EmojiResourceManager.getInstance().getEmojiSpannable(memeId);
        } else {
            bean.text = buildNickSpan(chatMsg, -8285512);
            bean.content = chatMsg.msg_content;
            danmuText = null;
        }
        bean.danmuText = danmuText;
        // A sender-supplied color wins when present and is parsed by ColorParser; otherwise a
        // fixed default is used.
        if (!TextUtils.isEmpty(chatMsg.msg_color)) {
            bean.textColor = ColorParser.parseColor(chatMsg.msg_color);
        } else {
            bean.textColor = -1707265;
        }
        bean.danmuColor = -1;
        return bean;
    }

    public final boolean isMemeOnly(room_chatmsg chatMsg) {
        String hotwordId = chatMsg.hotword_id;
        if (hotwordId == null) {
            hotwordId = "";
        }
        String content = chatMsg.msg_content;
        if (content == null) {
            content = "";
        }
        // True only when there is no hot word id, the meme id converts to a positive int and the
        // content is empty. For example, meme_id 3 with content "hi" gives false, and the message
        // goes through buildNickSpan.
        return "".equals(hotwordId) && LangUtil.toIntOrZero(chatMsg.meme_id) > 0 && TextUtils.isEmpty(content);
    }

    /**
     * Synchronized lazy creation; the field is volatile, so other threads see the assigned
     * instance.
     */
    public static synchronized ChatMsgBuilder getInstance() {
        if (instance == null) {
            instance = new ChatMsgBuilder();
        }
        return instance;
    }

    public final SpannableStringBuilder buildNickSpan(room_chatmsg chatMsg, int nickColor) {
        // The separator is a full-width colon; the outer trim removes whitespace only around the
        // whole string.
        String text = String.format("%s：%s", chatMsg.user_nick, chatMsg.msg_content.trim()).trim();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        try {
            // Colors the nick plus the one-character colon: nick "Al" with content "hi" gives
            // "Al：hi", colored from 0 to 3. Exceptions from setSpan are caught, so the uncolored
            // text is still returned.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(nickColor), 0, chatMsg.user_nick.length() + 1, 17);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableStringBuilder;
    }

    /**
     * Bean for the room notice; when noticeText is empty, the bean comes back with no text set.
     */
    public ChatMsgBean buildDraftMsg() {
        ChatMsgBean bean = new ChatMsgBean();
        String noticeText = AppConfig.getLiveData().noticeText;
        if (!TextUtils.isEmpty(noticeText)) {
            bean.text = new SpannableStringBuilder(noticeText);
            bean.textColor = -15770;
        }
        return bean;
    }
}
