/*
 * A LinearLayout that, when its height grows, tells the chat input panel reached through its
 * listener that the keyboard is hidden.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.tme.live.chat.ChatInputPanel;

public class ResizeLinearLayout extends LinearLayout {

    public OnResizeRelativeListener listener;

    public ResizeLinearLayout(Context context, AttributeSet attrs){
        super(context,  attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only a growth in height counts, and oldh 0 rules out the first layout pass. The listener
     * must be a ChatInputPanel.KeyboardWatcher.ResizeCallback, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(listener != null && h > oldh && oldh != 0){
            //软键盘隐藏
            ((ChatInputPanel.KeyboardWatcher.ResizeCallback) listener).watcher.panel.setKeyboardVisible(false);
        }
    }

    public void setOnResizeRelativeListener(OnResizeRelativeListener listener){
        this.listener = listener;
    }

    public interface OnResizeRelativeListener{
    }

}
