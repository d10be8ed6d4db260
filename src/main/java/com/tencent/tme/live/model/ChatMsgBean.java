/*
 * Holds one chat message for display: the styled text and colour for the chat list, the raw
 * content, a separate styled text and colour for the danmu overlay, whether the user sent it, and
 * any attached data.
 */
package com.tencent.tme.live.model;

import android.text.SpannableStringBuilder;

public class ChatMsgBean {

    public SpannableStringBuilder text;

    public int textColor;

    public String content;

    public int danmuColor;

    public SpannableStringBuilder danmuText;

    public boolean isSelf;

    // 随消息附带的数据
    public Object extra;

    public ChatMsgBean() {
        isSelf = false;
    }

    @Override
    public String toString() {
        return "ChatMsgBean{" +
                "text=" + text +
                ", textColor=" + textColor +
                ", content=" + content +
                ", danmuColor=" + danmuColor +
                ", isSelf=" + isSelf +
                '}';
    }
}
