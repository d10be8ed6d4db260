/*
 * Binds a grab-success popup. The constructor looks up the title, gift image, background, gift
 * name and bottom title views under a root view. bind fills them from a red packet bean and one
 * sub-packet and makes the root visible, and hide makes it invisible again.
 */
package com.tencent.tmes.live.redpacket;

import android.view.View;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.model.RedPacketBean;

public class RedPacketResultHolder{
    public TextView titleView;
    public TMEImageView giftPicView;
    public TMEImageView bgView;
    public TextView giftNameView;
    public TextView bottomTitleView;
    public View rootView;

    public RedPacketResultHolder(View root, PackageViewHost packageViewHost){
        rootView = root;
        titleView = root.findViewById(R.id.tv_title);
        giftPicView = root.findViewById(R.id.iv_gift_pic);
        bgView = root.findViewById(R.id.iv_bg);
        giftNameView = root.findViewById(R.id.tv_gift_name);
        bottomTitleView = root.findViewById(R.id.tv_bottom_title);
    }

    public void bind(RedPacketBean packet,RedPacketBean.SubPacket subPacket){
        rootView.setVisibility(View.VISIBLE);
        // The background image comes from the bean's takenPopupBackground, with a default resource
        // string.
        ImageLoaderUtil.setLocalUriFromResource(packet.takenPopupBackground,bgView,R.string.redpacket_def_background);
        titleView.setText(PacketTextUtils.getStringSafe(rootView,R.string.redpacket_grabbed_suc));

        // type为0时为积分奖励
        if (subPacket.type == 0){
            ImageLoaderUtil.setBackgroundResource(R.string.redpacket_points,giftPicView);
        }else{
            ImageLoaderUtil.loadImage(subPacket.giftPic,giftPicView);
        }
        giftNameView.setText(rootView == null?"":PacketTextUtils.getSubPacketTitle(rootView.getContext(), subPacket));

        if (subPacket.type == 0){
            bottomTitleView.setText(PacketTextUtils.getStringSafe(rootView, R.string.points_reward_bottom_title));
        } else {
            bottomTitleView.setText(PacketTextUtils.getStringSafe(rootView, R.string.reward_bottom_title));
        }
    }

    public void hide() {
        // INVISIBLE hides the popup but keeps its layout space.
        rootView.setVisibility(View.INVISIBLE);
    }
}
