/*
 * A two-option question panel built on the multi-line window. The first two options of a question
 * become a left button and a right button, with a vote bar between them. getLayoutResId and
 * bindViews supply the layout and assign the inherited fields: timer, titles, close control,
 * exception toast, and the result and question containers. setupOptionItemList then fills both
 * buttons and queues the vote bar update. A tap shows a spinner on the chosen side, locks both
 * sides, restarts the inherited timeout task for 8 seconds and submits the option. resetLoading,
 * enableOptions and disableOptions undo or repeat that lock.
 */
package com.tencent.tme.live.question.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.emoji.TextViewUtil;
import com.tencent.tme.live.model.QuestionBean;
import com.tencent.tme.live.model.QuestionOption;

public class QuestionSingleLineWindow extends QuestionMultiLineWindow
{
    public QuestionSingleLineWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionSingleLineWindow(Context context) {
        super(context);
    }


    /* 获取答题区域布局 */
    @Override
    public int getLayoutResId() {
        return R.layout.tme_right_question_single_option_line;
    }

    public View optionLeft;
    public View optionRight;
    public QuestionVoteBar voteBar;

    /* 初始化答题区域View */
    @Override
    public void bindViews(View root) {
        rootContainer = root.findViewById(R.id.container_root);

        timerBar = root.findViewById(R.id.ring_timer_bar);
        // Sets the ring timer to zero right after the lookup, so it shows 0 until a question sets
        // the real time.
        timerBar.setRemainingSeconds(0, 0);

        titleView = root.findViewById(R.id.tv_title);
        titleContainer = root.findViewById(R.id.container_title);
        subtitleContainer = root.findViewById(R.id.container_subtitle);
        subtitleView = root.findViewById(R.id.tv_subtitle);

        optionLeft = root.findViewById(R.id.container_option_l);
        optionRight = root.findViewById(R.id.container_option_r);

        voteBar = root.findViewById(R.id.vs_bar);

        // This close control uses a different id from the result window's own close view.
        closeButton = root.findViewById(R.id.iv_close2);

        exceptionContainer = root.findViewById(R.id.container_exception_toast);
        exceptionToastView = exceptionContainer.findViewById(R.id.tv_exception_toast);
        // The exception toast starts hidden and stays hidden until something shows it.
        exceptionContainer.setVisibility(View.GONE);

        resultWindow = root.findViewById(R.id.container_result);

        questionContainer = root.findViewById(R.id.container_question);

    }

    /* 渲染答题区域 */
    @Override
    public void setupOptionItemList(QuestionBean question) {

        // Option index 0 always fills the left button and index 1 always fills the right one.
        QuestionOption optionL = question.getOption(0);
        bindOptionItem(optionLeft, optionL);

        QuestionOption optionR = question.getOption(1);
        bindOptionItem(optionRight, optionR);

        // The update is posted rather than run inline, so it runs after layout, when the bar's
        // container and dot widths have been measured. VoteBarUpdater splits the width by the two
        // take counts.
        voteBar.post(new VoteBarUpdater(voteBar, optionL.takeNumber, optionR.takeNumber));

    }

    /* 渲染选项按钮 */
    @Override
    public void bindOptionItem(final View item, final QuestionOption option) {
        // Makes the item visible, paints its title with the start-to-end question gradient, and
        // sets the option text.
        item.setVisibility(View.VISIBLE);
        final TextView titleView = item.findViewById(R.id.tv_title);
        TextViewUtil.applyGradient(titleView,
                getResources().getColor(R.color.tme_question_title_start),
                getResources().getColor(R.color.tme_question_title_end));
        titleView.setText(option.content);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageView loadingIcon = item.findViewById(R.id.iv_loading);
                startLoading(loadingIcon);

                // Both sides are locked on any tap, so a second option can't be submitted while
                // the first is pending. enableOptions reopens them.
                optionLeft.setClickable(false);
                optionRight.setClickable(false);

                // Runs only when a timeout task exists. Removing it before posting keeps a single
                // pending run and restarts its 8000 ms countdown from this tap.
                if(timeoutTask != null)
                {
                    removeCallbacks(timeoutTask);
                    postDelayed(timeoutTask, 8000);
                }

                submitOption(option);
            }
        });
    }

    @Override
    public void resetLoading()
    {
        // The null checks cover a call made before bindViews has run. Each side's spinner is
        // stopped on its own.
        if(optionLeft != null) {
            ImageView loadingIcon = optionLeft.findViewById(R.id.iv_loading);
            stopLoading(loadingIcon);
        }

        if(optionRight != null) {
            ImageView loadingIcon = optionRight.findViewById(R.id.iv_loading);
            stopLoading(loadingIcon);
        }
    }

    @Override
    public void enableOptions()
    {
        // Unlike resetLoading, enableOptions and disableOptions assume bindViews has run, so both
        // option views must be non-null.
        optionLeft.setClickable(true);
        optionRight.setClickable(true);

    }

    @Override
    public void disableOptions()
    {
        optionLeft.setClickable(false);
        optionRight.setClickable(false);

    }
}
