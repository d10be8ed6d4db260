/*
 * Shows a timed question panel with up to five answer rows, each with a vote bar, above a title, a
 * reward subtitle and a result overlay. bind sets up the ring timer, titles, options and close
 * button, and show starts the timer. update refreshes titles and option rows as votes change,
 * while showSuccess, showFinish and dismiss stop the timer and hand over to QuestionResultWindow
 * or hide the panel. A click on an option disables the options, plays a loading animation and
 * posts an 8-second timeout; showException, dismiss or the timeout make them clickable again. User
 * and timer events go to the QuestionOptionHelper given to setOptionHelper, read at the moment
 * each event fires.
 */
package com.tencent.tme.biz.question.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.biz.view.QuestionVoteBar;
import com.tencent.tme.biz.view.RingGradientProgress;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.apng.ApngDrawable;
import com.tencent.tme.live.apng.ApngLoader;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.util2.DensityUtils;
import com.tencent.tme.live.model.QuestionBean;
import com.tencent.tme.live.model.QuestionOption;
import com.tencent.tme.live.question.QuestionOptionHelper;
import com.tencent.tme.live.question.QuestionWindow;
import com.tencent.tme.live.emoji.PathUtil;
import com.tencent.tme.live.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuestionMultiLineWindow extends FrameLayout implements QuestionWindow {
    protected View rootContainer;
    protected RingGradientProgress ringTimerBar;
    protected TextView title;
    protected TextView subtitle;
    protected TMEImageView closeButton;
    protected View titleContainer;
    protected View subtitleContainer;
    /**
     * Five fixed option rows from the layout, in display order; row i shows option i of the
     * question.
     */
    private List<View> optionViews;
    /**
     * Vote bars of the rows bound by the latest setupOptionItemList call, rebuilt from empty on
     * each call.
     */
    private List<QuestionVoteBar> voteBars;

    protected View questionContainer;
    protected QuestionResultWindow resultWindow;

    protected TextView exceptionToastText;
    protected View exceptionToastContainer;

    /**
     * Null until setOptionHelper; each callback checks it before forwarding, so events fired
     * without a helper are dropped.
     */
    protected QuestionOptionHelper optionHelper;

    public QuestionMultiLineWindow(Context context) {
        super(context);

        inflateLayout(context);
    }

    public QuestionMultiLineWindow(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    /**
     * Runs from the constructor and inflates into this FrameLayout itself, so a subclass's
     * getLayoutResId and findViews overrides execute before that subclass's own field
     * initializers.
     */
    protected void inflateLayout(Context context) {
        View root = LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);

        findViews(root);
    }

    protected int getLayoutResId() {
        return R.layout.tme_right_question_muti_option_line;
    }

    protected void findViews(View root) {
        rootContainer = root.findViewById(R.id.container_root);
        ringTimerBar = (RingGradientProgress) root.findViewById(R.id.ring_timer_bar);
        // Zero left and total time until bind supplies the question's real times.
        ringTimerBar.setExpire(0, 0);

        title = (TextView) root.findViewById(R.id.tv_title);
        titleContainer = root.findViewById(R.id.container_title);
        subtitleContainer = root.findViewById(R.id.container_subtitle);
        subtitle = (TextView) root.findViewById(R.id.tv_subtitle);

        optionViews = new ArrayList<>();
        voteBars = new ArrayList<>();
        optionViews.add(root.findViewById(R.id.option0));
        optionViews.add(root.findViewById(R.id.option1));
        optionViews.add(root.findViewById(R.id.option2));
        optionViews.add(root.findViewById(R.id.option3));
        optionViews.add(root.findViewById(R.id.option4));

        closeButton = (TMEImageView) root.findViewById(R.id.iv_close);
        exceptionToastContainer = root.findViewById(R.id.container_exception_toast);
        exceptionToastText = (TextView) exceptionToastContainer.findViewById(R.id.tv_exception_toast);

        // The toast starts hidden; showException reveals it.
        exceptionToastContainer.setVisibility(View.GONE);

        resultWindow = (QuestionResultWindow) root.findViewById(R.id.container_result);
        questionContainer = root.findViewById(R.id.container_question);
    }

    protected void setupCloseButton() {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is read when the click happens, so setOptionHelper may be called
                // before or after bind.
                QuestionOptionHelper helper = optionHelper;
                if (helper != null) {
                    helper.onCloseClick();
                }
            }
        });
    }

    /**
     * Registers timer callbacks that forward finish and tick to the helper, then loads the
     * question's remaining and total time; the timer itself is started by show.
     */
    protected void setupTimerProgress(final QuestionBean info) {
        ringTimerBar.setITimerStateCallback(new RingGradientProgress.TimerStateCallback() {
            @Override
            public void onFinish() {
                QuestionOptionHelper helper = optionHelper;
                if (helper != null) {
                    helper.onTimerFinish(info);
                }
            }

            @Override
            public void onTick(int max) {
                QuestionOptionHelper helper = optionHelper;
                if (helper != null) {
                    helper.onTimerTick(max);
                }
            }
        });
        ringTimerBar.setExpire(info.getLeftTime(), info.getTotalTime());
    }

    protected void setupTitles(QuestionBean info) {
        if (info == null) {
            return;
        }

        title.setText(info.getTitle());

        String subtitleStr = buildSubtitle(info);

        if (isSubtitleChanged(subtitleStr)) {
            // Remembered so a later update with identical text leaves the view alone.
            lastSubtitle = subtitleStr;

            UiUtils.setHtmlText(subtitle, subtitleStr, R.dimen.tme_question_subtitle_txt_size);
            // Selection is what lets a TextView with marquee ellipsizing scroll, if the layout
            // uses it.
            subtitle.setSelected(true);
        }

        // Deferred so the title width check runs after the new text has been laid out.
        scheduleMarginUpdate();
    }

    /**
     * Returns true when the view shows no text yet or when newSubtitle differs from lastSubtitle;
     * it returns false when there is no subtitle view, so setupTitles then skips the update.
     */
    private boolean isSubtitleChanged(String newSubtitle) {
        if (subtitle == null) {
            return false;
        }
        if (subtitle.getText() == null || TextUtils.isEmpty(subtitle.getText().toString())) {
            // 字幕内容为空，一定要跑字幕
            return true;
        }
        // 新字幕内容和之前内容不一样，才需要换字幕
        return !TextUtils.equals(lastSubtitle, newSubtitle);
    }

    /**
     * Builds HTML of prefix, coin image and amount. Type 1 questions take the
     * tme_question_subtitle_prefix string and other types the prefix_suc one; for a reward of 50
     * the amount is "50" followed by the suffix string.
     */
    private String buildSubtitle(QuestionBean info) {
        String prefix = getContext().getString(R.string.tme_question_subtitle_prefix_suc);
        if (info.getType() == 1) {
            prefix = getContext().getString(R.string.tme_question_subtitle_prefix);
        }
        String postfix = UiUtils.getString(getContext(), R.string.tme_question_subtitle_suffix);
        String amount = info.getReward() + postfix;
        // The img src holds the integer resource id of R.string.question_coin, not that string's
        // text; &#160; keeps the coin glued to its neighbours.
        String subtitleStr =
                prefix + "&#160;" + "<img src='" + R.string.question_coin + "'/>" + "&#160;" + amount;
        return subtitleStr;
    }

    protected String lastSubtitle = "";

    /**
     * Shows the first min(5, option count) rows and hides the rest, so with three options rows 3
     * and 4 become GONE. A null option leaves its row as it was, with its earlier visibility, text
     * and listener.
     */
    protected void setupOptionItemList(QuestionBean info) {
        if (info == null) {
            return;
        }

        int size = info.getOptionCount();
        final int maxCount = Math.min(optionViews.size(), size);
        // Cleared first so bars from an earlier question do not linger.
        voteBars.clear();
        for (int i = 0; i < optionViews.size(); i++) {
            View v = optionViews.get(i);
            if (i >= maxCount) {
                v.setVisibility(View.GONE);
                continue;
            }
            final QuestionOption option = info.getOption(i);
            if (option == null) {
                continue;
            }
            bindOptionView(v, option);

            // A row whose layout has no vs_bar is shown without vote data.
            QuestionVoteBar voteBar = (QuestionVoteBar) v.findViewById(R.id.vs_bar);
            if (voteBar != null) {
                setupVoteBar(voteBar, option, info.getTotalVotes());
                voteBars.add(voteBar);
            }
        }
    }

    /**
     * Styles the bar by the option's side, then splits totalVoteCount into this option against all
     * others: 45 of 120 votes shows 45 left and 75 right.
     */
    private void setupVoteBar(QuestionVoteBar voteBar, QuestionOption option, int totalVoteCount) {
        if (voteBar == null) {
            return;
        }
        QuestionVoteBar.BarStyle barStyle = new QuestionVoteBar.BarStyle();
        if (option.isYellow()) {
            // 左边是黄队
            barStyle.progressText = R.string.question_line_progress_yellow;
            barStyle.progressColor = R.color.tme_question_left_yellow;

            barStyle.peopleText = R.string.question_people_brown;
            barStyle.peopleColor = R.color.tme_question_brown;
            barStyle.midBarText = R.string.question_line_progress_mid_bar_yellow;
        } else {
            barStyle.progressText = R.string.question_line_progress_blue_left;
            barStyle.progressColor = R.color.tme_question_right_blue;

            barStyle.peopleText = R.string.question_people_white;
            barStyle.peopleColor = R.color.tme_white;
            barStyle.midBarText = R.string.question_line_progress_mid_bar_blue;
        }
        voteBar.setStyles(barStyle, null);
        int leftCount = option.getVoteCount();
        int rightCount = totalVoteCount - leftCount;
        voteBar.setVotes(leftCount, rightCount);
    }

    /**
     * Called on each bind and update; setOnClickListener replaces the previous listener, so the
     * click always reports the latest option object.
     */
    protected void bindOptionView(final View optionView, final QuestionOption option) {
        optionView.setVisibility(View.VISIBLE);

        TextView tv = (TextView) optionView.findViewById(R.id.tv_title);
        UiUtils.setGradientColor(tv, getResources().getColor(R.color.tme_question_title_start),
                getResources().getColor(R.color.tme_question_title_end));
        tv.setText(option.getText());
        optionView.findViewById(R.id.container_bt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the clicked row's loading view animates. Disabling the rows blocks a second
                // pick while the choice is pending, and the timeout restores them if nothing
                // resets them within LOADING_TIMEOUT.
                ImageView imageView = (ImageView) optionView.findViewById(R.id.iv_loading);
                loadApngAnimation(imageView);
                disableOptions();
                scheduleTimeout();
                onOptionClicked(option);
            }
        });
    }

    /**
     * Does nothing without an image view or when getApngAnimUrl finds no local file.
     */
    protected void loadApngAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        String animUrl = getApngAnimUrl();
        if (TextUtils.isEmpty(animUrl)) {
            return;
        }
        ApngLoader.getInstance().load(animUrl, imageView,
                new ApngLoader.Options(Integer.MAX_VALUE, true, false));
    }

    /**
     * Resolves the animation to a file URI in PathUtil's image path and returns an empty string
     * when no regular file exists there, which makes loadApngAnimation skip the load.
     */
    protected String getApngAnimUrl() {
        String destPath =
                PathUtil.getImagePath(getResources().getString(R.string.question_option_loading));
        File file = new File(destPath);
        if (!file.isFile() || !file.exists()) {
            return "";
        }
        Uri uri = Uri.fromFile(file);
        if (uri != null) {
            return uri.toString();
        }
        return "";
    }

    protected void onOptionClicked(QuestionOption option) {
        QuestionOptionHelper helper = optionHelper;
        if (helper != null) {
            helper.onOptionSelected(option);
        }
    }

    /**
     * Refreshes titles and option rows only; unlike bind it leaves the timer and close button as
     * they are.
     */
    @Override
    public void update(QuestionBean info) {
        setupTitles(info);
        setupOptionItemList(info);
    }

    /**
     * Gives the title container a 7dp top margin when the measured title fits within the view
     * width and 5dp when it does not; the subtitle always gets 5dp. A title measuring 180px in a
     * 240px view gets 7dp, and before layout the width is 0, so any title then gets 5dp.
     */
    protected final Runnable marginUpdater = new Runnable() {
        @Override
        public void run() {
            if (title == null) {
                return;
            }
            if (titleContainer == null) {
                return;
            }
            if (subtitleContainer == null) {
                return;
            }
            Context ctx = title.getContext();
            int width = title.getWidth();
            double desiredWidth = title.getPaint().measureText(title.getText().toString());

            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleContainer.getLayoutParams();
            LinearLayout.LayoutParams subtitleLayoutParams = (LinearLayout.LayoutParams) subtitleContainer.getLayoutParams();

            if (desiredWidth < width) {
                // 不足一行
                titleLayoutParams.topMargin = DensityUtils.dp2px(ctx, 7.0F);
            } else {
                titleLayoutParams.topMargin = DensityUtils.dp2px(ctx, 5.0F);
            }
            subtitleLayoutParams.topMargin = DensityUtils.dp2px(ctx, 5.0F);
            titleContainer.setLayoutParams(titleLayoutParams);
            subtitleContainer.setLayoutParams(subtitleLayoutParams);
        }
    };

    /**
     * Removing before posting collapses several calls within 20ms into one run.
     */
    private void scheduleMarginUpdate() {
        if (title != null) {
            title.removeCallbacks(marginUpdater);
            title.postDelayed(marginUpdater, 20);
        }
    }

    /**
     * Stops the animation and clears the drawable only while an APNG animation is running; an idle
     * or static image stays in place.
     */
    protected void stopLoadingAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        ApngDrawable animation = ApngDrawable.fromImageView(imageView);
        if (animation != null && animation.isRunning()) {
            animation.stop();
            imageView.setImageDrawable(null);
        }
    }

    protected void stopAllLoadingAnimations() {
        for (View v : optionViews) {
            ImageView imageView = (ImageView) v.findViewById(R.id.iv_loading);
            stopLoadingAnimation(imageView);
        }
    }


    /**
     * Milliseconds a pick stays pending before timeoutTask makes the options clickable again and
     * stops their animations.
     */
    private static final int LOADING_TIMEOUT = 8000;
    protected final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            enableOptions();
            stopAllLoadingAnimations();
        }
    };

    /**
     * Toggles only the container_bt views, which carry the click listeners set in bindOptionView.
     */
    protected void enableOptions() {
        for (View v : optionViews) {
            v.findViewById(R.id.container_bt).setClickable(true);
        }
    }

    protected void disableOptions() {
        for (View v : optionViews) {
            v.findViewById(R.id.container_bt).setClickable(false);
        }
    }

    protected void scheduleTimeout() {
        if (timeoutTask != null) {
            removeCallbacks(timeoutTask);
            postDelayed(timeoutTask, LOADING_TIMEOUT);
        }
    }

    /**
     * Hides the toast after its delay and tells the helper; hideExceptionToast hides it without
     * that callback.
     */
    protected final Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            if (exceptionToastContainer != null) {
                exceptionToastContainer.setVisibility(GONE);
            }
            QuestionOptionHelper helper = optionHelper;
            if (helper != null) {
                helper.onExceptionToastHidden();
            }
        }
    };

    /**
     * Shows the message for 3 seconds, and resets option state even when the toast container is
     * absent, so a failed pick can be made again.
     */
    @Override
    public void showException(String toast) {
        if (exceptionToastContainer != null) {
            exceptionToastContainer.setVisibility(View.VISIBLE);

            exceptionToastText.setText(toast);
            scheduleToastHide();
        }
        resetOptionState();
    }

    private void scheduleToastHide() {
        if (hideToastTask != null) {
            removeCallbacks(hideToastTask);
            postDelayed(hideToastTask, 3000);
        }
    }

    /**
     * Cancels the pending hide first so onExceptionToastHidden cannot fire after a dismiss.
     */
    private void hideExceptionToast() {
        if (hideToastTask != null) {
            removeCallbacks(hideToastTask);
        }
        if (exceptionToastContainer != null) {
            exceptionToastContainer.setVisibility(GONE);
        }
    }

    /**
     * Stops the loading animations, cancels the pending timeout and makes the options clickable
     * again; shared by showException and dismiss.
     */
    private void resetOptionState() {
        stopAllLoadingAnimations();
        if (timeoutTask != null) {
            removeCallbacks(timeoutTask);
        }
        enableOptions();
    }


    /**
     * Sets up timer, titles, options and close button for a question; the timer is started
     * separately by show.
     */
    @Override
    public void bind(QuestionBean info) {
        setupTimerProgress(info);
        setupTitles(info);
        setupOptionItemList(info);
        setupCloseButton();
    }

    /**
     * Replaces the question with the overlay's finish view and stops the timer; the overlay then
     * hides itself after 3 seconds or through its close button.
     */
    @Override
    public void showFinish() {
        if (questionContainer != null) {
            questionContainer.setVisibility(GONE);
        }
        if (ringTimerBar != null) {
            ringTimerBar.stop();
        }
        if (resultWindow != null) {
            resultWindow.showFinish();
        }
    }

    @Override
    public void show() {
        if (ringTimerBar != null) {
            ringTimerBar.start();
        }

        setVisibility(VISIBLE);
    }

    /**
     * The type is passed on; the overlay shows its free-reward text when it is 1.
     */
    @Override
    public void showSuccess(int type) {
        if (questionContainer != null) {
            questionContainer.setVisibility(GONE);
        }

        if (ringTimerBar != null) {
            ringTimerBar.stop();
        }

        if (resultWindow != null) {
            resultWindow.showSuccess(type);
        }
    }

    /**
     * Cancels the tasks this view has pending, namely margin update, option timeout, toast hide
     * and, through resultWindow.hide, the result timers, so none of them fires after the panel is
     * gone.
     */
    @Override
    public void dismiss() {
        if (title != null && marginUpdater != null) {
            title.removeCallbacks(marginUpdater);
        }

        resetOptionState();
        if (ringTimerBar != null) {
            ringTimerBar.stop();
        }

        hideExceptionToast();

        if (resultWindow != null) {
            resultWindow.hide();
        }

        subtitle.setSelected(false);
        // Cleared so the next setupTitles writes the subtitle again even if its text is unchanged.
        lastSubtitle = "";

        setVisibility(GONE);
    }

    /**
     * Shares the helper with the result overlay, whose auto-hide and close callbacks report to the
     * same object.
     */
    @Override
    public void setOptionHelper(QuestionOptionHelper helper) {
        this.optionHelper = helper;

        if (resultWindow != null) {
            resultWindow.setOptionHelper(helper);
        }
    }

    /**
     * Ignored while the panel is not visible, and nothing reapplies it later, so a zoom change
     * made while hidden has no effect.
     */
    @Override
    public void setZoomIn(boolean enzoom) {
        if (rootContainer != null && getVisibility() == View.VISIBLE) {
            rootContainer.setBackgroundResource(enzoom ?
                    R.drawable.question_dialog_background_zoomin :
                    R.drawable.question_dialog_background);
        }
    }
}
