/*
 * Binds one chat row by casting the item to ChatMsgBean and setting the chat_context text and its
 * color.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.tme.live.adapter.BaseListAdapter;
import com.tencent.tme.live.adapter.ViewHolder;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.model.ChatMsgBean;

import java.util.List;

public class ChatMessageAdapter extends BaseListAdapter {

    public ChatMessageAdapter(ChatView chatView, Context context, List beans, int itemViewId) {
        super(context, beans, itemViewId);
    }

    @Override
    public void bindView(ViewHolder holder, Object item) {
        ChatMsgBean data = (ChatMsgBean) item;
        // A null bean, or one with empty text, skips binding entirely, including the color.
        if (data != null && !TextUtils.isEmpty(data.text)) {
            TextView textView = (TextView) holder.getView(R.id.chat_context);
            textView.setText(data.text);
            textView.setTextColor(data.textColor);
        }
    }
}
