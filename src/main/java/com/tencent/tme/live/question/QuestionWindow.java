/*
 * Driven by QuestionPresenterImpl: setOptionHelper and bind come before show, update handles the
 * same question, a result panel follows, and dismiss ends the window.
 */
package com.tencent.tme.live.question;

import com.tencent.tme.live.model.QuestionBean;

/**
 * A quiz window in the room's operation layer.
 */
public interface QuestionWindow {
    void bind(QuestionBean question);

    void update(QuestionBean question);

    void show();

    void showSuccess(int type);

    void showFinish();

    void showException(String toast);

    void dismiss();

    void setOptionHelper(QuestionOptionHelper helper);

    void setZoomIn(boolean zoomIn);
}
