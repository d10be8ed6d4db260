/*
 * Sizes and reveals a QuestionVoteBar for two vote counts. It is meant to be posted to the bar, so
 * widths are already measured when it runs. It writes the counts, then splits the progress
 * container's width between the left and right strips by vote share, taking half the middle dot
 * off each. It applies each side's BarStyle images and colors and corrects the split for one-sided
 * or empty votes. Finally it sets the strip widths and moves the dot to the end of the left strip.
 */
package com.tencent.tme.live.question.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;

public class VoteBarUpdater implements Runnable {

    public final QuestionVoteBar bar;
    public final int leftVotes;
    public final int rightVotes;

    public VoteBarUpdater(QuestionVoteBar bar, int leftVotes, int rightVotes) {
        super();

        this.bar = bar;
        this.leftVotes = leftVotes;
        this.rightVotes = rightVotes;
    }

    @Override
    public void run() {
        bar.leftCount.setText(String.valueOf(leftVotes));
        bar.rightCount.setText(String.valueOf(rightVotes));

        int totalVotes = leftVotes + rightVotes;

        // With a total of zero, these float divisions give NaN (0/0). The next check replaces them
        // with an even split when a right style exists.
        float leftWeight = leftVotes * 1.0F / totalVotes;
        float rightWeight = rightVotes * 1.0F / totalVotes;
        if(totalVotes <= 0 && bar.rightStyle != null) {
            leftWeight = 0.5f;
            rightWeight = 0.5f;
        }

        float progressWidth = bar.progressContainer.getWidth();
        float dotBarWidth = bar.dotBar.getWidth() * 1.0f;

        FrameLayout.LayoutParams leftProgressParams
                = (FrameLayout.LayoutParams) bar.leftProgress.getLayoutParams();
        FrameLayout.LayoutParams rightProgressParams
                = (FrameLayout.LayoutParams) bar.rightProgress.getLayoutParams();

        // Example: container 300 px, dot 20 px, votes 30 and 10. The weights are 0.75 and 0.25, so
        // the widths are 215 and 65, and the dot sits at x 215.
        float leftProgressWidth = leftWeight * progressWidth - (dotBarWidth / 2);
        float rightProgressWidth = rightWeight * progressWidth - (dotBarWidth / 2);

        // A side with fewer votes than half the dot's width is held at zero and the other side
        // takes the rest.
        if(leftProgressWidth < 0) {
            leftProgressWidth = 0;
            rightProgressWidth = Math.max(0, progressWidth - dotBarWidth);
        }
        if(rightProgressWidth < 0) {
            rightProgressWidth = 0;
            leftProgressWidth = Math.max(0, progressWidth - dotBarWidth);
        }

        // The dot starts where the left strip ends, so it covers the gap left by the two half-dot
        // subtractions.
        float dotBarX = leftProgressWidth;

        bar.leftBackground.setVisibility(View.VISIBLE);
        bar.rightBackground.setVisibility(View.VISIBLE);
        bar.leftProgress.setVisibility(View.VISIBLE);
        bar.rightProgress.setVisibility(View.VISIBLE);
        bar.dotBar.setVisibility(View.VISIBLE);

        bar.leftHead.setVisibility(View.VISIBLE);
        bar.rightHead.setVisibility(View.VISIBLE);
        bar.leftCount.setVisibility(View.VISIBLE);
        bar.rightCount.setVisibility(View.VISIBLE);

        // The left side's images and colors come from leftStyle. The dot also takes its image from
        // leftStyle here, and rightStyle's mid label replaces it when rightStyle is present.
        bar.leftBackground.setLocalUri(bar.resolveString(bar.leftStyle.barLabelRes));
        bar.leftProgress.setBackgroundResource(bar.leftStyle.barColorRes);
        bar.leftHead.setLocalUri(bar.resolveString(bar.leftStyle.countLabelRes));
        bar.leftCount.setTextColor(bar.getResources().getColor(bar.leftStyle.countColorRes));
        bar.dotBar.setLocalUri(bar.resolveString(bar.leftStyle.midLabelRes));

        // A null rightStyle turns the right side into a transparent strip with no head or count.
        if(bar.rightStyle == null)
        {
            bar.rightBackground.setLocalUri(bar.resolveString(R.string.question_grade_progress_transparent));
            bar.rightBackground.setImageDrawable(null);
            bar.rightProgress.setBackgroundResource(R.color.tme_transparent);
            bar.rightHead.setVisibility(View.INVISIBLE);
            bar.rightCount.setVisibility(View.INVISIBLE);
        }
        else {
            bar.rightBackground.setLocalUri(bar.resolveString(bar.rightStyle.barLabelRes));
            bar.rightProgress.setBackgroundResource(bar.rightStyle.barColorRes);
            bar.rightHead.setLocalUri(bar.resolveString(bar.rightStyle.countLabelRes));
            bar.rightCount.setTextColor(bar.getResources().getColor(bar.rightStyle.countColorRes));
            bar.dotBar.setLocalUri(bar.resolveString(bar.rightStyle.midLabelRes));
        }

        // When one side has no votes, that side gets zero width and the other gets everything but
        // the dot. For example, 300 - 20 = 280, and the dot moves to that boundary.
        if(leftVotes <= 0 && rightVotes > 0) {
            leftProgressWidth = 0;
            rightProgressWidth = progressWidth - dotBarWidth;

            dotBarX = 0;
        }

        if(rightVotes <= 0 && leftVotes > 0) {
            rightProgressWidth = 0;
            leftProgressWidth = progressWidth - dotBarWidth;

            dotBarX = leftProgressWidth;
        }

        // With no votes and no right style, the empty right strip fills the bar and the dot sits
        // at the left edge.
        if(totalVotes <= 0 && bar.rightStyle == null) {
            leftProgressWidth = 0.0F;
            rightProgressWidth = progressWidth - dotBarWidth;

            dotBarX = leftProgressWidth;
        }

        // Widths are truncated to int and widened by 1 px, so 215.6 becomes 216.
        leftProgressParams.width = (int) leftProgressWidth + 1;
        bar.leftProgress.setLayoutParams(leftProgressParams);

        rightProgressParams.width = (int) rightProgressWidth + 1;
        bar.rightProgress.setLayoutParams(rightProgressParams);

        bar.dotBar.setX(dotBarX);
    }
}
