/*
 * Binds one sub-packet of a red packet to a card and handles grab taps. The card shows a countdown
 * button for status 0 or a grab button for status 1. A tap first reports the click. It then
 * resolves locally when the bean is enabled or the sub-packet status is 2 (finished) or 3
 * (grabbed), and otherwise calls GrabRepository.grabPacket. Result codes 303 and 304 mark the host
 * finished or grabbed and write status 2 or 3 back, so later taps resolve locally. Other results
 * that carry sub-packets go to syncPacketStatus, which copies the server statuses into
 * packetData.packets. bindData must run before updateButtons and before any tap that reaches the
 * request.
 */
package com.tencent.tmes.live.redpacket;

import android.view.View;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.core.DataCallback;
import com.tencent.tme.live.util2.ThrottledClickListener;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.emoji.ToastUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.RedPacketBean;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.report.EventReporter;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;
import com.tencent.tme.live.util.LogBuilder;

import java.util.List;

public class TimerPacketViewHolder {
    public PackageViewHost host;
    public View itemView;

    public TMEImageView bgView;
    public TMEImageView giftPicView;
    public TextView giftNameView;
    public TextView numView;
    public View timerButton;
    public TMEImageView timerIconView;
    public TextView timerTextView;
    public TextView titleView;
    public View grabButton;
    public TMEImageView grabIconView;

    /**
     * The sub-packet shown by this card and its parent bean. bindData sets both, and the tap
     * handler, updateButtons and syncPacketStatus read them.
     */
    public RedPacketBean.SubPacket subPacket;
    public RedPacketBean packetData;
    public GrabRepository grabRepository;

    /**
     * Views are looked up once here. grabRepository is assigned after the listener is installed,
     * which works because the listener reads the field only when tapped.
     */
    public TimerPacketViewHolder(View view, PackageViewHost host) {
        this.host = host;

        this.itemView = view;
        this.titleView = view.findViewById(R.id.tv_title);
        this.giftPicView = view.findViewById(R.id.iv_gift_pic);
        this.bgView = view.findViewById(R.id.iv_bg);
        this.giftNameView = view.findViewById(R.id.tv_gift_name);
        this.numView = view.findViewById(R.id.tv_num);
        this.timerButton = view.findViewById(R.id.fl_timer_button);
        this.timerIconView = view.findViewById(R.id.iv_timer);
        this.timerTextView = view.findViewById(R.id.tv_timer);
        this.grabButton = view.findViewById(R.id.fl_grab_button);
        this.grabIconView = view.findViewById(R.id.iv_grab);

        // The handler is wrapped in ThrottledClickListener with 1500L, so handling of repeated
        // taps is left to that class.
        this.grabButton.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TimerPacketViewHolder.this.grabRepository == null) {
                    TmeLog.error("TimerPacketViewHolder", "grabRepository is null", null);
                    return;
                }
                // The tap is reported before any outcome is known, and only when both beans are
                // bound. entryId carries the packet id and pageName the sub-packet id, as strings:
                // packet 12 and sub-packet 3 give "12" and "3". userType is 2 for the anchor and 1
                // otherwise, and title is "single" or "multiple".
                if (TimerPacketViewHolder.this.packetData != null && TimerPacketViewHolder.this.subPacket != null) {
                    int packetId = TimerPacketViewHolder.this.packetData.id;
                    int subPacketId = TimerPacketViewHolder.this.subPacket.id;
                    boolean isAnchor = AppConfig.isAnchor;
                    boolean isSingle = TimerPacketViewHolder.this.packetData.isSinglePacket();
                    CommonReporter reporter = CommonReporter.getInstance();
                    ReportEventInfo.Builder eventBuilder = new ReportEventInfo.Builder();
                    eventBuilder.entryId = String.valueOf(packetId);
                    eventBuilder.pageName = String.valueOf(subPacketId);
                    ReportEventInfo eventInfo = new ReportEventInfo(eventBuilder);
                    ReportKeyInfo keyInfo = new ReportKeyInfo(new ReportKeyInfo.Builder());
                    EntryClickStats.Builder statsBuilder = new EntryClickStats.Builder();
                    statsBuilder.userType = isAnchor ? 2 : 1;
                    ReportExtraInfo.Builder extraBuilder = new ReportExtraInfo.Builder();
                    extraBuilder.title = isSingle ? "single" : "multiple";
                    reporter.report("RedPacketOpenClick_aov", keyInfo, eventInfo, new EntryClickStats(statsBuilder), new ReportExtraInfo(extraBuilder));
                }
                // Local short-cuts, checked in this order: an enabled packet or status 2 marks
                // finished, and status 3 marks grabbed. None of them sends a request.
                if (TimerPacketViewHolder.this.packetData != null && TimerPacketViewHolder.this.packetData.enabled) {
                    if (host != null) {
                        host.markFinished();
                    }
                    if (!(TimerPacketViewHolder.this.packetData == null || TimerPacketViewHolder.this.subPacket == null)) {
                        EventReporter.reportRedPacketOpenResult(TimerPacketViewHolder.this.packetData.id, TimerPacketViewHolder.this.subPacket.id, AppConfig.isAnchor, false);
                    }
                    return;
                }
                if (TimerPacketViewHolder.this.subPacket != null && TimerPacketViewHolder.this.subPacket.status == 2) {
                    if (host != null) {
                        host.markFinished();
                    }
                    if (!(TimerPacketViewHolder.this.packetData == null || TimerPacketViewHolder.this.subPacket == null)) {
                        EventReporter.reportRedPacketOpenResult(TimerPacketViewHolder.this.packetData.id, TimerPacketViewHolder.this.subPacket.id, AppConfig.isAnchor, false);
                    }
                    return;
                }
                if (TimerPacketViewHolder.this.subPacket != null && TimerPacketViewHolder.this.subPacket.status == 3) {
                    if (host != null) {
                        host.markGrabbed();
                    }
                    if (!(TimerPacketViewHolder.this.packetData == null || TimerPacketViewHolder.this.subPacket == null)) {
                        // Only grabbed outcomes pass true as the last argument of
                        // reportRedPacketOpenResult; finished and failed outcomes pass false.
                        EventReporter.reportRedPacketOpenResult(TimerPacketViewHolder.this.packetData.id, TimerPacketViewHolder.this.subPacket.id, AppConfig.isAnchor, true);
                    }
                    return;
                }
                // Reached only when no local short-cut applied. The request carries the packet and
                // sub-packet ids, and its outcome arrives asynchronously in onResult.
                TimerPacketViewHolder.this.grabRepository.grabPacket(TimerPacketViewHolder.this.packetData.id, TimerPacketViewHolder.this.subPacket.id, new DataCallback<GrabRepository.GrabResult>() {
                    @Override
                    public void onResult(GrabRepository.GrabResult data) {
                        // Code 303 is handled as finished. Writing status 2 back means a repeat
                        // tap takes the local status-2 short-cut without sending another request.
                        if (data != null && data.bizCode == 303) {
                            if (host != null) {
                                host.markFinished();
                            }
                            if (!(TimerPacketViewHolder.this.packetData == null || TimerPacketViewHolder.this.subPacket == null)) {
                                EventReporter.reportRedPacketOpenResult(TimerPacketViewHolder.this.packetData.id, TimerPacketViewHolder.this.subPacket.id, AppConfig.isAnchor, false);
                            }
                            if (TimerPacketViewHolder.this.subPacket != null) {
                                TimerPacketViewHolder.this.subPacket.status = 2;
                            }
                        } else if (data != null && data.bizCode == 304) {
                            // Code 304 is handled as grabbed. Writing status 3 back makes later
                            // taps resolve locally through markGrabbed.
                            if (host != null) {
                                host.markGrabbed();
                            }
                            if (!(TimerPacketViewHolder.this.packetData == null || TimerPacketViewHolder.this.subPacket == null)) {
                                EventReporter.reportRedPacketOpenResult(TimerPacketViewHolder.this.packetData.id, TimerPacketViewHolder.this.subPacket.id, AppConfig.isAnchor, true);
                            }
                            if (TimerPacketViewHolder.this.subPacket != null) {
                                TimerPacketViewHolder.this.subPacket.status = 3;
                            }
                        } else if (data == null || data.subPackets == null || data.subPackets.size() <= 0) {
                            // A null result or an empty sub-packet list counts as a failure. It is
                            // reported and a receive-failed toast is shown, while the status is
                            // left unchanged, so the next tap sends a new request.
                            if (!(TimerPacketViewHolder.this.packetData == null || TimerPacketViewHolder.this.subPacket == null)) {
                                EventReporter.reportRedPacketOpenResult(TimerPacketViewHolder.this.packetData.id, TimerPacketViewHolder.this.subPacket.id, AppConfig.isAnchor, false);
                            }
                            ToastUtil.showToast(PacketTextUtils.getStringSafe(TimerPacketViewHolder.this.itemView, R.string.tme_redpacket_receive_failed));
                        } else {
                            // Any other result is reconciled against the server's sub-packet list.
                            TimerPacketViewHolder.this.syncPacketStatus(data.subPackets);
                        }
                    }
                });
            }
        }, 1500L));
        this.grabRepository = new GrabRepository();
    }

    /**
     * Needs bindData first, because it dereferences subPacket and, for status 1, packetData.
     * Status 0 refreshes the countdown label and shows the timer button, and status 1 swaps to the
     * grab button and reloads startButton. Any other status leaves the views as they are.
     */
    public void updateButtons() {
        if (this.subPacket.status == 0) {
            String countdownText = PacketTextUtils.getCountdownText(this.itemView, this.subPacket);
            // When the countdown text equals the grabing_packet string, the label keeps its
            // current text. Otherwise the countdown text is fetched again and set.
            if (!PacketTextUtils.getStringSafe(this.itemView, R.string.grabing_packet).equals(countdownText)) {
                this.timerTextView.setText(PacketTextUtils.getCountdownText(this.itemView, this.subPacket));
            }
            this.timerButton.setVisibility(View.VISIBLE);
            this.grabButton.setVisibility(View.GONE);
        } else if (this.subPacket.status == 1) {
            this.timerButton.setVisibility(View.GONE);
            this.grabButton.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(this.packetData.startButton, this.grabIconView);
        }
    }

    /**
     * Stores both beans, makes the card visible and fills the title, background, gift image, gift
     * name and count from them before choosing a button.
     */
    public void bindData(RedPacketBean packetBean, RedPacketBean.SubPacket subPacket) {
        this.packetData = packetBean;

        this.subPacket = subPacket;
        this.itemView.setVisibility(View.VISIBLE);
        ImageLoaderUtil.setLocalUriFromResource(packetBean.readyPopupBackground, this.bgView, R.string.redpacket_def_background);
        this.titleView.setText(packetBean.title);

        // Type 0 shows the bundled points image; any other type loads giftPic.
        if (subPacket.type == 0) {
            ImageLoaderUtil.setBackgroundResource(R.string.redpacket_points, this.giftPicView);
        } else {
            ImageLoaderUtil.loadImage(subPacket.giftPic, this.giftPicView);
        }

        this.giftNameView.setText(PacketTextUtils.getSubPacketTitle(this.itemView.getContext(), subPacket));
        // The prefix followed by the reward count; for example, a prefix "x" and num 5 give
        // "x5".
        this.numView.setText(String.format("%s%d", PacketTextUtils.getStringSafe(this.numView, R.string.reward_desc_prefix), Integer.valueOf(subPacket.num)));

        // Only statuses 1 and 0 choose a button here. For any other status, both buttons keep
        // whatever visibility they already had.
        if (subPacket.status == 1) {
            this.timerButton.setVisibility(View.GONE);
            this.grabButton.setVisibility(View.VISIBLE);
            ImageLoaderUtil.setLocalUriFromResource(packetBean.startButton, this.grabIconView, R.string.redpacket_grab_button_def);
            return;
        }
        if (subPacket.status == 0) {
            this.grabButton.setVisibility(View.GONE);
            this.timerButton.setVisibility(View.VISIBLE);
            ImageLoaderUtil.setLocalUriFromResource(packetBean.deadlineButton, this.timerIconView, R.string.redpacket_grab_button_def);
        }
    }

    /**
     * The guards are checked in order, and the first one that fails logs a message and returns
     * with nothing changed. After that, each server sub-packet is compared with the bound one and
     * then copied into packetData.packets.
     */
    private void syncPacketStatus(List<RedPacketBean.SubPacket> subPackets) {
        if (subPackets == null) {
            TmeLog.error("TimerPacketViewHolder", "syncPacketStatus list null", null);
        } else if (subPackets.size() <= 0) {
            TmeLog.error("TimerPacketViewHolder", "syncPacketStatus size null", null);
        } else if (this.subPacket == null) {
            TmeLog.error("TimerPacketViewHolder", "syncPacketStatus subPacketBean null", null);
        } else if (this.packetData == null) {
            TmeLog.error("TimerPacketViewHolder", "syncPacketStatus packetListBean null", null);
        } else if (this.packetData.packets == null) {
            TmeLog.error("TimerPacketViewHolder", "syncPacketStatus packetListBean.subPackets null", null);
        } else {
            for (RedPacketBean.SubPacket subPacketBean : subPackets) {
                // For the bound sub-packet, only a change to status 3 counts as grabbed. Any other
                // server status, or status 3 when the local copy is already 3, reports failure and
                // shows the receive-failed toast. For example, a bound sub-packet with id 7 at
                // status 1 and a server entry {id 7, status 3} call markGrabbed and report true.
                if (subPacketBean.id == this.subPacket.id) {
                    if (subPacketBean.status == 3 && this.subPacket.status != 3) {
                        TmeLog.info("TimerPacketViewHolder", LogBuilder.begin("grabbed packed , id:").append(this.subPacket.id).toString());
                        if (this.host != null) {
                            this.host.markGrabbed();
                        }
                        if (!(this.packetData == null || this.subPacket == null)) {
                            EventReporter.reportRedPacketOpenResult(this.packetData.id, this.subPacket.id, AppConfig.isAnchor, true);
                        }
                    } else {
                        if (this.packetData != null) {
                            EventReporter.reportRedPacketOpenResult(this.packetData.id, this.subPacket.id, AppConfig.isAnchor, false);
                        }
                        ToastUtil.showToast(PacketTextUtils.getStringSafe(this.itemView, R.string.tme_receive_failed));
                        TmeLog.error("TimerPacketViewHolder", "grab packet failed subPacket.status:" + subPacketBean.status + ", id:" + subPacketBean.id, null);
                    }
                }
                // Runs for every server entry, matched or not. Each non-null local sub-packet with
                // the same id and a different status takes the server status, so local {7, 1}
                // becomes {7, 3}. It runs after the bound-packet check, so that check reads the
                // status held before this entry is copied.
                for (RedPacketBean.SubPacket subPacket : this.packetData.packets) {
                    if (subPacket != null) {
                        if (subPacketBean.id == subPacket.id && subPacketBean.status != subPacket.status) {
                            TmeLog.info("TimerPacketViewHolder", LogBuilder.begin("syncPacketStatus subPacket.status:").append(subPacketBean.status).append(", id:").append(subPacketBean.id).append(", subPacketOld.status:").append(subPacket.status).toString());
                            subPacket.status = subPacketBean.status;
                        }
                    }
                }
            }
        }
    }
}
