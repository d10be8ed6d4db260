/*
 * Fills in and shows the finished-state card for one sub-packet. The constructor caches the card's
 * child views from the given root. bind makes the root visible and writes the background, title,
 * picture, name and count. hide makes the root INVISIBLE, which keeps its layout space.
 */
package com.tencent.tmes.live.redpacket;

import android.view.View;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.model.RedPacketBean;

public class FinishPacketView {
    public TMEImageView backgroundView;
    public TextView titleView;
    public TextView giftNameView;
    public TMEImageView giftPicView;
    public TextView giftNumView;
    public View rootView;

    public void bind(RedPacketBean packetBean, RedPacketBean.SubPacket currentSubPacket) {
        rootView.setVisibility(View.VISIBLE);
        ImageLoaderUtil.setLocalUriFromResource(packetBean.readyPopupBackground, backgroundView, R.string.redpacket_def_background);
        titleView.setText(R.string.redpacket_finish_tip);
        // Type 0 is a points reward and uses a bundled points image. Any other type loads the
        // sub-packet's giftPic URL into the same view.
        if (currentSubPacket.type == 0) {//积分
            ImageLoaderUtil.setBackgroundResource(R.string.redpacket_points, giftPicView);
        } else {
            ImageLoaderUtil.loadImage(currentSubPacket.giftPic, giftPicView);
        }
        // The name depends on type. Type 1 shows the gift wording, type 0 shows the points prefix
        // followed by the points value, and any other type shows empty text.
        giftNameView.setText(rootView == null ? "" : PacketTextUtils.getSubPacketTitle(rootView.getContext(), currentSubPacket));
        // Shows the raw num field as text, for example 3 becomes "3".
        giftNumView.setText(String.valueOf(currentSubPacket.num));

    }

    public void hide() {
        rootView.setVisibility(View.INVISIBLE);
    }

    public FinishPacketView(View view, PackageViewHost host) {
        rootView = view;
        titleView = view.findViewById(R.id.tv_title);
        backgroundView = view.findViewById(R.id.iv_bg);
        giftNameView = view.findViewById(R.id.tv_gift_name);
        giftPicView = view.findViewById(R.id.iv_gift_pic);
        giftNumView = view.findViewById(R.id.tv_gift_num);
    }
}
