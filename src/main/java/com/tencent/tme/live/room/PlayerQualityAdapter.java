/*
 * Binds stream-quality choices into rows of a list layout owned by a PlayerQualitySetView. Each
 * row shows the stream name and a tab view that is checked when its definition equals the view's
 * selectedQuality definition. Tab changes and row clicks go to listeners built with this adapter
 * and that row's stream.
 */
package com.tencent.tme.live.room;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.live.adapter.BaseListAdapter;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.view.base.TMETabView;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.player.QualityItemClickListener;
import com.tencent.tme.live.player.TabQualitySelectListener;

import java.util.List;

public class PlayerQualityAdapter extends BaseListAdapter {

    public final PlayerQualitySetView qualityView;

    @Override
    public View getView(View convertView, int position, Object item) {
        RoomInfoBean.StreamInfo streamInfo = (RoomInfoBean.StreamInfo) item;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(qualityView.getContext());
            // Rows are inflated against listLayout without attaching, and a convertView passed in
            // is reused as it is.
            convertView = inflater.inflate(R.layout.tme_player_quality_item, qualityView.listLayout, false);
        }

        // An item with no stream or no definition gets no binding and its row is returned
        // unchanged.
        if (streamInfo == null || TextUtils.isEmpty(streamInfo.definition)){
            return convertView;
        }

        View dividerView = convertView.findViewById(R.id.top_line);
        // Only the first row shows the top divider.
        dividerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        TextView qualityText = convertView.findViewById(R.id.txt_content);
        qualityText.setText(streamInfo.name);
        TMETabView tabView = convertView.findViewById(R.id.img_select);
        // Matching is by definition string, so a null selection or a null selected definition
        // leaves every row unchecked.
        boolean selected = qualityView.selectedQuality != null
                && qualityView.selectedQuality.definition != null
                && qualityView.selectedQuality.definition.equals(streamInfo.definition);
        tabView.setOnCheckChangeListener(new TabQualitySelectListener(this, streamInfo));
        tabView.setCheck(selected);
        convertView.setOnClickListener(new QualityItemClickListener(this, streamInfo));
        return convertView;
    }

    public PlayerQualityAdapter(PlayerQualitySetView qualityView, List dataList, LinearLayout layout) {
        super(dataList, layout);
        this.qualityView = qualityView;
    }
}
