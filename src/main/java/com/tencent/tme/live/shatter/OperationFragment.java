/*
 * A page module that keeps its content view and, in init, wraps that view in a question presenter;
 * onDestroy releases the presenter. init must run after attachView, and the content view must be a
 * FrameLayout or the cast fails.
 */
package com.tencent.tme.live.shatter;

import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.quizimpl.QuestionPresenterImpl;
import com.tencent.tme.live.ui.PageModule;

/**
 * The live screen's operation layer over the room, which holds the operation entries.
 */
public class OperationFragment extends PageModule {
    public View contentLayout;
    public QuestionPresenterImpl questionPresenter;

    @Override
    public void attachView(View contentView) {
        contentLayout = contentView;
    }

    @Override
    public void init() {
        questionPresenter = new QuestionPresenterImpl((FrameLayout) contentLayout);
    }

    @Override
    public void onDestroy() {
        // The check covers a destroy that comes without an init.
        if (questionPresenter != null) {
            questionPresenter.release();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.tme_operation_layout;
    }
}
