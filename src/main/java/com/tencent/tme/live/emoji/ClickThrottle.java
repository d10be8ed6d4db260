/*
 * Limits chat sends to one per configured cooldown and flags clicks that come within 500 ms of the
 * previous one. Two static timestamps are shared by every caller. A rejected send posts a tip
 * event for the video view.
 */
package com.tencent.tme.live.emoji;

import android.content.Context;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.VideoTipsBean;

/**
 * 两次连点判重
 */
public class ClickThrottle {

    public static long lastClickTime = 0;

    public static long lastSendTime = 0;

    /**
     * 判断发送消息的频率
     * @return 是否允许发送
     */
    public static boolean checkSendFrequency(Context context) {
        int periodSecond = AppConfig.getInstance().chatCd * 1000;
        long currentTime = System.currentTimeMillis();
        // Remaining cooldown in milliseconds; Math.abs treats a last send time in the future as
        // time already elapsed.
        long diff = periodSecond - Math.abs(currentTime - lastSendTime);
        // Truncated to whole seconds, so less than a second of cooldown left counts as allowed:
        // chatCd 3 and 1200 ms since the last send leave 1800 ms, giving 1 and a rejection; 2500
        // ms leave 500, giving 0 and a pass.
        int intervalSeconds = diff <= 0 ? 0 : (int)diff / 1000;
        TmeLog.debug("isSendFrequently:" + intervalSeconds + ",diff:" + diff
                + ",lastClickTime:" + lastClickTime
                + ",currentTime:" + currentTime + "->periodSecond:" + periodSecond);

        if (intervalSeconds > 0) {
            VideoTipsBean videoTipsBean = new VideoTipsBean(context, R.string.tme_chat_frequently);
            EventBus.getInstance().post("showTipOnVideoCenter", videoTipsBean);
            return false;
        }
        // Only accepted sends move the timestamp, so repeated rejected attempts do not extend the
        // cooldown.
        lastSendTime = currentTime;
        return true;
    }

    public static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long elapsed = Math.abs(currentTime - lastClickTime);
        // The boundary is inclusive. The time is recorded on every call, so a steady chain of
        // clicks each within 500 ms keeps reporting true. The first call compares against 0 and
        // returns false.
        boolean doubleClick = elapsed <= 500;
        lastClickTime = currentTime;
        return doubleClick;
    }
}
