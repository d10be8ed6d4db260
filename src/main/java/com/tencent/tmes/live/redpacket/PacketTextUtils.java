/*
 * Static text helpers for red-packet views: sub-packet names, countdown strings, zero padding, a
 * resource lookup that tolerates a null view, an id join, and the number of sub-packets still in
 * status 0 or 1.
 */
package com.tencent.tmes.live.redpacket;

import android.content.Context;
import android.view.View;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.model.RedPacketBean;

public class PacketTextUtils {
    /**
     * 计算子包的文案
     */
    public static String getSubPacketTitle(Context context, RedPacketBean.SubPacket subPacket) {
        if (subPacket == null) {
            return "";
        } else if (subPacket.type == 1) {//礼物类型
            return subPacket.giftWording;
        } else if (subPacket.type == 0) {//积分类型
            // For a prefix X and 50 points the result is "X*50". Without a usable context the
            // prefix is empty, giving "*50".
            return String.format("%s*%d", context != null && context.getResources() != null ?
                    context.getResources().getString(R.string.redpacket_points_prefix):"", subPacket.points);
        }
        return "";
    }

    /**
     * 计算倒计时的文案
     */
    public static String getCountdownText(View view, RedPacketBean.SubPacket subPacket) {
        // diff is whole seconds truncated toward zero, and millis is the exact remainder. If the
        // start is 400 ms away, diff is 0 and millis is 400, giving "00:01" so the display never
        // reads 00:00 early. At or after the start the result is the grabbing string. If the start
        // is 125500 ms away, diff is 125, giving "02:05".
        long diff = (subPacket.startTime - System.currentTimeMillis()) / 1000;
        String countdownText = "";
        long millis = subPacket.startTime - System.currentTimeMillis();
        if (diff <= 0 && millis > 0) {
            countdownText = "00:01";
        } else if (diff <= 0) {
            countdownText = getStringSafe(view, R.string.grabing_packet);
        } else {
            long minutes = diff / 60;
            long seconds = diff % 60;
            countdownText = String.format("%s:%s", formatTwoDigits(minutes), formatTwoDigits(seconds));
        }
        return countdownText;
    }

    /**
     * 补零数字
     */
    public static String formatTwoDigits(long number) {
        // Zero and negative values both give "00". Values of 100 or more are not cut, for example
        // 125 gives "125".
        String formatted = "";
        if (number <= 0) {
            formatted = "00";
        } else if (number < 10) {
            formatted = "0" + number;
        } else {
            formatted = "" + number;
        }
        return formatted;
    }

    public static String getStringSafe(View view, int resId) {
        if (view == null) {
            return "";
        }
        if (view.getContext() == null) {
            return "";
        }
        if (view.getContext().getResources() == null) {
            return "";
        }

        return view.getContext().getResources().getString(resId);
    }

    /**
     * 将所有的子包ID进行拼接
     */
    public static String joinSubPacketIds(RedPacketBean packetList) {
        if (packetList == null) {
            return "";
        }
        if (packetList.packets == null) {
            return "";
        }
        if (packetList.packets.size() <= 0) {
            return "";
        }
        // Appends "id_extra-" for each non-null sub-packet, trailing "-" included. For example,
        // ids 1 and 2 with extras a and b give "1_a-2_b-".
        StringBuffer content = new StringBuffer();
        for (RedPacketBean.SubPacket subPacket : packetList.packets) {
            if (subPacket == null) {
                continue;
            }
            content.append(subPacket.id);
            content.append("_");
            content.append(subPacket.extra);
            content.append("-");
        }
        return content.toString();
    }

    /**
     * 计算子包数量
     */
    public static int countAvailableSubPackets(RedPacketBean packetList) {
        if (packetList == null) {
            return 0;
        }
        if (packetList.packets == null) {
            return 0;
        }
        if (packetList.packets.size() <= 0) {
            return 0;
        }
        // Counts sub-packets that are not started (status 0) or underway (status 1); statuses 2
        // and 3 are excluded.
        int count = 0;
        for (RedPacketBean.SubPacket subPacket : packetList.packets) {
            if (subPacket.status == 0 || subPacket.status == 1) {
                count++;
            }
        }
        return count;
    }

}
