/*
 * Tracks viewing-time treasure boxes, each unlocking once the viewer's watch time reaches its
 * activeInterval. getProgress maps watch time onto a bar split into three equal thirds by four
 * thresholds, and getRemainingInterval gives the wait for the next box. markReadyBoxes moves due,
 * unreceived boxes into state 2 and records whether any box is in that state.
 */
package com.tencent.tme.live.model;

import java.util.ArrayList;
import java.util.List;

public class TreasureBoxBean {
    public String title;
    public List<TreasureBox> boxes = new ArrayList<>();
    public int startThreshold = 0;
    public int firstThreshold = 0;
    public int secondThreshold = 0;
    public int endThreshold = 0;
    public boolean hasNetworking = false;

    /**
     * Scans boxes in list order and returns the first positive gap, so it gives the next unlock
     * only when boxes are in ascending activeInterval order. With intervals 60 and 120 and viewing
     * time 90 it returns 30; it returns -1 when every box with a positive interval is already due.
     */
    public int getRemainingInterval(int viewingTime) {
        for (TreasureBox box : boxes) {
            int remainingInterval = box.activeInterval - viewingTime;
            if (box.activeInterval > 0 && remainingInterval > 0) {
                return remainingInterval;
            }
        }
        return -1;
    }

    /**
     * State 1 counts as received; an empty list returns true.
     */
    public boolean allReceived() {
        for (TreasureBoxBean.TreasureBox box : boxes) {
            if (box.recvState != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * With thresholds 0, 60, 120 and 180: viewing 30 gives 0.5/3, about 0.167; 60 gives 1/3; 150
     * gives 0.5/3 + 2/3, about 0.833; and 180 or more gives 1. A segment whose two ends are equal
     * is passed over by the strict checks, so it never divides by zero.
     */
    public float getProgress(int viewingTime) {
        if (viewingTime < startThreshold) {
            return 0f;
        }
        if (viewingTime < firstThreshold && startThreshold < firstThreshold) {
            return (viewingTime - startThreshold) * 1f / (firstThreshold - startThreshold) / 3;
        }
        if (viewingTime == firstThreshold) {
            return 1f / 3;
        }
        if (viewingTime < secondThreshold && firstThreshold < secondThreshold) {
            return (viewingTime - firstThreshold) * 1f / (secondThreshold - firstThreshold) / 3 + 1f / 3;
        }
        if (viewingTime == secondThreshold) {
            return 2f / 3;
        }
        if (viewingTime < endThreshold && secondThreshold < endThreshold) {
            return (viewingTime - secondThreshold) * 1f / (endThreshold - secondThreshold) / 3 + 2f / 3;
        }
        return 1f;
    }

    // 已到激活时间且状态不为1的宝箱置为状态2；返回是否有宝箱由状态0变为2
    public boolean markReadyBoxes(int viewingTime) {
        boolean hasReady = false;
        boolean hasNetworking = false;
        for (TreasureBox box : boxes) {
            if (box.activeInterval <= viewingTime) {
                if (box.recvState != 1) {
                    if (box.recvState == 0) {
                        hasReady = true;
                    }
                    box.recvState = 2;
                }
            }
            // Counts state 2 even for boxes not yet due, so hasNetworking reflects every box in
            // that state after this call.
            if (box.recvState == 2) {
                hasNetworking = true;
            }
        }
        this.hasNetworking = hasNetworking;
        return hasReady;
    }


    public static class TreasureBox {
        public String id;
        public String giftTip;
        public String giftName;
        public String giftUrl;
        public int activeInterval;
        public int recvState;
        public boolean networking = false;

        @Override
        public String toString() {
            return "Box{" +
                    "id='" + id + '\'' +
                    ", giftUrl='" + giftUrl + '\'' +
                    ", recvState=" + recvState +
                    ", activeInterval=" + activeInterval +
                    ", giftTip='" + giftTip + '\'' +
                    ", giftName='" + giftName + '\'' +
                    ", isNetworking=" + networking +
                    '}';
        }
    }
}
