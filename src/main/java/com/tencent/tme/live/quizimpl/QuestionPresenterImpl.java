/*
 * Subscribes to pushed questions on construction and keeps at most one quiz window in the
 * container, along with the question it shows. showQuestion decides whether to update the open
 * window, skip a question already shown, or replace the window. The window reports back through
 * QuestionOptionHelper, where a pick is posted to the server and the close, success and finish
 * paths all end in dismiss. release must be called to unsubscribe and remove the window.
 */
package com.tencent.tme.live.quizimpl;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tme.biz.question.ui.QuestionMultiLineWindow;
import com.tencent.tme.biz.question.ui.QuestionSingleLineWindow;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.event.EventListener;
import com.tencent.tme.live.http.HttpProxy;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.QuestionBean;
import com.tencent.tme.live.model.QuestionOption;
import com.tencent.tme.live.notify.NotificationCenter;
import com.tencent.tme.live.question.QuestionOptionHelper;
import com.tencent.tme.live.question.QuestionWindow;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.report.EventReporter;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the instant-guess quiz of the room's operation layer: a pushed question ("questionMsg")
 * opens its window once, a picked option goes to the server, and the window goes when its result
 * has shown or the user closes it.
 */
public class QuestionPresenterImpl implements QuestionOptionHelper {

    public final FrameLayout container;
    public QuestionWindow questionWindow;
    /**
     * Set together with questionWindow, so it is non-null whenever a window is open.
     */
    public QuestionBean question;
    /**
     * Read only when a window opens; an open window keeps the zoom it was given.
     */
    public boolean fullScreen = false;

    // held here: NotificationCenter keeps its subscribers only weakly
    public final EventListener<Object> questionListener = new EventListener<Object>() {
        @Override
        public void onEvent(String name, Object data) {
            if (data instanceof QuestionBean) {
                showQuestion((QuestionBean) data);
            }
        }
    };

    /**
     * Subscribes at once, so release must be paired with each instance.
     */
    public QuestionPresenterImpl(FrameLayout container) {
        this.container = container;
        NotificationCenter.subscribe("questionMsg", questionListener);
    }

    public void release() {
        NotificationCenter.unsubscribe("questionMsg", questionListener);
        dismiss();
    }

    /**
     * The window of the same question is updated in place; a question shown before (the last id
     * is kept per user) is not shown again.
     */
    public void showQuestion(QuestionBean newQuestion) {
        if (newQuestion == null || !newQuestion.isValid()) {
            return;
        }
        // Same question with the same option count: the layout still fits, so only the content
        // changes.
        if (questionWindow != null && TextUtils.equals(question.questionId, newQuestion.questionId)
                && question.getOptionCount() == newQuestion.getOptionCount()) {
            question = newQuestion;
            questionWindow.update(newQuestion);
            return;
        }
        // Same id with a different option count means the open window must be rebuilt in the other
        // layout, so the already-shown check is skipped for it.
        boolean sameOpen = questionWindow != null && TextUtils.equals(question.questionId, newQuestion.questionId);
        // Otherwise a question whose id equals the last stored id is not reopened, e.g. after the
        // user has closed it.
        if (!sameOpen && TextUtils.equals(PrefsUtil.getString2(ConfigKeys.getKey("question_vote"), ""), newQuestion.questionId)) {
            TmeLog.debug("QuestionPresenterImpl", "already showed before");
            return;
        }
        dismiss();
        // Two options use the single-line window and any other count the multi-line one; the
        // single-line type is a subclass, so one variable holds both.
        QuestionMultiLineWindow window = newQuestion.getOptionCount() == 2
                ? new QuestionSingleLineWindow(container.getContext())
                : new QuestionMultiLineWindow(container.getContext());
        window.setOptionHelper(this);
        window.bind(newQuestion);
        container.addView(window);
        questionWindow = window;
        question = newQuestion;
        window.show();
        // Applied after show, using the page's current full-screen flag.
        window.setZoomIn(fullScreen);
        // The id is stored only once the window is on screen, so a later push of the same id is
        // skipped.
        PrefsUtil.putString2(ConfigKeys.getKey("question_vote"), newQuestion.questionId);

        // The show report carries scheduleId as entryId and questionId as pageName.
        ReportEventInfo.Builder eventBuilder = new ReportEventInfo.Builder();
        eventBuilder.entryId = newQuestion.scheduleId;
        eventBuilder.pageName = newQuestion.questionId;
        CommonReporter.getInstance().report("InstantGuessShow_aov",
                new ReportKeyInfo(new ReportKeyInfo.Builder()),
                new ReportEventInfo(eventBuilder),
                new EntryClickStats(new EntryClickStats.Builder()),
                new ReportExtraInfo(new ReportExtraInfo.Builder()));
    }

    public void dismiss() {
        // Does nothing when no window is open, so it can run after release or after a result
        // panel.
        if (questionWindow != null) {
            questionWindow.dismiss();
            container.removeView((View) questionWindow);
            questionWindow = null;
        }
    }

    /**
     * Sends the pick; result 0 shows the success panel, any other answer the server's message.
     */
    @Override
    public void onOptionSelected(final QuestionOption option) {
        // Captured so that a reply arriving after the window was dismissed or replaced is ignored
        // in the callback.
        final QuestionWindow window = questionWindow;
        if (window == null || option == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("schedule_id", option.scheduleId);
            body.put("question_id", option.questionId);
            body.put("option_id", option.optionId);
        } catch (JSONException e) {
            TmeLog.logException(e);
        }
        // The bet is reported before the request, with 2 for landscape and 1 otherwise.
        EventReporter.reportInstantGuessBet(option.questionId, String.valueOf(option.optionId),
                question.getType(), AppConfig.isLandscape ? 2 : 1, "bet");
        HttpProxy.requestJson("submitQuestionOption", body, (code, msg, response) -> {
            if (window != questionWindow) {
                return;
            }
            // Success needs HTTP 200 and result 0; a missing result reads as -1 and counts as a
            // failure.
            if (code == 200 && response != null && response.optInt("result", -1) == 0) {
                option.selected = true;
                window.showSuccess(question.getType());
            } else {
                // An empty or absent msg falls back to the generic failure string.
                String text = response == null ? "" : response.optString("msg");
                window.showException(TextUtils.isEmpty(text)
                        ? container.getContext().getString(R.string.tme_receive_failed) : text);
            }
        });
    }

    @Override
    public void onCloseClick() {
        dismiss();
    }

    @Override
    public void onTimerFinish(QuestionBean finished) {
        // Shows the finish panel; onFinishResultHidden then dismisses the window.
        if (questionWindow != null) {
            questionWindow.showFinish();
        }
    }

    @Override
    public void onTimerTick(int remaining) {
    }

    /**
     * The presenter keeps the window open when the exception toast hides.
     */
    @Override
    public void onExceptionToastHidden() {
    }

    @Override
    public void onSuccessResultHidden() {
        dismiss();
    }

    @Override
    public void onFinishResultHidden() {
        dismiss();
    }
}
