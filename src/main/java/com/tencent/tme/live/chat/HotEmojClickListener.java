/*
 * Handles a tap on a hot-emoji cell: sends the emoji as a meme message when the send-frequency
 * throttle allows, reports an "EmojiSend_aov" click event, and hides the emoji panel. The report
 * and the hide happen on every tap, even when the throttle blocks the send.
 */
package com.tencent.tme.live.chat;

import android.text.TextUtils;
import android.view.View;

import com.tencent.protocol.tme.broadcastMsg.room_chatmsg;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.emoji.ClickThrottle;
import com.tencent.tme.live.model.RankedItem;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;

public class HotEmojClickListener implements View.OnClickListener {
    public final HotEmojAdapter adapter;
    public final RankedItem item;

    public HotEmojClickListener(HotEmojAdapter adapter, RankedItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.checkSendFrequency(v.getContext())) {
            // The emoji index is passed as the meme id with the hot-word type, which makes
            // sendMemeMessage include meme_id. The result callback does nothing.
            ChatMessageSender.sendMemeMessage(v.getContext(), room_chatmsg.MsgType.kMsgTypeHotWord.getValue(), item.index, message -> {
                if (TextUtils.isEmpty(message)) {

                }
            });
        }

        // The report reuses the emoji index as screenType; roomType is 1 in landscape and 0
        // otherwise.
        int screen_type = item.index;
        int room_type = AppConfig.isLandscape ? 1 : 0;
        CommonReporter reporter = CommonReporter.getInstance();
        ReportKeyInfo keyInfo = new ReportKeyInfo(new ReportKeyInfo.Builder());
        ReportEventInfo eventInfo = new ReportEventInfo(new ReportEventInfo.Builder());
        EntryClickStats.Builder statsBuilder = new EntryClickStats.Builder();
        statsBuilder.screenType = screen_type;
        statsBuilder.roomType = room_type;
        EntryClickStats stats = new EntryClickStats(statsBuilder);
        reporter.report("EmojiSend_aov", keyInfo, eventInfo, stats,
                new ReportExtraInfo(new ReportExtraInfo.Builder()));
        // Reached through the adapter, which holds the panel reference.
        adapter.emojView.hide();
    }
}
