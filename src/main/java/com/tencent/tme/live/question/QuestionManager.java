/*
 * Drives an on-screen quiz window inside a FrameLayout and keeps a QuestionDataHolder presenter in
 * step with it. showQuestion decides whether to refresh the current window in place, rebuild it,
 * or create a new one. showWindow builds the window, attaches it and reconnects the presenter's
 * query callback and listener. showResult and dismiss both start by detaching the presenter, then
 * stop the window's timer and pending callbacks; dismiss also removes the view and resets the
 * shown and submitted flags. All presenter and window access casts to the concrete
 * QuestionDataHolder and QuestionMultiLineWindow types.
 */
package com.tencent.tme.live.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.listener.ResultCloseClickListener;
import com.tencent.tme.live.listener.SubmitClickListener;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.QuestionBean;
import com.tencent.tme.live.option.OptionHelper;
import com.tencent.tme.live.option.OptionHelperAware;
import com.tencent.tme.live.option.OptionListener;
import com.tencent.tme.live.presenter.QueryCallback;
import com.tencent.tme.live.presenter.QuestionDataHolder;
import com.tencent.tme.live.presenter.QuestionListener;
import com.tencent.tme.live.presenter.QuestionPresenter;
import com.tencent.tme.live.question.ui.QuestionMultiLineWindow;
import com.tencent.tme.live.question.ui.QuestionSingleLineWindow;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;
import com.tencent.tme.live.util.LogBuilder;

public class QuestionManager implements OptionListener {

    public final Context context;
    public FrameLayout container;
    /**
     * The window currently attached to the container, or null when none is showing; showQuestion
     * and dismiss use null as the test for "nothing shown", and every use casts it to
     * QuestionMultiLineWindow.
     */
    public OptionHelperAware currentView;
    public QuestionPresenter presenter;
    public OptionHelper optionHelper;
    /**
     * dismiss resets shown and submitted to false; setShown is the only other writer of shown
     * here.
     */
    public boolean shown = false;
    public boolean submitted = false;

    /**
     * showWindow passes this to each new window through setCompact, so changing it affects only
     * windows created afterwards.
     */
    public boolean compact = false;

    public String title = "";

    /**
     * bindListener creates the presenter when none exists, so bindQueryCallback then finds it
     * already set; whichever of the two runs first creates it.
     */
    public QuestionManager(FrameLayout container) {
        this.container = container;
        this.context = container.getContext();
        initOptionHelper();
        bindListener();
        bindQueryCallback();
    }

    // Remembers the last shown question id for the current user
    public static void markShown(QuestionManager manager, String questionId) {
        // The key is "question_vote" followed by the user id, so each user keeps a single
        // last-shown id and a new value overwrites the old one.
        PrefsUtil.putString("question_vote" + AppConfig.getInstance().userId, questionId);
    }

    /**
     * Returns the value it stores, so a caller can set the flag and test it in one expression.
     */
    public static boolean setShown(QuestionManager manager, boolean shown) {
        manager.shown = shown;
        return shown;
    }

    public final void initOptionHelper() {
        // showWindow hands this same helper instance to every window it creates.
        optionHelper = new OptionHelper() {};
    }

    /**
     * Does nothing when no window is showing. The presenter is detached and deactivated first.
     * Then each pending runnable on the title view, the window and the result panel is removed
     * before the view leaves the container, so no delayed task runs against a removed window.
     * Assumes currentView is a QuestionMultiLineWindow and that its selectedView is set.
     */
    public final void dismiss() {
        if (currentView == null) {
            return;
        }
        unbindPresenter();
        if (presenter != null) {
            ((QuestionDataHolder) presenter).setActive(false);
        }
        QuestionMultiLineWindow dialog = (QuestionMultiLineWindow) currentView;
        if (dialog.titleView != null && dialog.titleTask != null) {
            dialog.titleView.removeCallbacks(dialog.titleTask);
        }
        dialog.clearTitles();
        if (dialog.pendingTask != null) {
            dialog.removeCallbacks(dialog.pendingTask);
        }
        dialog.clearOptions();
        if (dialog.timerProgress != null) {
            dialog.timerProgress.stop();
        }
        if (dialog.progressHideTask != null) {
            dialog.removeCallbacks(dialog.progressHideTask);
        }
        if (dialog.hintView != null) {
            dialog.hintView.setVisibility(View.GONE);
        }
        if (dialog.resultWindow != null) {
            dialog.resultWindow.removeCallbacks(dialog.resultWindow.hideTask);
            dialog.resultWindow.removeCallbacks(dialog.resultWindow.dismissTask);
            dialog.resultWindow.setVisibility(View.GONE);
        }

        dialog.selectedView.setSelected(false);
        dialog.titleText = "";
        dialog.setVisibility(View.GONE);

        if (container != null && currentView != null && currentView instanceof View) {
            container.removeView((View) currentView);
        }
        // Clearing the held question makes the next showQuestion take the fresh-display path
        // instead of comparing ids with a dismissed question.
        if (presenter != null) {
            ((QuestionDataHolder) presenter).question = null;
        }
        currentView = null;
        shown = false;
        submitted = false;
    }

    /**
     * Only failures are handled: the error code is logged and the window is left as it is.
     */
    public final QueryCallback queryCallback = new QueryCallback() {
        @Override
        public void onFailure(int errorCode) {
            TmeLog.error("QuestionManagerImpl", "queryQuestionTaskCallback failed, code:" + errorCode, null);
        }
    };

    /**
     * Creates the presenter if needed, installs the shared failure callback and cancels any query
     * task still running, so the holder starts with no task in flight.
     */
    public final void bindQueryCallback() {
        if (presenter == null) {
            presenter = new QuestionDataHolder();
        }
        QuestionDataHolder holder = (QuestionDataHolder) presenter;
        holder.queryCallback = queryCallback;
        if (holder.task != null) {
            holder.task.cancel();
        }
    }

    /**
     * bindListener reattaches this same instance each time it runs, and unbindPresenter removes
     * it.
     */
    public final QuestionListener listener = new QuestionListener() {};

    public final void bindListener() {
        if (presenter == null) {
            presenter = new QuestionDataHolder();
        }
        ((QuestionDataHolder) presenter).listener = listener;
    }

    /**
     * If a window is showing and the incoming question has the same id as the held one, the window
     * is refreshed. A changed option count, such as 4 held and 2 received, rebuilds it through
     * showWindow; otherwise titles and options are redrawn in place. Any other question is shown
     * only if its id differs from the last-shown id stored for the user. Each such display sends
     * an InstantGuessShow_aov report with the schedule id as entry id and the question id as page
     * name.
     */
    public final void showQuestion(QuestionBean question) {
        if (currentView != null) {
            QuestionBean current = ((QuestionDataHolder) presenter).question;
            if (current != null && question != null
                    && TextUtils.equals(current.questionId, question.questionId)) {
                QuestionBean latest = ((QuestionDataHolder) presenter).question;
                // A different option count needs a new window layout
                if (latest == null || latest.getOptionCount() != question.getOptionCount()) {
                    QuestionBean previous = ((QuestionDataHolder) presenter).question;
                    // The replacement keeps the held question's expire value; 1 is used only when
                    // no question is held.
                    question.expire = previous == null ? 1 : previous.expire;
                    showWindow(container, question);
                    return;
                }
                ((QuestionDataHolder) presenter).question = question;
                if (currentView != null) {
                    ((QuestionMultiLineWindow) currentView).setupTitles(question);
                    ((QuestionMultiLineWindow) currentView).setupOptionItemList(question);
                }
                return;
            }
        }
        // 检查是否已显示过同一题
        String questionId = question.questionId;
        String lastShownQuestionId = PrefsUtil.getString2(
                LogBuilder.newBuilder("question_vote").append(AppConfig.getInstance().userId).toString(), "");
        if (!TextUtils.equals(lastShownQuestionId, questionId)) {
            showWindow(container, question);

            String scheduleId = question.scheduleId;
            CommonReporter reporter = CommonReporter.getInstance();
            ReportKeyInfo keyInfo = new ReportKeyInfo(new ReportKeyInfo.Builder());
            ReportEventInfo.Builder eventBuilder = new ReportEventInfo.Builder();
            eventBuilder.entryId = scheduleId;
            eventBuilder.pageName = questionId;
            reporter.report("InstantGuessShow_aov",
                    keyInfo,
                    new ReportEventInfo(eventBuilder),
                    new EntryClickStats(new EntryClickStats.Builder()),
                    new ReportExtraInfo(new ReportExtraInfo.Builder()));
        } else {
            TmeLog.debug("QuestionManagerImpl", "already showed before");
        }
    }

    /**
     * Detaches and deactivates the presenter, then switches the result panel from the success view
     * to the finish view and shows its close button. The hide task is removed and the dismiss task
     * is posted with a 3000 ms delay. Nothing is done to the window when none is showing.
     */
    public final void showResult() {
        unbindPresenter();
        if (presenter != null) {
            ((QuestionDataHolder) presenter).setActive(false);
        }
        if (currentView != null) {
            QuestionMultiLineWindow dialog = (QuestionMultiLineWindow) currentView;
            if (dialog.loadingView != null) {
                dialog.loadingView.setVisibility(View.GONE);
            }
            if (dialog.timerProgress != null) {
                dialog.timerProgress.stop();
            }
            if (dialog.resultWindow != null) {
                View contentSuc = dialog.resultWindow.findViewById(R.id.container_result_suc);
                View contentFinish = dialog.resultWindow.findViewById(R.id.container_result_finish);
                contentSuc.setVisibility(View.GONE);
                contentFinish.setVisibility(View.VISIBLE);
                dialog.resultWindow.setVisibility(View.VISIBLE);
                dialog.resultWindow.closeButton.setVisibility(View.VISIBLE);
                dialog.resultWindow.closeButton.setOnClickListener(new ResultCloseClickListener(dialog.resultWindow));
                dialog.resultWindow.removeCallbacks(dialog.resultWindow.hideTask);
                dialog.resultWindow.postDelayed(dialog.resultWindow.dismissTask, 3000L);
                TextView title = (TextView) dialog.resultWindow.findViewById(R.id.tv_result_finish_title);
            }
        }
    }

    /**
     * Exactly two options select QuestionSingleLineWindow and any other count selects the
     * multi-line layout. Both get the same timer, titles, options, submit listener, compact flag
     * and option helper. The previous view is removed from the host before the new one is added,
     * so this method leaves at most one window attached. host must be non-null because addView is
     * called on it unconditionally.
     */
    public final void showWindow(FrameLayout host, QuestionBean question) {
        container = host;
        QuestionMultiLineWindow dialog;
        if (question.getOptionCount() == 2) {
            dialog = new QuestionSingleLineWindow(context);
            dialog.setupTimerProgress(question);
            dialog.setupTitles(question);
            ((QuestionSingleLineWindow) dialog).setupOptionItemList(question);
            dialog.submitButton.setOnClickListener(new SubmitClickListener(dialog));
            dialog.setCompact(compact);
            dialog.setOptionHelper(optionHelper);
        } else {
            dialog = new QuestionMultiLineWindow(context);
            dialog.setupTimerProgress(question);
            dialog.setupTitles(question);
            dialog.setupOptionItemList(question);
            dialog.submitButton.setOnClickListener(new SubmitClickListener(dialog));
            dialog.setCompact(compact);
            dialog.setOptionHelper(optionHelper);
        }
        if (host != null && currentView != null && currentView instanceof View) {
            host.removeView((View) currentView);
        }
        host.addView(dialog);
        currentView = dialog;

        ((QuestionDataHolder) presenter).question = question;

        ((QuestionDataHolder) presenter).setActive(true);

        bindQueryCallback();

        bindListener();

        // The timer starts only after the window is attached and the presenter is set up.
        if (dialog.timerProgress != null) {
            dialog.timerProgress.start();
        }
        dialog.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches the failure callback and listener and cancels any running query task;
     * bindQueryCallback and bindListener reverse this. The presenter itself is kept, so its held
     * question remains until dismiss clears it.
     */
    public final void unbindPresenter() {
        if (presenter != null) {
            QuestionDataHolder holder = (QuestionDataHolder) presenter;
            holder.queryCallback = null;
            if (holder.task != null) {
                holder.task.cancel();
            }
            ((QuestionDataHolder) presenter).listener = null;
        }
    }
}
