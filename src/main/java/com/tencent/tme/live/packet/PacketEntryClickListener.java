/*
 * On a tap of the red packet entry view, opens the packet dialog, then sends one
 * "RedPacketEntryClick_aov" report built from the view's current state. The report is assembled
 * from four builder-made objects: key info, event info, click stats and extra info.
 */
package com.tencent.tme.live.packet;

import android.view.View;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;
import com.tencent.tmes.live.redpacket.PacketEntryView;
import com.tencent.tmes.live.redpacket.PacketTextUtils;

public class PacketEntryClickListener implements View.OnClickListener {
    public final PacketEntryView view;

    public PacketEntryClickListener(PacketEntryView view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        PacketEntryView entryView = this.view;
        // With no packet bean the view is hidden (8 is View.GONE) and nothing is reported.
        if (entryView.packetBean == null) {
            entryView.setVisibility(8);
            return;
        }
        // A failure to show the dialog is only logged, so the click is still reported.
        try {
            PacketEntryView.showRedPacketDialog(entryView, entryView.getContext(), this.view.packetBean);
        } catch (Exception e) {
            TmeLog.error("PacketEntryView", e.getLocalizedMessage(), null);
        }
        int packetId = this.view.packetBean.id;
        String pageName = AppConfig.getInstance().pageName;
        boolean isLandscape = AppConfig.isLandscape;
        PacketEntryView currentView = this.view;
        boolean notZoomedIn = !currentView.zoomedIn;
        int availableCount = PacketTextUtils.countAvailableSubPackets(currentView.packetBean);
        boolean hasUnderwaySubPacket = this.view.hasUnderwaySubPacket();
        boolean isSinglePacket = this.view.packetBean.isSinglePacket();
        CommonReporter commonReporter = CommonReporter.getInstance();
        // A default Builder is used, so both ids come from the Builder's TimeUtil.nowString()
        // defaults.
        ReportKeyInfo reportKeyInfo = new ReportKeyInfo(new ReportKeyInfo.Builder());
        ReportEventInfo.Builder eventBuilder = new ReportEventInfo.Builder();
        eventBuilder.entryId = String.valueOf(packetId);
        eventBuilder.pageName = pageName;
        ReportEventInfo reportEventInfo = new ReportEventInfo(eventBuilder);
        EntryClickStats.Builder statsBuilder = new EntryClickStats.Builder();
        // Each flag is coded as 2 or 1. For example, landscape, not zoomed in, with an underway
        // sub-packet gives screenType 2, roomType 2, userType 2. Portrait, zoomed in, with none
        // underway gives 1, 1, 1.
        statsBuilder.screenType = isLandscape ? 2 : 1;
        statsBuilder.roomType = notZoomedIn ? 2 : 1;
        // Count of available sub-packets from PacketTextUtils, not the total in the bean.
        statsBuilder.entryCount = availableCount;
        statsBuilder.userType = hasUnderwaySubPacket ? 2 : 1;
        EntryClickStats entryClickStats = new EntryClickStats(statsBuilder);
        ReportExtraInfo.Builder extraBuilder = new ReportExtraInfo.Builder();
        extraBuilder.title = isSinglePacket ? "single" : "multiple";
        commonReporter.report("RedPacketEntryClick_aov", reportKeyInfo, reportEventInfo, entryClickStats, new ReportExtraInfo(extraBuilder));
    }
}
