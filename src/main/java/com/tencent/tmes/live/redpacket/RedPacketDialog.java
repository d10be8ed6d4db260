/*
 * Shows a red packet panel made of a row of up to five sub-packet progress items and a container
 * that displays one content host for the selected sub-packet. The constructor sizes the row from
 * the bean's packet list, inflates the layout and selects the first in-progress or not-started
 * sub-packet. About 100 ms later it preloads hosts for the other sub-packets. selectPacket moves
 * currentIndex, passes the bean to that index's host and swaps the host's view into the container.
 * refreshSubPacket redraws one row from its status and currentIndex and writes a derived state
 * code into the sub-packet's extra field, which the switch and close reports then send. Panel
 * show, sub-packet switch and panel close events are reported through CommonReporter.
 */
package com.tencent.tmes.live.redpacket;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.packet.EntryCallback;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.dialog.BaseDialog;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.emoji.TextViewUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.RedPacketBean;
import com.tencent.tme.live.model.RedPacketBean.SubPacket;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;
import com.tencent.tme.live.util2.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 红包弹窗
 */

public class RedPacketDialog extends BaseDialog {
    /**
     * The field is static, so every dialog instance shares it. updatePacketCount resets it in each
     * constructor to that dialog's list size. It decides which of the five rows are shown and
     * which row hides its lower progress line.
     */
    public static int subPacketCount = 5;     //子红包个数
    public ViewGroup packetContainer; //子红包内容容器
    public View subPacketsLayout;    //子红包进度父容器
    public TextView sendIntervalView; //发送间隔文案
    public int currentIndex = 0;     //当前选中的子红包index
    public List<View> subPacketViews; //子红包进度控件
    /**
     * Keys are the index written as a string. Each host is created on first request and then
     * reused, so each sub-packet index keeps its own host view.
     */
    public HashMap<String, EntryCallback> packetViewHosts;//按index缓存子红包视图
    public final RedPacketBean packetInfo;   //父red packet信息内容
    /**
     * Set by the constructor; the show report sends entryCount 2 when this is true and 1 when it
     * is false.
     */
    public boolean fromHost = false;
    /**
     * Guards the show report so that showPanel sends it at most once per dialog.
     */
    public boolean hasReportedShow = false;

    /**
     * 子红包点击事件
     */
    public View.OnClickListener subPacketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the five row ids to indices 0 to 4 and ignores clicks from any other view.
            // selectPacket also ignores an index that has no sub-packet.
            int index;
            if (R.id.sub0 == v.getId()) {
                index = 0;
            } else if (R.id.sub1 == v.getId()) {
                index = 1;
            } else if (R.id.sub2 == v.getId()) {
                index = 2;
            } else if (R.id.sub3 == v.getId()) {
                index = 3;
            } else if (R.id.sub4 == v.getId()) {
                index = 4;
            } else {
                return;
            }
            selectPacket(index, false);
        }
    };

    public RedPacketDialog(Context context, RedPacketBean packetInfo, boolean fromHost) {
        super(context, R.style.Dialog);
        this.packetInfo = packetInfo;
        this.fromHost = fromHost;
        // Order matters here. updatePacketCount must set subPacketCount before initViews hides the
        // extra rows and picks the default index, and initViews must assign subPacketsLayout
        // before scheduleRefresh posts on it.
        updatePacketCount();
        setContentView(R.layout.tmes_redpacket_dialog, null);
        // A color drawable of 0 is fully transparent, so only the layout's own backgrounds show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setWindowAnimations(R.style.dialogAnimation); // 添加动画
        initViews();
        hasReportedShow = false;
        // showPanel only draws while isShowing() is true, so the rows are drawn by any later call
        // made once the dialog is visible.
        showPanel();
        scheduleRefresh();

    }

    /**
     * 初始化View
     */
    public final void initViews() {
        View closeView = findViewById(R.id.fl_close);
        subPacketsLayout = findViewById(R.id.fl_sub_packets);
        sendIntervalView = findViewById(R.id.tv_send_interval);
        subPacketViews = new ArrayList<>();
        subPacketViews.add(findViewById(R.id.sub0));
        subPacketViews.add(findViewById(R.id.sub1));
        subPacketViews.add(findViewById(R.id.sub2));
        subPacketViews.add(findViewById(R.id.sub3));
        subPacketViews.add(findViewById(R.id.sub4));
        // Rows at or beyond subPacketCount are GONE. With three sub-packets, rows 3 and 4 take no
        // space and cannot be clicked.
        for (int i = 0; i < subPacketViews.size(); i++) {
            if (i < subPacketCount) {
                subPacketViews.get(i).setVisibility(View.VISIBLE);
            } else {
                subPacketViews.get(i).setVisibility(View.GONE);
            }
        }
        for (View view : subPacketViews) {
            view.setOnClickListener(subPacketClickListener);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. The report below still reads currentIndex and the
                // extra code that refreshSubPacket last wrote for that row.
                dismiss();
                //上报红包窗口关闭
                SubPacket subPacket = getPacketInfo(currentIndex);
                if (subPacket != null) {

                    int packetId = packetInfo.id;
                    int subPacketId = subPacket.id;
                    boolean isLandscape = AppConfig.isLandscape;
                    // extra holds the code set in refreshSubPacket: 1 for countdown, 2 for
                    // grabbing, 3 for grabbed, 4 for finished and 5 for waiting.
                    int status = subPacket.extra;
                    boolean isSingle = packetInfo.isSinglePacket();
                    String subPacketIds = PacketTextUtils.joinSubPacketIds(packetInfo);
                    CommonReporter reporter = CommonReporter.getInstance();
                    ReportKeyInfo keyInfo = new ReportKeyInfo(new ReportKeyInfo.Builder());
                    ReportEventInfo.Builder eventBuilder = new ReportEventInfo.Builder();
                    // The generic report fields are reused: entryId carries the packet id,
                    // pageName the sub-packet id, and roomType the state code.
                    eventBuilder.entryId = String.valueOf(packetId);
                    eventBuilder.pageName = String.valueOf(subPacketId);
                    ReportEventInfo eventInfo = new ReportEventInfo(eventBuilder);
                    EntryClickStats.Builder statsBuilder = new EntryClickStats.Builder();
                    // Screen type is 2 in landscape and 1 in portrait.
                    statsBuilder.screenType = isLandscape ? 2 : 1;
                    statsBuilder.roomType = status;
                    EntryClickStats clickStats = new EntryClickStats(statsBuilder);
                    ReportExtraInfo.Builder extraBuilder = new ReportExtraInfo.Builder();
                    // The title marks a single or multiple packet, and the subtitle carries the
                    // sub-packet ids joined by PacketTextUtils.
                    extraBuilder.title = isSingle ? "single" : "multiple";
                    extraBuilder.subtitle = subPacketIds;
                    reporter.report("RedPacketPanelClose_aov", keyInfo, eventInfo, clickStats,
                            new ReportExtraInfo(extraBuilder));
                }
            }
        });
        packetContainer = findViewById(R.id.fl_packet);

        // 默认选择进行中或未开始的
        int normalIndex = subPacketCount - 1;
        // Falls back to the last index when no entry has status 0 or 1. For statuses [2, 3, 1, 0]
        // the loop stops at index 2. With an empty list, normalIndex is -1 and selectPacket
        // returns without selecting anything.
        if (packetInfo != null && packetInfo.packets != null && packetInfo.packets.size() > 0) {
            for (SubPacket subPacket : packetInfo.packets) {
                // Null entries are skipped rather than ending the search.
                if (subPacket == null) {
                    continue;
                }
                if (subPacket.status == 1 || subPacket.status == 0) {
                    // indexOf returns the position of the first element in the list that equals
                    // this one.
                    normalIndex = packetInfo.packets.indexOf(subPacket);
                    break;
                }
            }
        }

        // Passing isInit as true skips the switch report and the row redraw, so the rows are drawn
        // later by showPanel.
        selectPacket(normalIndex, true);

        // 个数不大于1不显示progress
        if (packetInfo == null || packetInfo.packets == null || packetInfo.packets.size() <= 1) {
            // With zero or one sub-packet the progress row is hidden.
            subPacketsLayout.setVisibility(View.GONE);
        } else {
            subPacketsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新单个subpacket
     *
     * @param subView
     * @param index   子红包index
     */
    public final void refreshSubPacket(View subView, final int index) {
        // A null view is only logged. A hidden row returns early, so rows beyond subPacketCount
        // are never bound.
        if (subView == null) {
            TmeLog.error("TransparentWebDialog", "loadSubPacketUI failed, subView is null, index:" + index, null);
        } else {
            if (subView.getVisibility() != View.VISIBLE) {
                TmeLog.info("TransparentWebDialog", "hide subpacket, index:" + index);
                return;
            }
            final SubPacket subPacketBean = getPacketInfo(index);
            if (subPacketBean == null) {
                TmeLog.error("TransparentWebDialog", "loadSubPacketUI failed, subPacketBean is null, index:" + index, null);
            } else {
                SubPacketViewHolder viewHolder;
                // The holder is cached in the row's tag, so the view lookups and the icon load run
                // only once per row view; later calls only update state.
                if (subView.getTag() instanceof SubPacketViewHolder) {
                    viewHolder = (SubPacketViewHolder) subView.getTag();
                } else {
                    viewHolder = new SubPacketViewHolder();
                    viewHolder.titleView = subView.findViewById(R.id.tv_title);
                    viewHolder.lineUpView = subView.findViewById(R.id.line_up);
                    viewHolder.lineDownView = subView.findViewById(R.id.line_down);
                    viewHolder.dotView = subView.findViewById(R.id.dot0);
                    viewHolder.iconView = subView.findViewById(R.id.iv_icon);
                    viewHolder.selectArrowView = subView.findViewById(R.id.iv_select_arrow);
                    // The icon comes from the bean's entryPic, with a resource string as the
                    // default. It is set only when the holder is first built.
                    ImageLoaderUtil.setLocalUriFromResource(packetInfo.entryPic, viewHolder.iconView, R.string.transparent_entrance_icon_defalut);
                    viewHolder.iconContainer = subView.findViewById(R.id.fl_iv_icon);
                    viewHolder.selectFinishMask = subView.findViewById(R.id.mask_select_finish);
                    viewHolder.selectUnfinishMask = subView.findViewById(R.id.mask_select_unfinish);
                    viewHolder.unselectFinishMask = subView.findViewById(R.id.mask_unselect_finish);
                    subView.setTag(viewHolder);
                }

                if (viewHolder == null) {
                    TmeLog.error("TransparentWebDialog", "loadSubPacketUI failed, viewHolder is null, index:" + index, null);
                } else {
                    // Besides choosing the title, each branch stores a state code in extra for the
                    // switch and close reports. Status 1 gives code 2, status 3 gives 3, status 2
                    // gives 4, and status 0 gives 1 or 5. Any other status leaves the title empty
                    // and extra unchanged.
                    String title = "";
                    // status: 1进行中，3已抢到，2已结束，0未开始
                    if (subPacketBean.status == 1) {
                        title = PacketTextUtils.getStringSafe(subPacketsLayout, R.string.grabing_packet);
                        subPacketBean.extra = 2;
                    } else if (subPacketBean.status == 3) {
                        title = PacketTextUtils.getStringSafe(subPacketsLayout, R.string.grabbed_packet);
                        subPacketBean.extra = 3;
                    } else if (subPacketBean.status == 2) {
                        title = PacketTextUtils.getStringSafe(subPacketsLayout, R.string.grabb_finish_packet);
                        subPacketBean.extra = 4;
                    } else if (subPacketBean.status == 0) {
                        // 未开始，检测前一个是否未开抢
                        SubPacket preBean = getPacketInfo(index - 1);
                        // A not-started entry shows a countdown if it is first (index 0 makes
                        // preBean null) or if the entry before it has started. Otherwise it shows
                        // the waiting text. For statuses [1, 0, 0], index 1 counts down with extra
                        // 1 and index 2 waits with extra 5.
                        if (preBean == null || (preBean.status == 1
                        || preBean.status == 2
                        || preBean.status == 3)) {
                            title = PacketTextUtils.getCountdownText(subPacketsLayout, subPacketBean);
                            subPacketBean.extra = 1;
                        } else {
                            title = PacketTextUtils.getStringSafe(subPacketsLayout, R.string.redpacket_send_waitting);
                            subPacketBean.extra = 5;
                        }
                    }
                    viewHolder.titleView.setText(title);

                    if(packetContainer != null){
                        // Only a title equal to the grabbing text, which status 1 sets, gets the
                        // grabbing color; every other title is white.
                        if (PacketTextUtils.getStringSafe(subPacketsLayout, R.string.grabing_packet).equals(title)){
                            viewHolder.titleView.setTextColor(packetContainer.getContext().getResources().getColor(R.color.tme_redpacket_grabbing));
                        }else {
                            viewHolder.titleView.setTextColor(packetContainer.getContext().getResources().getColor(R.color.tme_white));
                        }
                    }

                    // 设置进度点及进度线的背景
                    int progressArrowRes;
                    // The lines are lit for started, finished or grabbed entries and dimmed for
                    // the rest, and the dot image follows the same split.
                    if (subPacketBean.status == 2
                            || subPacketBean.status == 3
                            || subPacketBean.status == 1) {
                        viewHolder.lineUpView.setBackgroundResource(R.color.packet_yellow);
                        viewHolder.lineDownView.setBackgroundResource(R.color.packet_yellow);
                        progressArrowRes = R.string.redpacket_progress_select_arrow;
                    } else {
                        viewHolder.lineUpView.setBackgroundResource(R.color.packet_un_light);
                        viewHolder.lineDownView.setBackgroundResource(R.color.packet_un_light);
                        progressArrowRes = R.string.redpacket_progress_unselect_arrow;
                    }
                    ImageLoaderUtil.setBackgroundResource(progressArrowRes, viewHolder.dotView);

                    // The first row hides its upper line and row subPacketCount - 1 hides its
                    // lower line. INVISIBLE keeps each row's size, so the rows stay aligned.
                    viewHolder.lineUpView.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
                    viewHolder.lineDownView.setVisibility(index == subPacketCount - 1 ? View.INVISIBLE : View.VISIBLE);

                    // 选中状态及遮罩
                    boolean isRedpacketSelected = (index == currentIndex);
                    // A finished or grabbed entry counts as having a result. Selection and result
                    // together choose one of three masks; an unselected entry that is still open
                    // gets no mask.
                    boolean isResultCanShow = (subPacketBean.status == 2
                            || subPacketBean.status == 3);
                    viewHolder.selectArrowView.setVisibility(isRedpacketSelected ? View.VISIBLE : View.INVISIBLE);
                    if (isRedpacketSelected && !isResultCanShow) {
                        viewHolder.selectFinishMask.setVisibility(View.GONE);
                        viewHolder.selectUnfinishMask.setVisibility(View.VISIBLE);
                        viewHolder.unselectFinishMask.setVisibility(View.GONE);
                    } else if (isRedpacketSelected && isResultCanShow) {
                        viewHolder.selectFinishMask.setVisibility(View.VISIBLE);
                        viewHolder.selectUnfinishMask.setVisibility(View.GONE);
                        viewHolder.unselectFinishMask.setVisibility(View.GONE);
                    } else if (!isRedpacketSelected && isResultCanShow) {
                        viewHolder.selectFinishMask.setVisibility(View.GONE);
                        viewHolder.selectUnfinishMask.setVisibility(View.GONE);
                        viewHolder.unselectFinishMask.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.selectFinishMask.setVisibility(View.GONE);
                        viewHolder.selectUnfinishMask.setVisibility(View.GONE);
                        viewHolder.unselectFinishMask.setVisibility(View.GONE);
                    }

                    // 选中的icon放大
                    viewHolder.iconContainer.setPivotY(0);
                    // With pivot Y at 0, the 1.1 scale grows the selected icon downward from its
                    // top edge while keeping it centred horizontally. The title then moves 2 dp
                    // down to follow it.
                    viewHolder.iconContainer.setScaleX(isRedpacketSelected ? 1.1f : 1.0f);
                    viewHolder.iconContainer.setScaleY(isRedpacketSelected ? 1.1f : 1.0f);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
                    if (lp != null) {
                        lp.topMargin = DensityUtils.dp2px(viewHolder.titleView.getContext(), isRedpacketSelected ? 2.0f : 0.0f);
                    }

                    //按宽度缩小title文字
                    if (viewHolder.titleView.getWidth() > 0) {
                        // Width stays 0 until the row has been laid out, so shrinking is skipped
                        // before that. After layout the text is reduced to fit the view's width,
                        // with 5 dp passed as the last argument.
                        TextViewUtil.shrinkTextToFit(viewHolder.titleView, viewHolder.titleView.getWidth(), DensityUtils.dp2px(subView.getContext(), 5.0f));
                    }
                }
            }
        }
    }

    /**
     * Caches the child views of one progress row. refreshSubPacket stores it in the row's tag.
     */
    public class SubPacketViewHolder {
        public TextView titleView;
        public View lineUpView;
        public View lineDownView;
        public View dotView;
        public TMEImageView iconView;
        public TMEImageView selectArrowView;
        public View iconContainer;
        public View selectFinishMask;
        public View selectUnfinishMask;
        public View unselectFinishMask;
    }

    /**
     * 红包雨进度展示部分UI显示
     */
    public void showPanel() {
        // Returns without drawing when the views are not built yet or the dialog is not showing.
        if (subPacketViews == null) {
            return;
        }
        if (!this.isShowing()) {
            return;
        }

        if (subPacketViews.size() <= 1) {
            return;
        }
        // Each row is redrawn with its list position as its index, which matches the order the
        // rows were added in initViews.
        for (View item : subPacketViews) {
            refreshSubPacket(item, subPacketViews.indexOf(item));
        }
        //刷新下次发送时间
        String sendIntervalPrefix = PacketTextUtils.getStringSafe(subPacketsLayout, R.string.send_packet_interval);
        subPacketsLayout.getContext();
        String sendIntervalValue;
        // Example: timerMillis 3725000 gives 3725 s, which is 1 h, leftSeconds 125, 2 m and 5 s,
        // shown as "1h2m5s". Zero parts are dropped, so 3600000 shows "1h". Any value under 1000
        // ms, including negative ones, shows "0m".
        long secondsInFuture = packetInfo.timerMillis / 1000;
        if (secondsInFuture <= 0) {
            sendIntervalValue = "0m";
        } else {
            //计算小时
            int hours = (int) (secondsInFuture / 3600);
            //计算除小时之外剩下的秒数
            int leftSeconds = (int) (secondsInFuture % 3600);
            //计算分钟
            int minutes = leftSeconds / 60;
            //计算秒
            int seconds = (int) (secondsInFuture % 3600 % 60);
            StringBuilder timeString = new StringBuilder();
            if (hours > 0) {
                timeString.append(String.format("%dh", hours));
            }
            if (minutes > 0) {
                timeString.append(String.format("%dm", minutes));
            }
            if (seconds > 0) {
                timeString.append(String.format("%ds", seconds));
            }
            sendIntervalValue = timeString.toString();
        }
        sendIntervalView.setText(sendIntervalPrefix + sendIntervalValue);
        // Calls onDismiss on the selected index's host on every redraw, and creates that host
        // first if needed.
        getPacketViewHost(currentIndex).onDismiss();

        // The show report runs only on the first pass that gets this far. It describes the
        // sub-packet selected at that moment.
        if (!hasReportedShow) {
            hasReportedShow = true;
            SubPacket subPacket = getPacketInfo(currentIndex);
            if (subPacket != null && packetInfo != null) {
                int packetId = packetInfo.id;
                int subPacketId = subPacket.id;
                String anchorId = AppConfig.getInstance().roomId;
                boolean isLandscape = AppConfig.isLandscape;
                // roomType carries the timer cast to int and then divided by 1000. entryCount is 2
                // when the dialog was opened from the host and 1 otherwise. userType is 2 when the
                // selected sub-packet is in progress.
                int roomType = (int) packetInfo.timerMillis / 1000;
                int entryCount = fromHost ? 2 : 1;
                int userType = subPacket.status == 1 ? 2 : 1;
                boolean isSingle = packetInfo.isSinglePacket();
                String subPacketIds = PacketTextUtils.joinSubPacketIds(packetInfo);
                CommonReporter reporter = CommonReporter.getInstance();
                ReportKeyInfo keyInfo = new ReportKeyInfo(new ReportKeyInfo.Builder());
                ReportEventInfo.Builder eventBuilder = new ReportEventInfo.Builder();
                eventBuilder.entryId = String.valueOf(packetId);
                eventBuilder.pageName = String.valueOf(subPacketId);
                eventBuilder.anchorId = anchorId;
                ReportEventInfo eventInfo = new ReportEventInfo(eventBuilder);
                EntryClickStats.Builder statsBuilder = new EntryClickStats.Builder();
                statsBuilder.screenType = isLandscape ? 2 : 1;
                statsBuilder.roomType = roomType;
                statsBuilder.entryCount = entryCount;
                statsBuilder.userType = userType;
                EntryClickStats clickStats = new EntryClickStats(statsBuilder);
                ReportExtraInfo.Builder extraBuilder = new ReportExtraInfo.Builder();
                extraBuilder.title = isSingle ? "single" : "multiple";
                extraBuilder.subtitle = subPacketIds;
                reporter.report("RedPacketPanelShow_aov", keyInfo, eventInfo, clickStats,
                        new ReportExtraInfo(extraBuilder));
            }

        }
    }

    /**
     * 选中一个子红包
     *
     * @param index
     */
    public final void selectPacket(int index, boolean isInit) {
        // Indices with no sub-packet, including -1 from an empty list, return here without
        // changing the selection.
        SubPacket subPacket = getPacketInfo(index);
        if (subPacket == null) {
            return;
        }

        // Fetches the cached host for this index, creating it on first use.
        EntryCallback host = getPacketViewHost(index);
        //非初始化选择时上报切换点击
        if (!isInit) {
            // On a user click, currentIndex still holds the old selection here, so the report
            // pairs the previous sub-packet with the next one.
            SubPacket preSubPacket = getPacketInfo(currentIndex);
            //从一个红包点过来，确认是切换红包
            if (preSubPacket != null && packetInfo != null) {
                SubPacket nextSubPacket = getPacketInfo(index);
                int packetId = packetInfo.id;
                int preSubPacketId = preSubPacket.id;
                int nextSubPacketId = nextSubPacket.id;
                String anchorId = AppConfig.getInstance().roomId;
                boolean isLandscape = AppConfig.isLandscape;
                // The report fields are reused: pageName carries the previous sub-packet id,
                // anchorId the next sub-packet id, roomId the room id, roomType the previous extra
                // code and entryCount the next extra code.
                int preStatus = preSubPacket.extra;
                int nextState = nextSubPacket.extra;
                CommonReporter reporter = CommonReporter.getInstance();
                ReportKeyInfo keyInfo = new ReportKeyInfo(new ReportKeyInfo.Builder());
                ReportEventInfo.Builder eventBuilder = new ReportEventInfo.Builder();
                eventBuilder.entryId = String.valueOf(packetId);
                eventBuilder.pageName = String.valueOf(preSubPacketId);
                eventBuilder.anchorId = String.valueOf(nextSubPacketId);
                eventBuilder.roomId = anchorId;
                ReportEventInfo eventInfo = new ReportEventInfo(eventBuilder);
                EntryClickStats.Builder statsBuilder = new EntryClickStats.Builder();
                statsBuilder.screenType = isLandscape ? 2 : 1;
                statsBuilder.roomType = preStatus;
                statsBuilder.entryCount = nextState;
                EntryClickStats clickStats = new EntryClickStats(statsBuilder);
                ReportExtraInfo.Builder extraBuilder = new ReportExtraInfo.Builder();
                reporter.report("RedPacketSwitchClick_aov", keyInfo, eventInfo, clickStats,
                        new ReportExtraInfo(extraBuilder));
            }
        }
        // The old index is saved before currentIndex moves, so both rows can be redrawn below.
        int previousIndex = currentIndex;
        currentIndex = index;
        // The host receives the full bean and the chosen sub-packet to render its content.
        host.onRedPacketReceived(packetInfo, subPacket);

        // The cast requires every host to be a View. If the host's view is not already in the
        // container, all children are removed first, so only one host view is shown at a time.
        // Reselecting the current index leaves the container unchanged.
        View hostView = (View)host;
        int idx = packetContainer.indexOfChild(hostView);
        if(idx == -1){
            packetContainer.removeAllViews();
            packetContainer.addView(hostView);
        }
        // 这里刷新两个item的切换效果，之前的缩小之后或者点击的item放大
        if (!isInit) {
            // Redrawing the previous row removes its arrow, mask and 1.1 scale, and redrawing the
            // new row applies them, because both read currentIndex. During initialisation this
            // step is skipped and showPanel draws the rows instead.
            if (previousIndex >= 0 && previousIndex < subPacketViews.size()) {
                refreshSubPacket(subPacketViews.get(previousIndex), previousIndex);
            }
            refreshSubPacket(subPacketViews.get(index), index);
        }
    }

    public final EntryCallback getPacketViewHost(int index) {
        // The map is created lazily on the first request.
        if (packetViewHosts == null) {
            packetViewHosts = new HashMap<>();
        }
        EntryCallback host = packetViewHosts.get(String.valueOf(index));
        if (host == null) {
            // New hosts use the dialog's context and are never removed here. Hosts preloaded by
            // scheduleRefresh are therefore the same ones selectPacket later shows.
            host = new PackageViewHost(getContext());
            packetViewHosts.put(String.valueOf(index), host);
        }
        return host;
    }

    @Override
    public void setupWindow() {
        // Checks that a window exists before making its background transparent.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.color.tme_transparent);
        }
    }

    /**
     * 获取特定槽位subpacket信息
     *
     * @param index 槽位
     */
    public final SubPacket getPacketInfo(int index) {
        // Returns null for a missing bean, a missing list or an index outside the list. This lets
        // callers pass index - 1 or currentIndex without checking them first. An entry inside the
        // range may itself be null.
        if (packetInfo == null) {
            return null;
        }
        if (packetInfo.packets == null) {
            return null;
        }
        if (index >= packetInfo.packets.size() || index < 0) {
            return null;
        }
        return packetInfo.packets.get(index);
    }

    /**
     * 更新显示红包个数
     */
    public final void updatePacketCount() {
        // Set to zero when the bean or its list is null or empty, and to the list size otherwise.
        // Because the field is static, this also changes the count seen by any other dialog
        // instance.
        subPacketCount = 0;
        if ((packetInfo != null) && (packetInfo.packets != null) && (packetInfo.packets.size() > 0)) {
            subPacketCount = packetInfo.packets.size();
        }
    }

    /**
     * 延迟100ms预加载其他子红包视图
     */
    public final void scheduleRefresh() {
        // View.postDelayed runs the work on the UI thread 100 ms after construction.
        subPacketsLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (subPacketsLayout == null) {
                    return;
                }
                // Every index except the selected one gets its host fed now, so a later switch
                // finds its content already prepared. The loop ends at the first index that has no
                // sub-packet.
                for (int i = 0; i < subPacketCount; i++) {
                    if (i == currentIndex) {
                        //当前选中的已加载
                        continue;
                    }
                    SubPacket subPacket = getPacketInfo(i);
                    if (subPacket == null) {
                        return;
                    }
                    EntryCallback host = getPacketViewHost(i);
                    host.onRedPacketReceived(packetInfo, subPacket);
                }
            }
        }, 100);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
