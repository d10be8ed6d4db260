/*
 * Binds each treasure box of a TreasureBoxBean to a row view inside the dialog's box layout, with
 * BaseListAdapter supplying the list and the container. getView inflates a row when none is passed
 * in and wires the icon's click and long-click listeners. It then fills in the icon, the formatted
 * wait time, the status text, the colours, the background and the cover according to recvState.
 * Taps travel through BoxClickListener to RewardDialog.handleReceiveEvent, which updates the box
 * state and calls refresh so the rows are drawn again.
 */
package com.tencent.tme.live.reward;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.live.adapter.BaseListAdapter;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.view.base.TMEBaseImageView;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.model.TreasureBoxBean;

import java.text.DecimalFormat;
import java.util.List;

public class BoxAdapter extends BaseListAdapter<TreasureBoxBean.TreasureBox> {


    /**
     * The dialog is kept so rows can inflate with its context and route clicks back to it.
     */
    public BoxAdapter(RewardDialog rewardDialog, List<TreasureBoxBean.TreasureBox> boxes, LinearLayout container) {
        super(boxes, container);
        this.rewardDialog = rewardDialog;
    }
    public final RewardDialog rewardDialog;

    @Override
    public View getView(View view, int position, Object treasureBox) {
        final TreasureBoxBean.TreasureBox box = (TreasureBoxBean.TreasureBox) treasureBox;
        // Listeners are attached only when a new row is inflated, and each one captures the box
        // for the position at that moment; a passed-in view is rebound below without getting new
        // listeners.
        if (view == null) {
            // Inflated against rewardDialog.boxLayout with attachToRoot false, so the row gets
            // layout params from that parent but is not attached here.
            view = LayoutInflater.from(rewardDialog.getContext())
                    .inflate(R.layout.tme_reward_item, rewardDialog.boxLayout, false);
            TMEImageView iconView = view.findViewById(R.id.img_box_icon);
            iconView.setOnClickListener(new BoxClickListener(this, box));
            iconView.setOnTMELongClickListener(new BoxLongClickListener(this, box));
        }
        TextView content = view.findViewById(R.id.text_box_content);
        TextView timeContent = view.findViewById(R.id.text_time_content);
        TMEBaseImageView bgImage = view.findViewById(R.id.img_box_bg);
        TMEBaseImageView iconImage = view.findViewById(R.id.img_box_icon);
        ImageView coverImg = view.findViewById(R.id.img_box_icon_cover);
        iconImage.setUrl(box.giftUrl);
        String timeStr;
        // activeInterval is in seconds and is shown in the largest unit that fits, with one
        // decimal when it is not whole: 45 gives "45s", 90 gives "1.5min", 120 gives "2min", 5400
        // gives "1.5h", 7200 gives "2h".
        if (box.activeInterval < 60) {
            timeStr = box.activeInterval + "s";
        } else if (box.activeInterval < 60 * 60) {
            if (box.activeInterval % 60 > 0) {
                DecimalFormat format = new DecimalFormat("0.0");
                timeStr = format.format(box.activeInterval / 60.0f) + "min";
            } else {
                timeStr = box.activeInterval / 60 + "min";
            }
        } else {
            if (box.activeInterval % (60 * 60) > 0) {
                DecimalFormat format = new DecimalFormat("0.0");
                timeStr = format.format(box.activeInterval / (60 * 60.0f)) + "h";
            } else {
                timeStr = box.activeInterval / (60 * 60) + "h";
            }
        }
        timeContent.setText(timeStr);
        Resources res = rewardDialog.getContext().getResources();
        //已领取
        if (box.recvState == 1) {
            // Only received rows show the cover over the icon. Every branch sets the cover
            // visibility, so a rebound row never keeps the cover from its previous box.
            content.setText(R.string.tme_received);
            content.setTextColor(res.getColor(R.color.tme_reward_text_received_color));
            bgImage.setLocalUri(R.string.reward_bg_reward_item);
            timeContent.setTextColor(res.getColor(R.color.tme_reward_time_received_color));
            coverImg.setVisibility(View.VISIBLE);
        } else if (box.recvState == 2) {//可领取
            content.setText(R.string.tme_receiving);
            content.setTextColor(res.getColor(R.color.tme_reward_text_receiving_color));
            bgImage.setLocalUri(R.string.reward_fg_reward_item);
            timeContent.setTextColor(res.getColor(R.color.tme_reward_time_receiving_color));
            coverImg.setVisibility(View.GONE);
        } else {
            //不可领取
            content.setText("");
            // Any recvState other than 1 or 2 clears the status text and uses the unreceived time
            // colour.
            bgImage.setLocalUri(R.string.reward_bg_reward_item);
            timeContent.setTextColor(res.getColor(R.color.tme_reward_time_unreceive_color));
            coverImg.setVisibility(View.GONE);
        }
        return view;
    }
}
