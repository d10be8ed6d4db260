/*
 * Runnable that asks the input method service to show the soft keyboard for the chat edit window's
 * text field. It does nothing when the window's activity is unavailable, and any exception thrown
 * while getting the service or showing the keyboard is logged under the ChatEditorView tag instead
 * of propagating.
 */
package com.tencent.tme.live.chatui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.tme.live.chat.ChatEditWindow;
import com.tencent.tme.live.emoji.ScreenUtil;
import com.tencent.tme.live.logging.TmeLog;

public class ShowKeyboardTask implements Runnable {
    public final ChatEditWindow editor;

    @Override  // java.lang.Runnable
    public void run() {
        if (ScreenUtil.isActivityUnavailable(this.editor.context)) {
            return;
        }
        try {
            Context context = this.editor.context;
            EditText editText = this.editor.editText;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } catch (Exception e) {
            TmeLog.error("ChatEditorView", e.getLocalizedMessage(), null);
        }
    }

    public ShowKeyboardTask(ChatEditWindow chatEditWindow) {
        this.editor = chatEditWindow;
    }
}
