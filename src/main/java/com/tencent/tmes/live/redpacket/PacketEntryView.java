/*
 * Shows the red-packet entry icon with a countdown or status title and a badge counting available
 * sub-packets, and opens a RedPacketDialog when tapped. setData stores the bean and starts a Timer
 * whose RefreshTask fires every 500 ms on the timer thread and posts its work to the UI thread.
 * Each tick moves sub-packet statuses forward by the clock, refreshes the badge and title, reports
 * a show event once per setData, and schedules HideRunnable when nothing is left to grab.
 * HideRunnable hides the entry, resets it and notifies the ShowStateCallback. The state shared by
 * all of this is the mutable status of each SubPacket in packetBean.
 */
package com.tencent.tmes.live.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.util2.ThrottledClickListener;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.emoji.ScreenUtil;
import com.tencent.tme.live.emoji.TextViewUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.RedPacketBean;
import com.tencent.tme.live.packet.PacketEntryClickListener;
import com.tencent.tme.live.report.EventReporter;
import com.tencent.tme.live.util2.DensityUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 红包入口icon
 */
public class PacketEntryView extends FrameLayout {
    public TextView countView;
    public TextView titleView;
    public TMEImageView iconView;

    public HideRunnable hideTask;
    public RedPacketDialog dialog;
    public RedPacketBean packetBean;

    /**
     * True means the compact form: the title and badge are hidden, and a dialog created in this
     * state is not dialog-styled.
     */
    public boolean zoomedIn = false;//是否缩小状态
    public RefreshTask refreshTask;
    public Timer refreshTimer;

    /**
     * Set by setData and cleared by the first tick that reports, so the entry-show event is sent
     * once per setData call.
     */
    public boolean reportPending = false;

    public RedPacketEntry.ShowStateCallback stateCallback;

    public PacketEntryView(Context context) {
        super(context);
        initViews(context);
    }

    public PacketEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PacketEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    public final void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.tmes_layout_packet_entry, this);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        countView = findViewById(R.id.tv_count);
        ImageLoaderUtil.setBackgroundResource(R.string.red_packet_top_dot, countView);
        setOnClickListener(new ThrottledClickListener(new PacketEntryClickListener(this), 800L));
    }

    /**
     * Does nothing when the activity is unavailable or there are no sub-packets. The dialog is
     * created once and then reused, so the zoomedIn value at creation time fixes its style for
     * good. A dialog that is already showing is not shown again, and in that case onEntryShown is
     * not called either.
     */
    public static void showRedPacketDialog(PacketEntryView packetEntryView, Context context, RedPacketBean redPacketBean) {
        if (ScreenUtil.isActivityUnavailable(context)) {
            return;
        }
        if (packetEntryView.getSubPacketCount() < 1) {
            TmeLog.error("PacketEntryView", "showRedPacketDialog, none subpackets", null);
            return;
        }
        if (packetEntryView.dialog == null) {
            boolean isDialogStyle = !packetEntryView.zoomedIn;
            packetEntryView.dialog = new RedPacketDialog(context, redPacketBean, isDialogStyle);
            packetEntryView.dialog.setOnDismissListener(new PacketEntryDismissListener(packetEntryView));
        }
        if (packetEntryView.dialog != null && packetEntryView.dialog.isShowing()) {
            return;
        }
        if (packetEntryView.dialog != null) {
            packetEntryView.dialog.show();
        }
        if (packetEntryView.stateCallback != null) {
            packetEntryView.stateCallback.onEntryShown();
        }
    }

    /**
     * An empty title and the zoomed-in state both hide the title. Otherwise the title is shown, in
     * the grabbing colour when it equals the grabbing string and in white when it does not. Text
     * shrinking runs only once layout has given the view a width.
     */
    public final void updateTitle() {
        if (titleView != null) {
            String titleStr = getTitleText();
            if (TextUtils.isEmpty(titleStr)) {
                TmeLog.error("PacketEntryView", "titleStr empty", null);
                titleView.setVisibility(GONE);
                titleView.setText("");
            } else {
                if (!zoomedIn) {
                    titleView.setVisibility(VISIBLE);
                    titleView.setText(titleStr);
                    if (PacketTextUtils.getStringSafe(this, R.string.grabing_packet).equals(titleStr)) {
                        titleView.setTextColor(getResources().getColor(R.color.tme_redpacket_grabbing));
                    } else {
                        titleView.setTextColor(getResources().getColor(R.color.tme_white));
                    }
                } else {
                    TmeLog.error("PacketEntryView", "zoomInState", null);
                    titleView.setVisibility(GONE);
                    titleView.setText("");
                }
            }
        }
        if (titleView != null && titleView.getWidth() > 0) {
            TextViewUtil.shrinkTextToFit(titleView, titleView.getWidth(), DensityUtils.dp2px(titleView.getContext(), 5.0F));
        }
    }

    /**
     * Returns the grabbing string if any sub-packet has status 1. Otherwise it returns the
     * countdown of the first sub-packet with status 0, or empty text if there is none. For
     * example, statuses [2,0,0] give the countdown for index 1.
     */
    private String getTitleText() {
        int packetCount = getSubPacketCount();
        String titleStr = "";
        if (packetCount <= 0) {
            return titleStr;
        }
        for (RedPacketBean.SubPacket subPacket : packetBean.packets) {
            if (subPacket.status == 1) {
                return PacketTextUtils.getStringSafe(this, R.string.grabing_packet);
            }
        }

        for (RedPacketBean.SubPacket subPacket : packetBean.packets) {
            if (subPacket.status != 0) {
                continue;
            }
            titleStr = PacketTextUtils.getCountdownText(this, subPacket);
            TmeLog.info("PacketEntryView", "titleStr index:" + packetBean.packets.indexOf(subPacket) + ", titleStr:" + titleStr + ", startTimestamp:" + subPacket.startTime);
            return titleStr;
        }

        return titleStr;
    }

    /**
     * Re-applies both title and badge, since both depend on zoomedIn.
     */
    public void setZoomedIn(boolean zoomedIn) {
        this.zoomedIn = zoomedIn;
        updateTitle();
        updateCountText();
    }

    private int getSubPacketCount() {
        if (packetBean == null) {
            return 0;
        }
        if (packetBean.packets == null) {
            return 0;
        }
        return packetBean.packets.size();
    }

    /**
     * 是否有子包正在进行中
     */
    public final boolean hasUnderwaySubPacket() {
        // Returns true only when some sub-packet has status 1; every other case returns false.
        int packetCount = getSubPacketCount();
        if (packetCount <= 0) {
            return false;
        }
        for (RedPacketBean.SubPacket subPacket : packetBean.packets) {
            if (subPacket.status == 1) {
                return true;
            }
        }
        boolean underway = false;
        for (RedPacketBean.SubPacket subPacket : packetBean.packets) {
            if (subPacket.status == 0) {
                break;
            }
        }
        return underway;
    }

    /**
     * Cancels any pending hide, removes all child views, dismisses and drops the dialog, stops the
     * refresh loop and leaves the zoomed-in state. The view fields are kept and initViews is not
     * rerun.
     */
    public void reset() {
        removeCallbacks(hideTask);
        hideTask = null;
        removeAllViews();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = null;
        cancelRefreshTimer();
        zoomedIn = false;
    }

    /**
     * A TimerTask cannot be scheduled a second time, so both the timer and the task are dropped
     * here. setData then builds new ones.
     */
    public final void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.purge();
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
            reportPending = false;
        }
    }

    /**
     * If the dialog is showing when this runs, it returns without doing anything and hideTask
     * stays set.
     */
    public class HideRunnable implements Runnable {
        @Override
        public void run() {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            PacketEntryView.this.setVisibility(GONE);
            PacketEntryView.this.reset();
            if (stateCallback != null) {
                stateCallback.onEntryRemoved(PacketEntryView.this);
            }
        }
    }

    public class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // run executes on the Timer thread, so all state and view work is posted to the UI
            // thread through countView.
            if (countView == null) {
                return;
            }
            countView.post(new Runnable() {
                @Override
                public void run() {
                    updateSubPacketStates();
                    updateCountText();
                    updateTitle();
                    if (dialog != null) {
                        dialog.showPanel();
                    }
                    if (reportPending) {
                        reportPending = false;
                        EventReporter.reportRedPacketEntryShow(
                                packetBean.id,
                                AppConfig.getInstance().roomId,
                                AppConfig.isLandscape,
                                true,
                                PacketTextUtils.countAvailableSubPackets(packetBean),
                                hasUnderwaySubPacket(),
                                packetBean.isSinglePacket()
                        );
                    }
                    // When exactly one sub-packet is still available and the last one in the list
                    // is underway, hiding is scheduled 60,000 ms later and this tick ends early.
                    // The non-null hideTask stops later ticks from scheduling it again.
                    if (hideTask == null && 1 == PacketTextUtils.countAvailableSubPackets(packetBean)) {
                        if (PacketEntryView.this.packetBean != null && PacketEntryView.this.packetBean.packets != null && PacketEntryView.this.packetBean.packets.size() > 0) {
                            int lastIndex = PacketEntryView.this.packetBean.packets.size() - 1;
                            RedPacketBean.SubPacket lastPacket = null;
                            if (PacketEntryView.this.packetBean != null && PacketEntryView.this.packetBean.packets != null && lastIndex < PacketEntryView.this.packetBean.packets.size()) {
                                lastPacket = PacketEntryView.this.packetBean.packets.get(lastIndex);
                            }
                            if (lastPacket != null && 1 == lastPacket.status) {
                                postDelayed(hideTask = new HideRunnable(), 1000 * 60);
                                return;
                            }
                        }
                    }
                    // With no sub-packet left in status 0 or 1, any delayed hide is replaced with
                    // an immediate one. This check repeats every tick, so an open dialog only
                    // delays the hide until a tick after it closes.
                    if (PacketTextUtils.countAvailableSubPackets(packetBean) <= 0) {
                        if (hideTask != null) {
                            removeCallbacks(hideTask);
                        }
                        post(hideTask = new HideRunnable());
                    }
                }
            });
        }
    }

    /**
     * Status 1 becomes 2 once now reaches endTime. Status 0 becomes 2 at endTime, or becomes 1
     * from 500 ms before startTime up to endTime. Statuses 2 and 3 never change here. Example:
     * with startTime 10000, endTime 20000 and now 9600, 9600 - 10000 = -400 > -500, so the status
     * becomes 1.
     */
    public void updateSubPacketStates() {
        if (getSubPacketCount() <= 0) {
            return;
        }
        long currentTimeStamp = System.currentTimeMillis();
        long delta = 500;
        for (RedPacketBean.SubPacket subPacket : packetBean.packets) {
            if (subPacket.status == 3 || subPacket.status == 2) {
                continue;
            }
            if (subPacket.status == 1) {
                if (currentTimeStamp >= subPacket.endTime) {
                    //进行中——>结束
                    subPacket.status = 2;
                    TmeLog.info("PacketEntryView", "UNDERWAY 2 FINISH, index:" + packetBean.packets.indexOf(subPacket));
                }
            }
            if (subPacket.status == 0) {
                if (currentTimeStamp >= subPacket.endTime) {
                    //准备中 -->结束
                    subPacket.status = 2;
                    TmeLog.info("PacketEntryView", "NOT_STARTED 2 FINISH, index:" + packetBean.packets.indexOf(subPacket));
                } else if (currentTimeStamp - subPacket.startTime > -delta && currentTimeStamp < subPacket.endTime) {
                    //准备中——>进行中
                    subPacket.status = 1;
                    TmeLog.info("PacketEntryView", "NOT_STARTED 2 UNDERWAY, index:" + packetBean.packets.indexOf(subPacket));
                }
            }
        }
    }

    /**
     * The badge is hidden for zero or one sub-packets. Otherwise it counts those in status 0 or 1,
     * for example statuses [2,1,0] give "2", and it is hidden while zoomed in.
     */
    public final void updateCountText() {
        if (countView != null) {
            int count = getSubPacketCount();
            if (count <= 1) {
                countView.setVisibility(INVISIBLE);
            } else {
                countView.setText(String.valueOf(PacketTextUtils.countAvailableSubPackets(packetBean)));
                countView.setVisibility(zoomedIn ? INVISIBLE : VISIBLE);
            }
        }
    }

    public RedPacketBean getPacketListBean() {
        return packetBean;
    }

    /**
     * packetBean must be non-null because entryPic is read at once. Any earlier loop is cancelled
     * first, so repeated calls leave only one refresh loop running, and its first tick runs
     * without delay.
     */
    public void setData(RedPacketBean packetBean) {
        this.packetBean = packetBean;
        ImageLoaderUtil.setLocalUriFromResource(packetBean.entryPic, iconView, R.string.transparent_entrance_icon_defalut);
        ImageLoaderUtil.setBackgroundResource(R.string.reward_bg_reward_enter_text, titleView);
        cancelRefreshTimer();
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTask == null) {
            refreshTask = new RefreshTask();
        }
        reportPending = true;
        refreshTimer.schedule(refreshTask, 0, 500);
    }

    public void setShowStateCallback(RedPacketEntry.ShowStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }
}
