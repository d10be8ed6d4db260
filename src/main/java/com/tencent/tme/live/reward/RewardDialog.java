/*
 * Shows the treasure box dialog for a TreasureBoxBean and handles claiming boxes. The constructor
 * inflates the layout and loads the title background from rewardInfo.title, falling back to a
 * gradient text title; it then builds the box rows through BoxAdapter. Taps on a row reach
 * handleReceiveEvent, which calls TreasureBoxApi.receiveBox and posts the answer to
 * onReceiveResult on the UI thread. That step marks the box received, refreshes the rows and shows
 * a short toast; it hides the owning RewardEnterView once rewardInfo.allReceived() reports true.
 * The per-box networking flag links the two steps and blocks duplicate requests.
 */
package com.tencent.tme.live.reward;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.live.adapter.BaseListAdapter;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.dialog.BaseDialog;
import com.tencent.tme.live.dialog.TipPopupWindow;
import com.tencent.tme.live.emoji.ClickThrottle;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.imageloader.FailReason;
import com.tencent.tme.live.imageloader2.SimpleImageLoadListener;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.TreasureBoxBean;
import com.tencent.tme.live.util2.DensityUtils;
import com.tencent.tme.live.util2.NetworkUtils;

/**
 * 宝箱领取对话框
 */
public class RewardDialog extends BaseDialog {

    public final TreasureBoxBean rewardInfo;
    public final RewardProgress progressView;
    public LinearLayout boxLayout;
    public RewardEnterView enterView;
    public View titleBar;
    public final TextView toastView;
    public BaseListAdapter<TreasureBoxBean.TreasureBox> boxAdapter;
    public static final int STATE_NONE = 0;
    public TipPopupWindow tipWindow;
    /**
     * Hides the toast. showToast cancels any earlier schedule before posting this task, so only
     * the latest toast's timer ends the toast.
     */
    public final Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            if (toastView != null) {
                toastView.setVisibility(View.GONE);
            }
        }
    };

    public final void handleReceiveEvent(TreasureBoxBean.TreasureBox box) {
        TmeLog.debug("RewardDialog", "handleReceiveEvent box=" + box);
        // Taps are dropped when ClickThrottle reports a double click or a request for this box is
        // still pending. Only boxes in state 2 start a request; taps on other boxes are ignored.
        if (ClickThrottle.isDoubleClick()) return;
        if (box.networking) return;
        if (box.recvState == 2) {
            // When getNetworkType returns 3, only the tme_unnetwork_receive message is shown and
            // no request is made, so networking stays false.
            if (NetworkUtils.getNetworkType(context) == 3) {
                showToast(context.getResources().getString(R.string.tme_unnetwork_receive));
                return;
            }
            // Set before sending, so further taps on this box return early until onReceiveResult
            // clears the flag.
            box.networking = true;
            TreasureBoxApi.receiveBox(box.id, (result, id) -> {
                // post queues the result on boxLayout's UI thread, so box state and views change
                // there whichever thread delivers the network callback.
                boxLayout.post(() -> {
                    onReceiveResult(box, result, id);
                });
            });
        }
    }

    /**
     * 收到领取回调
     *
     * @param box     宝箱实体
     * @param result  结果码，0表示成功
     * @param id      宝箱数据ID
     */
    private void onReceiveResult(TreasureBoxBean.TreasureBox box, Integer result, Object id) {
        // Clears the pending flag first, so the box can be tapped again after a failure.
        box.networking = false;
        showToast(getContext().getResources().getString(
                result == 0 ? R.string.tme_receive_success : R.string.tme_receive_failed));
        if (result == 0) {
            // When the server omits the box id, the tapped box's own id is used to find the entry
            // to mark received; only the first match is changed.
            final String boxID = id == null ? box.id : (String) id;
            for (TreasureBoxBean.TreasureBox item : rewardInfo.boxes) {
                if (item.id.equals(boxID)) {
                    item.recvState = 1;
                    break;
                }
            }
            // Redraws the rows so the adapter reads the updated recvState.
            boxAdapter.refresh();
        }
        // Checked after every result, success or failure.
        if (rewardInfo.allReceived()) {
            enterView.dismiss();
        }
    }

    public RewardDialog(RewardEnterView enterView, TreasureBoxBean rewardInfo) {
        super(enterView.getContext(), R.style.RewardDialog);
        // The layout must be set before the findViewById calls below; titleBar is assigned before
        // applyTitleGradient because that method reads its visibility.
        setContentLayout(R.layout.tme_reward_dialog, null);
        this.enterView = enterView;
        this.rewardInfo = rewardInfo;
        titleBar = findViewById(R.id.title_bar);
        // With no background image to load, the text title is shown with the gradient at once;
        // otherwise the text title appears only if the image loads with no bitmap or fails to
        // load.
        if (rewardInfo == null || TextUtils.isEmpty(rewardInfo.title)) {
            applyTitleGradient();
        }
        findViewById(R.id.img_closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardDialog.this.dismiss();
            }
        });
        FrameLayout bgLayout = findViewById(R.id.dialog_bg);
        // Loads the display_bg value as the dialog background, with 640 by 360 dp converted to
        // pixels as the target size.
        ImageLoaderUtil.loadImageAsBackground(rewardInfo.title,
                DensityUtils.dpToPx(getContext(), 640),
                DensityUtils.dpToPx(getContext(), 360),
                bgLayout,
                new SimpleImageLoadListener() {
                    @Override
                    public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            applyTitleGradient();
                        }
                    }

                    @Override
                    public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                        applyTitleGradient();
                    }
                });
        initBoxList();
        FrameLayout progressBg = findViewById(R.id.progress_bg);
        ImageLoaderUtil.setBackgroundResource(R.string.reward_bg_reward_progress, progressBg);
        progressView = findViewById(R.id.progress);
        toastView = findViewById(R.id.text_toast);
        ImageLoaderUtil.setBackgroundResource(R.string.reward_bg_reward_receiver_success, toastView);
    }

    public final void initBoxList() {
        boxLayout = findViewById(R.id.box_layout);
        boxAdapter = new BoxAdapter(this, rewardInfo.boxes, boxLayout);
    }

    /**
     * 作为渐变字色
     */
    public final void applyTitleGradient() {
        // The visibility check makes repeated calls harmless: the constructor and the load
        // callbacks may each call this method, but the shader is applied once.
        if (titleBar.getVisibility() == View.VISIBLE) return;
        titleBar.setVisibility(View.VISIBLE);
        TextView name = findViewById(R.id.txt_title);
        float size = name.getPaint().getTextSize();
        // A vertical gradient from y 0 to the text size in pixels; CLAMP keeps the end colour for
        // any glyph pixels below that height.
        Shader shader = new LinearGradient(0, 0, 0, size,
                Color.parseColor("#FFFEFD"),//start color
                Color.parseColor("#FFD29E")//end color
                , Shader.TileMode.CLAMP);
        name.getPaint().setShader(shader);
        name.invalidate();
    }

    public final void showToast(String string) {
        toastView.setText(string);
        toastView.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the 2000 ms timer: toasts at 0 and 1500 ms
        // leave the second toast visible until 3500 ms.
        toastView.removeCallbacks(hideToastTask);
        toastView.postDelayed(hideToastTask, 2000);
    }
}
