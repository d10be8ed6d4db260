/*
 * Sends a tapped hot word as a hot-word chat message when the send throttle allows, then always
 * hides the hot-word view and notifies its dismiss callback.
 */
package com.tencent.tme.live.chat;

import android.text.TextUtils;
import android.view.View;

import com.tencent.protocol.tme.broadcastMsg.room_chatmsg;
import com.tencent.tme.live.emoji.ClickThrottle;
import com.tencent.tme.live.model.HotWord;
import com.tencent.tme.live.report.TmeReporter;

public class HotWordClickListener implements View.OnClickListener {
    public final HotWordAdapter adapter;
    public final HotWord word;

    public HotWordClickListener(HotWordAdapter adapter, HotWord word) {
        this.adapter = adapter;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.checkSendFrequency(v.getContext())) {
            ChatMessageSender.sendChatMessage(v.getContext(), word.word, room_chatmsg.MsgType.kMsgTypeHotWord.getValue(), word.id, message -> {
                // Empty text means the server accepted the message; only then is the send
                // reported, with the word id and "1" for full screen or "0" otherwise.
                if (TextUtils.isEmpty(message)) {
                    TmeReporter.getInstance().report("TVWordBarrageHotWordSend",
                            new String[]{String.valueOf(word.id), adapter.hotWordView.fullScreen ? "1" : "0"});
                }
            });
        }
        adapter.hotWordView.setVisibility(View.GONE);
        // The dismiss callback is optional, so it is null-checked before notifying.
        if (adapter.hotWordView.callback != null) {
            adapter.hotWordView.callback.onDismiss();
        }
    }
}
