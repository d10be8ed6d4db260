/*
 * Overlay that shows either a success panel or a finish panel and hides itself after 3 seconds.
 * showSuccess and showFinish each cancel both hide timers before posting their own, so at most one
 * is pending. The matching task, or the finish panel's close button, hides the overlay and reports
 * to the QuestionOptionHelper, while hide cancels both timers and hides without any callback.
 */
package com.tencent.tme.biz.question.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.question.QuestionOptionHelper;

public class QuestionResultWindow extends FrameLayout {
    private View closeButton;

    private QuestionOptionHelper optionHelper;

    public QuestionResultWindow(Context context) {
        super(context);

        initView();
    }

    public QuestionResultWindow(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public QuestionResultWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.tme_question_result, this);

        closeButton = findViewById(R.id.iv_close);
    }

    /**
     * Hides the overlay after a success display and reports onSuccessResultHidden if a helper is
     * set at that moment.
     */
    private final Runnable hideSuccessTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            if (optionHelper != null) {
                optionHelper.onSuccessResultHidden();
            }
        }
    };

    public void hide() {
        removeCallbacks(hideSuccessTask);
        removeCallbacks(hideFinishTask);
        setVisibility(GONE);
    }

    public void showSuccess(int type) {
        View sucContainer = findViewById(R.id.container_result_suc);
        View finishContainer = findViewById(R.id.container_result_finish);
        sucContainer.setVisibility(VISIBLE);
        finishContainer.setVisibility(View.GONE);
        setVisibility(VISIBLE);

        // The success panel offers no close button, so it goes away only through its timer or
        // hide.
        closeButton.setVisibility(GONE);
        // The success timer is restarted here; a finish timer already pending is cancelled.
        removeCallbacks(hideSuccessTask);
        removeCallbacks(hideFinishTask);
        postDelayed(hideSuccessTask, 3000);

        TextView desc = (TextView)findViewById(R.id.tv_result_suc_subtitle);
        // Only type 1 changes the description; other types keep whatever text the view already
        // holds, including one set by an earlier type 1 call.
        if (type == 1) {
            desc.setText(R.string.tme_question_result_free);
        }
    }

    private final Runnable hideFinishTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            if (optionHelper != null) {
                optionHelper.onFinishResultHidden();
            }
        }
    };

    public void showFinish() {
        View sucContainer = findViewById(R.id.container_result_suc);
        View finishContainer = findViewById(R.id.container_result_finish);
        sucContainer.setVisibility(GONE);
        finishContainer.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        // Closing by hand cancels the pending timer first, so onFinishResultHidden is reported
        // once rather than again when the timer would fire.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCallbacks(hideFinishTask);
                setVisibility(GONE);
                if (optionHelper != null) {
                    optionHelper.onFinishResultHidden();
                }
            }
        });

        removeCallbacks(hideSuccessTask);
        removeCallbacks(hideFinishTask);
        postDelayed(hideFinishTask, 3000);

        TextView desc = (TextView)findViewById(R.id.tv_result_finish_title);
    }

    public void setOptionHelper(QuestionOptionHelper helper) {
        optionHelper = helper;
    }
}
