/*
 * Shows a bottom popup with a single-line chat input, and either sends its text as a chat message
 * or hands it back without sending. The constructor inflates the layout, applies the configured
 * length limit, and wires the keyboard send action and taps on the empty area. It also attaches a
 * keyboard resize listener after a delay. sendMessage trims the text and strips line breaks, then
 * sends it (subject to a frequency check) or posts it on the event bus, and finally dismisses the
 * popup. show places the popup, schedules the keyboard, and prefills the field with the caret
 * clamped to the length limit.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.protocol.tme.broadcastMsg.room_chatmsg;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.framework.view.base.ResizeLinearLayout;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.VideoTipsBean;
import com.tencent.tme.live.chatui.ShowKeyboardTask;
import com.tencent.tme.live.emoji.ClickThrottle;
import com.tencent.tme.live.emoji.ScreenUtil;

public class ChatEditWindow {
    public final View rootView;

    public PopupWindow popupWindow;

    /**
     * Static and shared by every instance. Each constructor overwrites it from AppConfig, and show
     * reads it to clamp the caret.
     */
    public static int maxLength = 60;

    public EditText editText;

    public Handler handler;

    public final Context context;

    public ChatEditWindow(final Context context) {
        this.context = context;
        maxLength = AppConfig.getConfig().editTextWordLimit;
        rootView = LayoutInflater.from(context).inflate(R.layout.tme_chat_edit_window, null);
        // The popup is created non-focusable and made focusable a few lines below, so the EditText
        // can receive the soft keyboard.
        this.popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        editText = rootView.findViewById(R.id.edit_text);
        editText.setHintTextColor(0xFF808CA7);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        View emptyView = rootView.findViewById(R.id.empty_view);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // With ADJUST_RESIZE the popup window is resized when the keyboard opens, which is the
        // change the ResizeLinearLayout listener reacts to.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty area passes false, so non-empty text is posted as
                // "noSendChatMsg" instead of being sent, and the popup closes either way.
                sendMessage(false);

            }
        });
        final ResizeLinearLayout container = rootView.findViewById(R.id.pop_chat_tainer);
        if (handler == null) {
            handler = new Handler();
        }
        // The resize listener is attached 500 ms after construction rather than immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.setOnResizeRelativeListener(new ChatInputPanel(ChatEditWindow.this).new KeyboardWatcher().new ResizeCallback());
            }
        }, 500);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage(true);
                }
                // Returning false leaves the default editor action handling in place after the
                // send.
                return false;
            }
        });
        editText.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


    }

    public void sendMessage(boolean isShowSend) {
        // Trims the text and then removes every CR and LF, so "  hi\nthere " becomes "hithere".
        CharSequence charSequence = editText.getText().toString().trim();
        if (charSequence != null) {
            charSequence = charSequence.toString().replaceAll("\r", "").replaceAll("\n", "");
        }
        if (!TextUtils.isEmpty(charSequence)) {
            if (isShowSend) {
                TmeLog.debug("ChatEditorView", "inputMSg:" + charSequence);
                // When ClickThrottle refuses, nothing is sent and the text is not cleared, but the
                // popup is still dismissed below.
                boolean canSend = ClickThrottle.checkSendFrequency(context);
                if (canSend) {
                    ChatMessageSender.sendChatMessage(context, (String) charSequence, room_chatmsg.MsgType.kMsgTypeNormaL.getValue(), 0, null);
                    editText.setText("");
                }
            } else {
                TmeLog.debug("ChatEditorView", "inputMSg_noSEND:" + charSequence);
                EventBus.getInstance().post("noSendChatMsg", charSequence);
            }
        } else {
            // Empty text only shows a warning tip when the user pressed send; an empty tap-off
            // just closes.
            if (isShowSend) {
                EventBus.getInstance().post("showTipOnVideoCenter", new VideoTipsBean(context, R.string.tme_chat_empty_warn));
            }
        }
        // Runs on every path, so each call to sendMessage ends with the popup closed.
        editText.clearFocus();
        popupWindow.dismiss();


    }

    /**
     * Returns early if the popup is missing or already showing.
     */
    public void show(View anchor, final String editTextHint) {


        if (popupWindow == null) {
            return;
        }
        if (popupWindow.isShowing())
            return;
        // When the activity is unavailable the popup is not shown, but the keyboard task and
        // prefill below still run.
        if (!ScreenUtil.isActivityUnavailable(context)) {
            try {
                popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, -500);
            } catch (Exception e) {
                // Failures from showAtLocation are logged, not rethrown, so show continues.
                TmeLog.error("ChatEditorView", e.getLocalizedMessage(), null);
            }
        }
        // The keyboard is requested 150 ms later, after the popup has had a chance to attach.
        rootView.postDelayed(new ShowKeyboardTask(this), 150);
        editText.requestFocus();
        if (!TextUtils.isEmpty(editTextHint)) {
            editText.setText(editTextHint);
            int position = editTextHint.length();
            // The LengthFilter also truncates setText to maxLength, so the caret is clamped to the
            // end of the kept text. Example: limit 60 with a hint of 60 or more characters puts the
            // caret at 60.
            if (editTextHint.length() >= maxLength) {
                position = maxLength;
            }
            editText.setSelection(position);
        }
    }
}
