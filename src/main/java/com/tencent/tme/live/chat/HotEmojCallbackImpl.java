/*
 * Keeps ChatView's hot-word switch in sync with the emoji panel: showing checks it and posts
 * entry_list_show_state_changed false, hiding unchecks it and posts true.
 */
package com.tencent.tme.live.chat;

import com.tencent.tme.live.event.EventBus;

public class HotEmojCallbackImpl implements HotEmojView.HotEmojCallback {
    public final ChatView chatView;

    public HotEmojCallbackImpl(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public void onShow() {
        if (chatView.hotWordSwitch != null) {
            chatView.hotWordSwitch.setCheck(true);
        }
        EventBus.getInstance().post("entry_list_show_state_changed", false);
    }

    @Override
    public void onHide() {
        if (chatView.hotWordSwitch != null) {
            chatView.hotWordSwitch.setCheck(false);
        }
        EventBus.getInstance().post("entry_list_show_state_changed", true);
    }
}
