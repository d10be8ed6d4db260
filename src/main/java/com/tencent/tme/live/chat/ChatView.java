/*
 * Hosts the in-room chat list plus a tap-to-type field, a new-message banner, a notice bar and the
 * hot emoji panel. addMessages posts incoming batches to the list's UI queue. While scrollLocked
 * is set, which happens whenever the user drags or stops away from the bottom, batches go into
 * pendingMessages and the banner appears. Tapping the banner, or returning to the bottom, flushes
 * the pending messages into chatMessages, refreshes the adapter and scrolls to the last row.
 * Tapping the field opens a ChatEditWindow prefilled with the field's text.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.tme.live.adapter.BaseListAdapter;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.framework.view.base.TMESwitchView;
import com.tencent.tme.live.model.ChatMsgBean;
import com.tencent.tme.live.report.EventReporter;
import com.tencent.tme.live.report.TmeReporter;
import com.tencent.tme.live.emoji.BoundedQueue;
import com.tencent.tme.live.emoji.ChatMsgBuilder;
import com.tencent.tme.live.emoji.ClickThrottle;

import java.util.LinkedList;

public class ChatView extends FrameLayout implements View.OnClickListener, AbsListView.OnScrollListener {

    public ListView listView;
    public BaseListAdapter<ChatMsgBean> adapter;

    /**
     * Constructed with capacity 200. Its queue is the adapter's backing list, so additions show up
     * after notifyDataSetChanged.
     */
    public final BoundedQueue<ChatMsgBean> chatMessages = new BoundedQueue<>(200);
    /**
     * Holds messages that arrive while scrolling is locked, constructed with capacity 60.
     */
    public final BoundedQueue<ChatMsgBean> pendingMessages = new BoundedQueue<>(60);

    /**
     * Set while the user is away from the bottom; it routes new messages to pendingMessages
     * instead of the visible list.
     */
    public boolean scrollLocked = false;

    public View newMessageLayout;

    public TextView editText;

    /**
     * Hides the notice bar only if it is currently visible.
     */
    public final Runnable hideNoticeTask = () -> {
        if (this.noticeLayout != null && this.noticeLayout.getVisibility() == View.VISIBLE) {
            this.noticeLayout.setVisibility(GONE);
        }
    };

    public View noticeLayout;
    public TextView noticeText;
    public HotEmojView emojView;
    public TMESwitchView hotWordSwitch;

    public View rootView;

    public View emojEntry;

    public ChatView(Context context) {
        super(context);
        initView();
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, then attached through addView below.
        rootView = inflater
                .inflate(R.layout.tme_chat_view, null);
        listView = rootView.findViewById(R.id.listView);
        editText = rootView.findViewById(R.id.edit_text);
        editText.setOnClickListener(this);

        newMessageLayout = rootView.findViewById(R.id.chat_scroll_new_layout);
        newMessageLayout.setOnClickListener(this);

        noticeLayout = rootView.findViewById(R.id.notice_layout);
        noticeText = rootView.findViewById(R.id.txt_chat_notice);
        noticeText.setMovementMethod(ScrollingMovementMethod.getInstance());
        TMEImageView hideNotice = rootView.findViewById(R.id.img_notice_close);
        hideNotice.setOnClickListener(this);
        TMEImageView emojEntry = rootView.findViewById(R.id.iv_emoj);
        this.emojEntry = rootView.findViewById(R.id.ll_emoj_entry);
        hotWordSwitch = rootView.findViewById(R.id.switch_hotword_arrow);
        // Made non-touchable; its checked state is driven by HotEmojCallbackImpl when the emoji
        // panel shows or hides.
        hotWordSwitch.setTouchable(false);
        this.emojEntry.setOnClickListener(this);

        emojView = rootView.findViewById(R.id.hot_emoj_layout);
        emojView.setFullScreen(false);
        emojView.setCallback(new HotEmojCallbackImpl(this));

        addView(rootView);

        // Seeds the list with one draft message before the adapter is built on the queue.
        chatMessages.add(ChatMsgBuilder.getInstance().buildDraftMsg());
        adapter = new ChatMessageAdapter(this, getContext(), chatMessages.queue, R.layout.tme_item_chat_view);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.invalidate();
    }


    @Override
    public void onClick(View v) {
        // Rapid repeat taps on any of these controls are dropped.
        if (ClickThrottle.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.edit_text) {
            // The field's current text becomes the popup's initial text; an empty field opens it
            // with an empty string.
            String editHint = editText.getText().toString().trim();
            final ChatEditWindow menuWindow = new ChatEditWindow(this.getContext());
            if (menuWindow.popupWindow.isShowing()) {
                return;
            }
            if (!TextUtils.isEmpty(editHint)) {
                menuWindow.show(editText, editHint);
            } else {
                menuWindow.show(editText, "");
            }

            // The local field is cleared 50 ms later, because the popup now holds the text.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        editText.setText("");
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }, 50L);
        } else if (id == R.id.chat_scroll_new_layout) {
            // Unlocks scrolling, hides the banner, merges pending messages and jumps to the last
            // row. With 5 messages, selection goes to index 4.
            scrollLocked = false;
            newMessageLayout.setVisibility(GONE);
            flushPendingMessages();
            int size;
            synchronized (chatMessages) {
                size = chatMessages.queue.size();
            }
            listView.setSelection(size - 1);
            TmeReporter.getInstance().report("CheckLatestChanInfo", new String[0]);
        } else if (id == R.id.ll_emoj_entry) {
            if (emojView != null) {
                if (emojView.getVisibility() == VISIBLE) {
                    emojView.hide();
                } else {
                    EventReporter.reportEmojiEntryClick(AppConfig.isLandscape);
                    emojView.show();
                }
            }
        } else if (id == R.id.img_notice_close) {
            noticeLayout.setVisibility(GONE);
        }
    }

    public void setEditText(String editText) {
        if (TextUtils.isEmpty(editText)) {
            this.editText.setText("");
            this.editText.setHint(R.string.tme_chat_edit_hint);
        } else {
            this.editText.setText(editText);
        }
    }

    /**
     * Only moves the list if pending messages exist, because flushPendingMessages does nothing
     * otherwise.
     */
    public final void scrollToBottom() {
        listView.post(this::flushPendingMessages);
    }

    /**
     * Appends pending messages in order, refreshes, smooth-scrolls to the last row and then
     * empties the pending queue.
     */
    private void flushPendingMessages() {
        int pendingCount;
        synchronized (pendingMessages) {
            pendingCount = pendingMessages.queue.size();
        }
        if (pendingCount > 0) {
            for (ChatMsgBean message : pendingMessages.queue) {
                chatMessages.add(message);
            }
            adapter.notifyDataSetChanged();
            int size;
            synchronized (chatMessages) {
                size = chatMessages.queue.size();
            }
            listView.smoothScrollToPosition(size - 1);
            pendingMessages.clear2();
        }
    }


    /**
     * Posting through listView moves the list change onto the UI thread, whatever thread the
     * caller is on.
     */
    public void addMessages(final LinkedList<ChatMsgBean> messages) {
        listView.post(() -> handleMessages(messages));
    }

    /**
     * When unlocked, the batch goes straight into the visible list and the list follows the newest
     * row. When locked, it waits in pendingMessages.
     */
    private void handleMessages(LinkedList<ChatMsgBean> messages) {
        if (!scrollLocked) {
            chatMessages.addAll(messages);
            adapter.notifyDataSetChanged();
            int size;
            synchronized (chatMessages) {
                size = chatMessages.queue.size();
            }
            listView.smoothScrollToPosition(size - 1);
        } else {
            pendingMessages.addAll(messages);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is SCROLL_STATE_IDLE. The list counts as at the bottom when lastVisible + 1
        // reaches the size. With 50 messages and last visible index 49, sc is 50, which is not
        // below 50, so it is at the bottom.
        if (scrollState == 0) {
            int sc = 1 + listView.getLastVisiblePosition();
            int size;
            synchronized (chatMessages) {
                size = chatMessages.queue.size();
            }
            if (sc < size) {
                scrollLocked = true;
                newMessageLayout.setVisibility(VISIBLE);
            } else {
                try {
                    scrollToBottom();
                    scrollLocked = false;
                    newMessageLayout.setVisibility(GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (scrollState == 1) {
            // State 1 is SCROLL_STATE_TOUCH_SCROLL. Locking as soon as a drag starts sends
            // messages that arrive mid-drag to pendingMessages.
            scrollLocked = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
