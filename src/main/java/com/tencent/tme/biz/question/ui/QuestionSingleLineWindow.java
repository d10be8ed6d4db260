/*
 * Two-option form of the question panel: a left and a right option container share one vote bar,
 * and the rest of the panel comes from QuestionMultiLineWindow. It supplies its own layout and
 * view lookup, binds only options 0 and 1, and makes the whole container the click target. Its
 * findViews never fills the parent's five-row list, so it overrides each parent method that walks
 * that list: option binding, enabling, disabling and stopping loading animations.
 */
package com.tencent.tme.biz.question.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tme.biz.view.QuestionVoteBar;
import com.tencent.tme.biz.view.RingGradientProgress;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.model.QuestionBean;
import com.tencent.tme.live.model.QuestionOption;
import com.tencent.tme.live.util.UiUtils;

public class QuestionSingleLineWindow extends QuestionMultiLineWindow {
    private View optionLeftContainer;
    private View optionRightContainer;

    private QuestionVoteBar voteBar;


    public QuestionSingleLineWindow(Context context) {
        super(context);
    }

    public QuestionSingleLineWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tme_right_question_single_option_line;
    }

    @Override
    protected void findViews(View root) {
        rootContainer = root.findViewById(R.id.container_root);
        ringTimerBar = (RingGradientProgress) root.findViewById(R.id.ring_timer_bar);
        ringTimerBar.setExpire(0, 0);

        title = (TextView) root.findViewById(R.id.tv_title);
        titleContainer = root.findViewById(R.id.container_title);
        subtitleContainer = root.findViewById(R.id.container_subtitle);
        subtitle = (TextView) root.findViewById(R.id.tv_subtitle);

        optionLeftContainer = root.findViewById(R.id.container_option_l);
        optionRightContainer = root.findViewById(R.id.container_option_r);
        voteBar = (QuestionVoteBar) root.findViewById(R.id.vs_bar);

        // The close button has a different id in this layout.
        closeButton = (TMEImageView) root.findViewById(R.id.iv_close2);
        exceptionToastContainer = root.findViewById(R.id.container_exception_toast);
        exceptionToastText = (TextView) exceptionToastContainer.findViewById(R.id.tv_exception_toast);

        exceptionToastContainer.setVisibility(View.GONE);

        resultWindow = (QuestionResultWindow) root.findViewById(R.id.container_result);
        questionContainer = root.findViewById(R.id.container_question);
    }

    /**
     * Requires info with non-null options at index 0 and 1; further options are not shown. The bar
     * gets the two raw counts, so 30 and 50 votes show 30 against 50 rather than one option
     * against the total.
     */
    @Override
    protected void setupOptionItemList(QuestionBean info) {
        final QuestionOption left = info.getOption(0);
        bindOptionView(optionLeftContainer, left);

        final QuestionOption right = info.getOption(1);
        bindOptionView(optionRightContainer, right);

        voteBar.setVotes(left.getVoteCount(), right.getVoteCount());
    }

    @Override
    protected void bindOptionView(final View optionView, final QuestionOption option) {
        optionView.setVisibility(View.VISIBLE);

        TextView tv = (TextView) optionView.findViewById(R.id.tv_title);
        UiUtils.setGradientColor(tv, getResources().getColor(R.color.tme_question_title_start),
                getResources().getColor(R.color.tme_question_title_end));
        tv.setText(option.getText());

        // The listener goes on the container itself, the same view enableOptions and
        // disableOptions toggle; setOnClickListener also makes it clickable.
        optionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = (ImageView) optionView.findViewById(R.id.iv_loading);
                loadApngAnimation(imageView);
                disableOptions();
                scheduleTimeout();
                onOptionClicked(option);
            }
        });
    }


    @Override
    protected void disableOptions() {
        optionLeftContainer.setClickable(false);
        optionRightContainer.setClickable(false);
    }

    @Override
    protected void enableOptions() {
        optionLeftContainer.setClickable(true);
        optionRightContainer.setClickable(true);
    }

    /**
     * Stops the loading animation in each of the two containers, the only ones bindOptionView
     * animates here.
     */
    @Override
    protected void stopAllLoadingAnimations() {
        if (optionLeftContainer != null) {
            ImageView imageView = (ImageView) optionLeftContainer.findViewById(R.id.iv_loading);
            stopLoadingAnimation(imageView);
        }
        if (optionRightContainer != null) {
            ImageView imageView = (ImageView) optionRightContainer.findViewById(R.id.iv_loading);
            stopLoadingAnimation(imageView);
        }
    }
}
