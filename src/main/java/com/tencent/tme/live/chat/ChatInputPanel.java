package com.tencent.tme.live.chat;

import com.tencent.tme.live.framework.view.base.ResizeLinearLayout;

/**
 * Watches the chat edit window's keyboard: when its container grows back, the keyboard closed,
 * and the window hands its text back and closes.
 */
public class ChatInputPanel {
    public final ChatEditWindow window;

    public ChatInputPanel(ChatEditWindow window) {
        this.window = window;
    }

    public void setKeyboardVisible(boolean visible) {
        if (!visible && window.popupWindow.isShowing()) {
            window.sendMessage(false);
        }
    }

    public class KeyboardWatcher {
        public final ChatInputPanel panel = ChatInputPanel.this;

        public class ResizeCallback implements ResizeLinearLayout.OnResizeRelativeListener {
            public final KeyboardWatcher watcher = KeyboardWatcher.this;
        }
    }
}
