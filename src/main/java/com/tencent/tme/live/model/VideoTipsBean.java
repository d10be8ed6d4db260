/*
 * Holds a video tip text and whether it is visible. Each constructor requires an Activity context
 * and otherwise leaves the bean empty.
 */
package com.tencent.tme.live.model;

import android.app.Activity;
import android.content.Context;

import com.tencent.tme.live.logging.TmeLog;

public class VideoTipsBean {
    public String tips;
    public boolean tipsVisible = false;

    public VideoTipsBean(Context context, int tipsId) {
        // A null context returns silently, leaving tips null and tipsVisible false.
        if (context == null) {
            return;
        }

        // Any non-Activity context is logged as an error and rejected before the string resource
        // is read.
        if (!(context instanceof Activity)) {
            TmeLog.error("VideoTipsBean", "需要Activity 级别的contxt，否则多国语言可能无法生效");
            return;
        }
        this.tips = context.getResources().getString(tipsId);
        this.tipsVisible = false;
    }

    public VideoTipsBean(Context context, String tips) {
        if (context == null) {
            return;
        }

        if (!(context instanceof Activity)) {
            TmeLog.error("VideoTipsBean", "需要Activity 级别的contxt，否则多国语言可能无法生效");
            return;
        }
        // The text is kept as given; here the context is only checked, not used.
        this.tips = tips;
        this.tipsVisible = false;
    }

    public VideoTipsBean(Context context, int tipsId, boolean tipsVisibile) {
        if (context == null) {
            return;
        }

        if (!(context instanceof Activity)) {
            TmeLog.error("VideoTipsBean", "需要Activity 级别的contxt，否则多国语言可能无法生效");
            return;
        }
        this.tips = context.getResources().getString(tipsId);
        this.tipsVisible = tipsVisibile;
    }
}
