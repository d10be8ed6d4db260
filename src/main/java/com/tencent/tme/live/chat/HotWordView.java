/*
 * Shows a list of hot words over a gradient background. Tapping the panel hides it and calls
 * onDismiss. setFullScreen controls whether that tap is possible, moves the list to the right edge
 * in full screen or the left edge otherwise, and picks the full-screen or half-screen gradient
 * colors.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.view.base.LinearGradientView;
import com.tencent.tme.live.model.HotWord;

import java.util.ArrayList;
import java.util.List;

public class HotWordView extends FrameLayout {

    public HotWordCallback callback;
    public final List<HotWord> words = new ArrayList<>();
    public LinearGradientView bgView;

    public ListView wordList;
    public boolean fullScreen = false;

    public Context context;

    public HotWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        // This listener only fires while the view is clickable, which setFullScreen controls.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View containerView = inflater.inflate(R.layout.tme_chat_hotword_list, this);
        bgView = containerView.findViewById(R.id.container_bg);
        wordList = containerView.findViewById(R.id.list_word);
        HotWordAdapter adapter = new HotWordAdapter(this, getContext(), words, R.layout.tme_item_hotword_view);
        wordList.setAdapter(adapter);
    }

    public void setCallback(HotWordCallback callback) {
        this.callback = callback;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.fullScreen = isFullScreen;
        this.setClickable(fullScreen);
        // The cast relies on wordList's layout params being FrameLayout.LayoutParams; the gravity
        // change is made on that object in place.
        LayoutParams params = (LayoutParams) wordList.getLayoutParams();
        if (fullScreen) {
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            // Full screen uses the tme_setting start and end colors.
            bgView.setGradient(context.getResources().getColor(R.color.tme_setting_start_color), context.getResources().getColor(R.color.tme_setting_end_color),
                    0.3f, 0.0f, 0.7f, 0.0f);
        } else {
            // Half screen uses the tme_setting_half colors.
            bgView.setGradient(context.getResources().getColor(R.color.tme_setting_half_start_color), context.getResources().getColor(R.color.tme_setting_half_end_color),
                    0.0f, 0.0f, 0.0f, 1.0f);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }
    }

    public interface HotWordCallback {
        void onDismiss();
    }
}
