/*
 * Shows a two-sided vote tally as a horizontal bar: a left and a right progress segment, each with
 * a background image, a head image and a count, plus a marker image at their boundary.
 * Construction inflates the layout, loads default styles and puts the bar into its empty state.
 * setVotes posts one UI-thread pass that sizes the segments from the two counts and the container
 * width, shows the views, applies the current styles and places the marker. setStyles only stores
 * styles, and they take effect on the next setVotes.
 */
package com.tencent.tme.biz.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.logging.TmeLog;

public class QuestionVoteBar extends FrameLayout {

    private TMEImageView backgroundLeft;
    private View progressLeft;
    private TMEImageView headLeft;
    private TextView countLeft;

    private TMEImageView backgroundRight;
    private View progressRight;
    private TMEImageView headRight;
    private TextView countRight;

    private TMEImageView dotBar;

    private View progressContainer;

    public QuestionVoteBar(Context context) {
        super(context);
        init(context);
    }

    public QuestionVoteBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuestionVoteBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Defaults come from initStyles and setStyles replaces them. A null rightStyle selects the
     * transparent right side in applyRightStyle and the left-anchored layout for a zero total in
     * setVotes.
     */
    BarStyle leftStyle = null;
    BarStyle rightStyle = null;

    /**
     * Returns an empty string after logging when the resource is missing, so style lookups never
     * throw for an absent string.
     */
    private String getStringSafe(int id) {
        String s = "";
        try {
            s = getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            TmeLog.error(e.getLocalizedMessage());
        }

        return s;
    }

    /**
     * Each text field holds a string resource whose value is passed to setLocalUri as an image
     * source, and each color field holds a color resource. Both sides share the same marker image.
     */
    private void initStyles() {
        leftStyle = new BarStyle();
        leftStyle.progressText = R.string.question_line_progress_yellow;
        leftStyle.progressColor = R.color.tme_question_left_yellow;
        leftStyle.peopleText = R.string.question_people_brown;
        leftStyle.peopleColor = R.color.tme_question_brown;
        leftStyle.midBarText = R.string.question_line_progress_mid_bar;

        rightStyle = new BarStyle();
        rightStyle.progressText = R.string.question_line_progress_blue_right;
        rightStyle.progressColor = R.color.tme_question_right_blue;
        rightStyle.peopleText = R.string.question_people_white;
        rightStyle.peopleColor = R.color.tme_white;
        rightStyle.midBarText = R.string.question_line_progress_mid_bar;
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.tme_question_vote_bar, this);

        initStyles();

        backgroundLeft = root.findViewById(R.id.iv_background_left);
        progressLeft = root.findViewById(R.id.question_progress_left);
        headLeft = root.findViewById(R.id.iv_head_left);
        countLeft = root.findViewById(R.id.tv_count_left);
        root.findViewById(R.id.count_container_left);

        backgroundRight = root.findViewById(R.id.iv_background_right);
        progressRight = root.findViewById(R.id.question_progress_right);
        headRight = root.findViewById(R.id.iv_head_right);
        countRight = root.findViewById(R.id.tv_count_right);
        root.findViewById(R.id.count_container_right);

        dotBar = root.findViewById(R.id.question_dot_bar);
        progressContainer = root.findViewById(R.id.quesiton_progress_container);

        hideViews();
    }

    private void showViews() {
        backgroundLeft.setVisibility(VISIBLE);
        backgroundRight.setVisibility(VISIBLE);

        progressLeft.setVisibility(VISIBLE);
        progressRight.setVisibility(VISIBLE);

        dotBar.setVisibility(VISIBLE);

        headLeft.setVisibility(VISIBLE);
        headRight.setVisibility(VISIBLE);

        countLeft.setVisibility(VISIBLE);
        countRight.setVisibility(VISIBLE);
    }

    /**
     * This is the empty state before the first setVotes: backgrounds, segments and marker are
     * invisible, heads get the white people image and counts turn opaque white. The heads and
     * counts themselves stay visible here.
     */
    private void hideViews() {
        backgroundLeft.setVisibility(INVISIBLE);
        backgroundRight.setVisibility(INVISIBLE);

        progressLeft.setVisibility(INVISIBLE);
        progressRight.setVisibility(INVISIBLE);

        headLeft.setLocalUri(getStringSafe(R.string.question_people_white));
        headRight.setLocalUri(getStringSafe(R.string.question_people_white));

        countLeft.setTextColor(0xFFFFFFFF);
        countRight.setTextColor(0xFFFFFFFF);

        dotBar.setVisibility(INVISIBLE);
    }

    /**
     * post runs the work on the view's UI thread, so callers may be on any thread, and the
     * container and marker widths are read when it runs rather than at call time.
     */
    public void setVotes(final int leftVotes, final int rightVotes) {

        post(new Runnable() {
            @Override
            public void run() {
                countLeft.setText(String.valueOf(leftVotes));
                countRight.setText(String.valueOf(rightVotes));

                int votes = leftVotes + rightVotes;

                float denominator = (float) votes;

                // These are computed before the zero check. With a total of zero they are not
                // finite, and they are replaced below by either the even split or the
                // left-anchored branch.
                float leftPercent = (leftVotes * 1.0f) / denominator;
                float rightPercent = (rightVotes * 1.0f) / denominator;

                if (votes <= 0 && rightStyle != null) { //投票默认均分
                    leftPercent = 0.5f; rightPercent = 0.5f;
                }

                // Worked example: a 300 px container and a 20 px marker give dotSpread 10. Votes
                // of 3 and 1 give leftX 0.75*300-10=215 and rightX 0.25*300-10=65, so the segments
                // become 216 and 66 px wide and the marker sits at x 215.
                float spread = progressContainer.getWidth();

                float dotSpread = (dotBar.getWidth() * 1.0f) / 2.0f; // 精灵偏移量

                FrameLayout.LayoutParams paramLeft = (FrameLayout.LayoutParams) progressLeft.getLayoutParams();
                FrameLayout.LayoutParams paramRight = (FrameLayout.LayoutParams) progressRight.getLayoutParams();
                float leftX = leftPercent * spread - dotSpread;
                float rightX = rightPercent * spread - dotSpread;

                // showViews runs first so that a null right style can then hide the right head and
                // count. applyRightStyle runs after applyLeftStyle, so a non-null right style's
                // marker image is the one that stays.
                showViews();

                applyLeftStyle();
                applyRightStyle();

                float dotX = Math.max(0f, leftX);

                // A one-sided result fills the track with the side that has votes. In the 300/20
                // example, votes of 0 and 5 give rightX 300-20=280, leftX 0 and a marker at the
                // left edge, and the mirror case puts the marker at 280.
                if (leftVotes <= 0 && rightVotes > 0) {
                    rightX = spread - dotSpread * 2f;
                    leftX = 0f;
                    dotX = 0;
                }

                if (rightVotes <= 0 && leftVotes > 0) {
                    leftX = spread - dotSpread * 2f;
                    rightX = 0f;
                    dotX = leftX;
                }

                if (votes <= 0 && rightStyle == null) {
                    dotX = 0;
                    rightX = spread - dotSpread * 2f;
                    leftX = 0f;
                }

                // The +1 keeps each segment at least one pixel wide even when its computed width
                // is zero or negative.
                paramLeft.width = (int) Math.max(0f, leftX) + 1;
                progressLeft.setLayoutParams(paramLeft);
                paramRight.width = (int) Math.max(0f, rightX) + 1;
                progressRight.setLayoutParams(paramRight);

                dotBar.setX(dotX);
            }
        });
    }

    public void setStyles(BarStyle leftStyle, BarStyle rightStyle) {
        this.leftStyle = leftStyle;
        this.rightStyle = rightStyle;
    }

    /**
     * Requires a non-null leftStyle; unlike the right side, there is no fallback here.
     */
    public void applyLeftStyle() {
        backgroundLeft.setLocalUri(getStringSafe(leftStyle.progressText));
        progressLeft.setBackgroundResource(leftStyle.progressColor);
        headLeft.setLocalUri(getStringSafe(leftStyle.peopleText));
        countLeft.setTextColor(getResources().getColor(leftStyle.peopleColor));
        dotBar.setLocalUri(getStringSafe(leftStyle.midBarText));
    }

    /**
     * With no right style, the right background gets the transparent image and then has its
     * drawable cleared. The right segment becomes transparent and the right head and count are
     * hidden.
     */
    public void applyRightStyle() {
        if (rightStyle == null) {
            backgroundRight.setLocalUri(getStringSafe(R.string.question_grade_progress_transparent));
            backgroundRight.setImageDrawable(null);
            progressRight.setBackgroundResource(R.color.tme_transparent);
            headRight.setVisibility(View.INVISIBLE);
            countRight.setVisibility(View.INVISIBLE);
        } else {
            backgroundRight.setLocalUri(getStringSafe(rightStyle.progressText));
            progressRight.setBackgroundResource(rightStyle.progressColor);
            headRight.setLocalUri(getStringSafe(rightStyle.peopleText));
            countRight.setTextColor(getResources().getColor(rightStyle.peopleColor));
            dotBar.setLocalUri(getStringSafe(rightStyle.midBarText));
        }
    }

    public static class BarStyle {
        public int midBarText;
        public int progressText;
        public int progressColor;
        public int peopleText;
        public int peopleColor;
    }
}
