/*
 * An image button that shows its active image while pressed and returns to the default image on
 * release. When given a long-click listener, it also shows a popup above itself describing a
 * treasure box. The long-press callback sets longPressing and stores the popup on the reward
 * dialog. The up/cancel branch of the touch handler closes that popup and clears the flag, so both
 * handlers depend on the same dialog.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.model.TreasureBoxBean;
import com.tencent.tme.live.dialog.TipPopupWindow;
import com.tencent.tme.live.report.TmeReporter;
import com.tencent.tme.live.reward.BoxLongClickListener;
import com.tencent.tme.live.reward.RewardDialog;
import com.tencent.tme.live.util2.DensityUtils;

public class TMEImageView extends TMEBaseImageView {


    /**
     * True from the moment a long press shows the tip until the next up or cancel event.
     */
    public boolean longPressing = false;
    public OnTMELongClickListener longClickListener;

    public interface OnTMELongClickListener {

    }

    /**
     * Returning false lets the base class pass the event on to ImageView.onTouchEvent, which is
     * where the long-click callback set below gets triggered.
     */
    @Override
    public boolean handleTouch(View view, MotionEvent ev) {
        onTouchByEvent(ev);
        return false;
    }

    /**
     * Down shows the active image; up or cancel shows the default image again. Either swap is
     * skipped when the matching URI is empty.
     */
    private void onTouchByEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!TextUtils.isEmpty(activeUri))
                loadImage(activeUri);

        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!TextUtils.isEmpty(defaultUri))
                loadImage(defaultUri);
            //长按松手时取消tip弹出框
            if (longClickListener != null && longPressing) {
                longPressing = false;
                // The listener must be a BoxLongClickListener for this cast to succeed.
                TipPopupWindow tipWindow = ((BoxLongClickListener) longClickListener).adapter.rewardDialog.tipWindow;
                if (tipWindow != null) {
                    tipWindow.dismiss();
                }
            }
        }
    }


    public TMEImageView(Context context) {
        super(context);
    }

    public TMEImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMEImageView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any previous long-click listener on the view and turns off haptic feedback for long
     * presses. The object passed in must be a BoxLongClickListener, because the callback reads its
     * adapter's rewardDialog and its box.
     */
    public void setOnTMELongClickListener(OnTMELongClickListener listener) {
        this.longClickListener = listener;
        longPressing = false;
        setHapticFeedbackEnabled(false);
        setOnLongClickListener(new View.OnLongClickListener() {
            // Returns false without doing anything if the listener has been cleared, so the long
            // press is not consumed.
            @Override
            public boolean onLongClick(View view) {
                TMEImageView imageView = TMEImageView.this;
                if (imageView.longClickListener != null) {
                    imageView.longPressing = true;
                    BoxLongClickListener boxListener = (BoxLongClickListener) TMEImageView.this.longClickListener;
                    RewardDialog dialog = boxListener.adapter.rewardDialog;
                    TreasureBoxBean.TreasureBox box = boxListener.box;
                    // 长按时在图标上方弹出宝箱说明
                    View tipView = LayoutInflater.from(view.getContext()).inflate(R.layout.tme_reward_tip_layout, null);
                    TextView nameView = tipView.findViewById(R.id.text_tip_name);
                    TextView contentView = tipView.findViewById(R.id.text_tip_content);
                    nameView.setText(box.giftName);
                    String content = box.giftTip;
                    // Tips longer than 50 characters are cut to 47 characters plus "...", giving
                    // exactly 50; for example, a 60-character tip shows its first 47 characters
                    // and then the dots. A null tip is set as is.
                    contentView.setText(content != null && content.length() > 50 ? content.substring(0, 47) + "..." : content);
                    // Adding 0.5 before the int cast rounds to the nearest pixel, so 119.6 becomes
                    // 120.1 and then 120.
                    float tipWidth = dialog.getContext().getResources().getDimension(R.dimen.tme_box_tips_w) + 0.5F;
                    float tipHeight = dialog.getContext().getResources().getDimension(R.dimen.tme_box_tips_h) + 0.5F;
                    int popupWidth = (int) tipWidth;
                    int popupHeight = (int) tipHeight;
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    int viewWidth = view.getWidth();
                    // Centers the popup over the icon: an icon at x 300 with width 80 and a popup
                    // of width 200 gives left = 300 - 60 = 240.
                    int left = location[0] - (popupWidth - viewWidth) / 2;
                    // Places the popup's bottom edge 8dp above the icon's top edge.
                    int top = location[1] - popupHeight - DensityUtils.dp2px(dialog.getContext(), 8.0F);
                    dialog.tipWindow = new TipPopupWindow(tipView, popupWidth, popupHeight, false);
                    dialog.tipWindow.setFocusable(false);
                    dialog.tipWindow.setBackgroundDrawable(new ColorDrawable(0));
                    // Gravity 0 means left and top are window coordinates, which matches the
                    // values from getLocationInWindow.
                    dialog.tipWindow.showAtLocation(dialog.rootView, 0, left, top);
                    // Reports each tip that is shown, with the box id.
                    TmeReporter.getInstance().report("BoxDetailClick", new String[]{boxListener.box.id});
                    return true;
                }
                return false;
            }
        });
    }

}
