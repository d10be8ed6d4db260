/*
 * Static helpers that each turn one UI event into a CommonReporter record. Each fills the four
 * info builders, wraps them in info objects and calls report with a fixed event key ending in
 * _aov. Only the fields each helper sets are chosen here; the rest come from the builders as
 * constructed. Every call builds all four info objects fresh, which CommonReporter.report needs
 * because it reads each one before checking the key. Each record is posted for immediate upload
 * rather than batched.
 */
package com.tencent.tme.live.report;

import android.util.Log;

import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;

public class EventReporter {
    public static void reportEmojiEntryClick(boolean isLandscape) {
        EntryClickStats.Builder stats = new EntryClickStats.Builder();
        // Emoji and data-entry helpers code landscape as 1 and portrait as 0, while the red packet
        // helpers use 2 and 1.
        stats.screenType = isLandscape ? 1 : 0;
        CommonReporter.getInstance().report("EmojiEntryClick_aov",
                new ReportKeyInfo(new ReportKeyInfo.Builder()),
                new ReportEventInfo(new ReportEventInfo.Builder()),
                new EntryClickStats(stats),
                new ReportExtraInfo(new ReportExtraInfo.Builder()));
    }

    public static void reportEmojiLoadResult(boolean isLandscape, int code) {
        Log.i("zq1234", "reportEmojLoadFailedExposure " + code);
        EntryClickStats.Builder stats = new EntryClickStats.Builder();
        stats.screenType = isLandscape ? 1 : 0;
        ReportExtraInfo.Builder extra = new ReportExtraInfo.Builder();
        // The numeric load code goes out as text in the title slot, so 404 is sent as "404".
        extra.title = String.valueOf(code);
        CommonReporter.getInstance().report("EmojiLoadingResult_aov",
                new ReportKeyInfo(new ReportKeyInfo.Builder()),
                new ReportEventInfo(new ReportEventInfo.Builder()),
                new EntryClickStats(stats),
                new ReportExtraInfo(extra));
    }


    public static void reportDataEntryShow(String redPackId, String redPackName, boolean isLandscape) {
        // Only entryId and pageName are set, so the id and name land in the third and fourth value
        // slots after the base fields.
        ReportEventInfo.Builder event = new ReportEventInfo.Builder();
        event.entryId = redPackId;
        event.pageName = redPackName;
        EntryClickStats.Builder stats = new EntryClickStats.Builder();
        stats.screenType = isLandscape ? 1 : 0;
        CommonReporter.getInstance().report("DataEntryShow_aov",
                new ReportKeyInfo(new ReportKeyInfo.Builder()),
                new ReportEventInfo(event),
                new EntryClickStats(stats),
                new ReportExtraInfo(new ReportExtraInfo.Builder()));
    }


    public static void reportInstantGuessBet(String pageName, String trigger, int roomType, int screenType, String action) {
        ReportEventInfo.Builder event = new ReportEventInfo.Builder();
        // The pageName argument fills entryId, the third value after the base fields, not the
        // pageName slot; trigger and action go to title and extra.
        event.entryId = pageName;
        EntryClickStats.Builder stats = new EntryClickStats.Builder();
        stats.screenType = screenType;
        stats.roomType = roomType;
        ReportExtraInfo.Builder extra = new ReportExtraInfo.Builder();
        extra.title = trigger;
        extra.extra = action;
        CommonReporter.getInstance().report("InstantGuessBet_aov",
                new ReportKeyInfo(new ReportKeyInfo.Builder()),
                new ReportEventInfo(event),
                new EntryClickStats(stats),
                new ReportExtraInfo(extra));
    }

//    红包
    public static void reportRedPacketEntryShow(int entryId, String pageName, boolean isLandscape, boolean shouldRefresh, int entryCount, boolean isAnchor, boolean isSingle) {
        ReportEventInfo.Builder event = new ReportEventInfo.Builder();
        event.entryId = String.valueOf(entryId);
        event.pageName = pageName;
        EntryClickStats.Builder stats = new EntryClickStats.Builder();
        // Each flag maps to 2 or 1, never 0: for example (7, "home", true, false, 3, true, true)
        // gives entryId "7", screenType 2, roomType 1, entryCount 3, userType 2 and title
        // "single".
        stats.screenType = isLandscape?2:1;
        stats.roomType = shouldRefresh?2:1;
        stats.entryCount = entryCount;
        stats.userType = isAnchor?2:1;
        ReportExtraInfo.Builder extra = new ReportExtraInfo.Builder();
        extra.title = isSingle?"single":"multiple";
        CommonReporter.getInstance().report("RedPacketEntryShow_aov",
                new ReportKeyInfo(new ReportKeyInfo.Builder()),
                new ReportEventInfo(event),
                new EntryClickStats(stats),
                new ReportExtraInfo(extra));
    }

//    红包
    public static void reportRedPacketOpenResult(int entryId, int pageId, boolean isLandscape, boolean shouldOpen) {
        ReportEventInfo.Builder event = new ReportEventInfo.Builder();
        event.entryId = String.valueOf(entryId);
        event.pageName = String.valueOf(pageId);
        EntryClickStats.Builder stats = new EntryClickStats.Builder();
        stats.screenType = isLandscape?2:1;
        // The mapping is reversed from reportRedPacketEntryShow: opening gives roomType 1 and not
        // opening gives 2; pageId is sent as text in pageName.
        stats.roomType = shouldOpen?1:2;
        CommonReporter.getInstance().report("RedPacketOpenResult_aov",
                new ReportKeyInfo(new ReportKeyInfo.Builder()),
                new ReportEventInfo(event),
                new EntryClickStats(stats),
                new ReportExtraInfo(new ReportExtraInfo.Builder()));
    }
}
