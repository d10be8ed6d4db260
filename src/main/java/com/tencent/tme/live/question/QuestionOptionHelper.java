package com.tencent.tme.live.question;

import com.tencent.tme.live.model.QuestionBean;
import com.tencent.tme.live.model.QuestionOption;

/**
 * What a quiz window reports: the user's choice, the close button, the countdown and the panels
 * that hid themselves.
 */
public interface QuestionOptionHelper {
    void onCloseClick();

    void onTimerFinish(QuestionBean question);

    void onTimerTick(int remaining);

    void onOptionSelected(QuestionOption option);

    void onExceptionToastHidden();

    void onSuccessResultHidden();

    void onFinishResultHidden();
}
