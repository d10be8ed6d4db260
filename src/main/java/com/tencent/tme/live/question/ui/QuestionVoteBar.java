/*
 * A two-sided vote bar. It inflates its layout and looks up the left and right backgrounds,
 * progress strips, head icons, counts, the middle dot and the progress container. It starts with
 * the bars and dot hidden and both heads and counts white. Each side's look is a BarStyle of
 * resource ids. VoteBarUpdater later reads those styles and the looked-up views to size the strips
 * and reveal them. resolveString turns a string resource into the text passed to the image views
 * as a local URI.
 */
package com.tencent.tme.live.question.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.logging.TmeLog;

public class QuestionVoteBar extends FrameLayout {
    /**
     * Holds resource ids only. The string ids resolve to image URIs for the background, dot and
     * head, and the color ids fill the progress strip and the count text.
     */
    public static class BarStyle {
        public int barLabelRes;
        public int midLabelRes;
        public int barColorRes;
        public int countLabelRes;
        public int countColorRes;
    }

    /**
     * initBar sets the left side to yellow and brown and the right side to blue and white.
     * VoteBarUpdater treats a null rightStyle as a one-sided bar.
     */
    public BarStyle leftStyle;
    public BarStyle rightStyle;


    public TMEImageView leftBackground;
    public View leftProgress;
    public TMEImageView leftHead;
    public TextView leftCount;

    public TMEImageView rightBackground;
    public View rightProgress;
    public TMEImageView rightHead;
    public TextView rightCount;

    public TMEImageView dotBar;
    /**
     * Its measured width is the full span that VoteBarUpdater divides between the two strips and
     * the dot.
     */
    public View progressContainer;

    public QuestionVoteBar(Context context) {
        super(context);

        initBar(context);
    }

    public QuestionVoteBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initBar(context);
    }

    public QuestionVoteBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initBar(context);
    }


    public final void initBar(Context context) {
        // The styles are cleared before inflation and rebuilt right after, so both are non-null
        // once any constructor returns.
        leftStyle = null;
        rightStyle = null;

        View root = LayoutInflater.from(this.getContext()).inflate(R.layout.tme_question_vote_bar, this);

        leftStyle = new BarStyle();
        leftStyle.barLabelRes = R.string.question_line_progress_yellow;
        leftStyle.barColorRes = R.color.tme_question_left_yellow;
        leftStyle.countLabelRes = R.string.question_people_brown;
        leftStyle.countColorRes = R.color.tme_question_brown;
        leftStyle.midLabelRes = R.string.question_line_progress_mid_bar;

        rightStyle = new BarStyle();
        rightStyle.barLabelRes = R.string.question_line_progress_blue_right;
        rightStyle.barColorRes = R.color.tme_question_right_blue;
        rightStyle.countLabelRes = R.string.question_people_white;
        rightStyle.countColorRes = R.color.tme_white;
        rightStyle.midLabelRes = R.string.question_line_progress_mid_bar;

        leftBackground  = root.findViewById(R.id.iv_background_left);
        leftProgress    = root.findViewById(R.id.question_progress_left);
        leftHead        = root.findViewById(R.id.iv_head_left);
        leftCount       = root.findViewById(R.id.tv_count_left);
        root.findViewById(R.id.count_container_left);

        rightBackground = root.findViewById(R.id.iv_background_right);
        rightProgress   = root.findViewById(R.id.question_progress_right);
        rightHead       = root.findViewById(R.id.iv_head_right);
        rightCount      = root.findViewById(R.id.tv_count_right);
        root.findViewById(R.id.count_container_right);

        dotBar          = root.findViewById(R.id.question_dot_bar);
        progressContainer = root.findViewById(R.id.quesiton_progress_container);

        // The backgrounds, strips and dot stay invisible until VoteBarUpdater has real widths to
        // give them. INVISIBLE rather than GONE keeps them in layout, so they still take up space
        // and get measured.
        leftBackground.setVisibility(View.INVISIBLE);
        rightBackground.setVisibility(View.INVISIBLE);
        leftProgress.setVisibility(View.INVISIBLE);
        rightProgress.setVisibility(View.INVISIBLE);

        // Both heads start with the white people image, whichever side they are on. VoteBarUpdater
        // swaps in each side's own image later.
        leftHead.setLocalUri(resolveString(R.string.question_people_white));
        rightHead.setLocalUri(resolveString(R.string.question_people_white));

        leftCount.setTextColor(Color.WHITE);
        rightCount.setTextColor(Color.WHITE);

        dotBar.setVisibility(View.INVISIBLE);

    }

    /**
     * If the id is missing, this logs the error and returns an empty string, so callers get a
     * String rather than an exception.
     */
    public final String resolveString(int resId) {
        try {
            return getResources().getString(resId);
        }
        catch (Resources.NotFoundException e) {
            TmeLog.error(e.getLocalizedMessage());
        }
        return "";
    }
}
