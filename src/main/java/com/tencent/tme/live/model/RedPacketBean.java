/*
 * Builds a red-packet campaign from a new-red-packet notification and schedules its sub-packets
 * one after another. fromNotify turns null strings into empty ones, then gives each non-null
 * sub-packet a start time spaced by the notification's timer and an end time one cache window
 * later, and marks the first one active when it is not delayed. SubPacket.fromJson instead reads a
 * sub-packet that carries absolute timestamps.
 */
package com.tencent.tme.live.model;

import com.tencent.protocol.tme.broadcastMsg.NewRedPacketNotify;
import com.tencent.protocol.tme.broadcastMsg.sub_red_packet;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.emoji.LangUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RedPacketBean {
    public int id;
    public String title;
    public String entryPic;
    public List<SubPacket> packets;
    /**
     * Milliseconds, derived from the notification's timer in seconds.
     */
    public long timerMillis;
    public String readyPopupBackground;
    public String takenPopupBackground;
    public String deadlineButton;
    public String startButton;
    public boolean enabled = false;

    public static RedPacketBean fromNotify(NewRedPacketNotify newRedPacketNotify) {
        if (newRedPacketNotify == null) {
            return null;
        }
        RedPacketBean redPacketBean = new RedPacketBean();
        redPacketBean.id = LangUtil.toIntOrZero(newRedPacketNotify.id);
        redPacketBean.entryPic = newRedPacketNotify.entry_pic;
        if (redPacketBean.entryPic == null) {
            redPacketBean.entryPic = "";
        }
        redPacketBean.title = LangUtil.getLangText(newRedPacketNotify.title);
        redPacketBean.readyPopupBackground = newRedPacketNotify.ready_popup_background;
        if (redPacketBean.readyPopupBackground == null) {
            redPacketBean.readyPopupBackground = "";
        }
        redPacketBean.takenPopupBackground = newRedPacketNotify.taken_popup_background;
        if (redPacketBean.takenPopupBackground == null) {
            redPacketBean.takenPopupBackground = "";
        }
        redPacketBean.deadlineButton = newRedPacketNotify.deadline_button;
        if (redPacketBean.deadlineButton == null) {
            redPacketBean.deadlineButton = "";
        }
        redPacketBean.startButton = newRedPacketNotify.start_button;
        if (redPacketBean.startButton == null) {
            redPacketBean.startButton = "";
        }

        // Always a new list here, even when the notification has no sub-packets, in which case
        // isSinglePacket returns true.
        redPacketBean.packets = new ArrayList<>();
        redPacketBean.timerMillis = (long) LangUtil.toIntOrZero(newRedPacketNotify.timer) * 1000;
        // Each sub-packet stays open for AppConfig's cacheSeconds. Only a negative value falls
        // back to 60 seconds, so 0 gives a window whose end equals its start.
        long interval = AppConfig.getInstance().cacheSeconds * 1000L;
        if (interval < 0) {
            interval = 60 * 1000;
        }
        List<sub_red_packet> packets = newRedPacketNotify.sub_packet_group;
        if (packets != null && packets.size() > 0) {
            // With timer 10 and cacheSeconds 30, and no first delay, the packets start at now,
            // now+10s and now+20s, each ending 30s after its start; with first_package_delay 1,
            // every start moves 10s later.
            long startTimeMillis = System.currentTimeMillis();
            // 首个红包是否延迟
            if (LangUtil.toIntOrZero(newRedPacketNotify.first_package_delay) == 1) {
                startTimeMillis += (long) LangUtil.toIntOrZero(newRedPacketNotify.timer) * 1000;
            }
            for (sub_red_packet sub : newRedPacketNotify.sub_packet_group) {
                if (sub == null) {
                    continue;
                }
                SubPacket item = new SubPacket();
                // Every sub-packet starts at status 0; only the first one can be raised to 1
                // below.
                item.status = 0;
                item.startTime = startTimeMillis;
                item.endTime = startTimeMillis + interval;
                item.giftWording = LangUtil.getLangText(sub.gift_wording);
                item.giftPic = sub.gift_pic;
                if (item.giftPic == null) {
                    item.giftPic = "";
                }
                item.type = LangUtil.toIntOrZero(sub.type);
                item.points = LangUtil.toIntOrZero(sub.points);
                item.num = LangUtil.toIntOrZero(sub.num);
                item.id = LangUtil.toIntOrZero(sub.id);
                redPacketBean.packets.add(item);
                startTimeMillis += (long) LangUtil.toIntOrZero(newRedPacketNotify.timer) * 1000;
            }
            // When first_package_delay is 0, the first sub-packet gets status 1 at once. With 1
            // all stay at 0, and any other value neither shifts the start times nor marks a
            // packet.
            if (redPacketBean.packets.size() >= 1) {
                // 首个红包没延迟
                if (LangUtil.toIntOrZero(newRedPacketNotify.first_package_delay) == 0) {
                    redPacketBean.packets.get(0).status = 1;
                }
            }
        }
        return redPacketBean;
    }

    /**
     * True for a null list or for at most one sub-packet.
     */
    public boolean isSinglePacket() {
        if (packets == null || packets.size() <= 1) {
            return true;
        }
        return false;
    }


    public static class SubPacket {
        public int id;
        public String giftWording;
        public String giftPic;
        public long startTime = 0;
        public long endTime = 1;
        public int type = 0;
        public int points = 0;
        public int num = 0;
        public int status;
        public int extra;

        /**
         * Timestamps in the JSON are seconds and become milliseconds here. Missing keys give 0 for
         * numbers and empty strings for text, through optInt and optString.
         */
        public static SubPacket fromJson(JSONObject json) {
            SubPacket item = new SubPacket();
            item.id = json.optInt("id");
            item.giftWording = json.optString("gift_wording");
            item.giftPic = json.optString("gift_pic");
            item.type = json.optInt("type");
            item.num = json.optInt("num");
            item.points = json.optInt("points");
            item.startTime = json.optInt("start_timestamp") * 1000L;
            item.endTime = json.optInt("end_timestamp") * 1000L;
            item.status = json.optInt("status");
            return item;
        }
    }
}
