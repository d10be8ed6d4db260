/*
 * A frame view that inflates the question result layout into itself and keeps a handle on its
 * close control. Its two runnables hide the view and then, only when an option helper has been
 * set, dismiss the question manager reached through that helper. Call setOptionHelper before
 * either task runs, or the task only hides the window.
 */
package com.tencent.tme.live.question.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.option.OptionHelper;
import com.tencent.tme.live.question.QuestionManager;
import com.tencent.tme.live.question.QuestionManager.QuestionPresenterOptionHelper;

public class QuestionResultWindow extends FrameLayout {
    public OptionHelper optionHelper;
    public View closeButton;

    public QuestionResultWindow(Context context) {
        super(context);
        initView();
    }

    public QuestionResultWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public QuestionResultWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Every constructor calls this. Inflating with this view as parent attaches the layout's views
     * directly under this frame, so the close view lookup that follows can find them.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.tme_question_result, this);
        closeButton = this.findViewById(R.id.iv_close);
    }

    public void setOptionHelper(OptionHelper optionHelper) {
        this.optionHelper = optionHelper;
    }


    /**
     * Hides the window first. Then, only if a helper is set, it casts the helper to the question
     * presenter's helper and dismisses its manager. A helper of any other type makes the cast
     * throw ClassCastException.
     */
    public final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            QuestionResultWindow.this.setVisibility(View.GONE);
            OptionHelper helper = QuestionResultWindow.this.optionHelper;
            if(helper != null) {
                QuestionManager manager = ((QuestionPresenterOptionHelper)helper).manager;
                manager.dismiss();
            }
        }
    };

    /**
     * Does the same steps as hideTask. With a null helper the window stays hidden and nothing is
     * dismissed.
     */
    public final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            QuestionResultWindow.this.setVisibility(View.GONE);
            OptionHelper helper = QuestionResultWindow.this.optionHelper;
            if(helper != null) {
                QuestionManager manager = ((QuestionPresenterOptionHelper)helper).manager;
                manager.dismiss();
            }
        }
    };

}
