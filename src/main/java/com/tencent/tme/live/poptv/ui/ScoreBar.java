package com.tencent.tme.live.poptv.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.tme.live.framework.model.PopTVCfgBean;

/**
 * The score line over the pop-up TV's player: the config's text, faded in, held and faded out.
 */
public class ScoreBar extends TextView {

    public long fadeInDuration = 500;
    public long showDuration = 5000;
    public long fadeOutDuration = 500;
    public AnimatorSet animatorSet;

    public ScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shown only with a text to show. */
    public void setData(PopTVCfgBean cfg) {
        String text = cfg == null ? null : cfg.text;
        setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
