/*
 * Binds hot-word entries to text cells whose layout depends on whether the owning HotWordView is
 * in full-screen mode. Each cell also gets a click listener that sends the word as a chat message.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.tme.live.adapter.CommonAdapter;
import com.tencent.tme.live.adapter.ViewHolder;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.model.HotWord;
import com.tencent.tme.live.util2.DensityUtils;

import java.util.List;

public class HotWordAdapter extends CommonAdapter {
    //热词列表view引用
    public final HotWordView hotWordView;
    public HotWordAdapter(HotWordView view,Context context, List<HotWord> list, int layoutId) {
        super(context, list, layoutId);
        hotWordView = view;
    }

    @Override
    public void convert(ViewHolder holder, Object item) {
        HotWord hotWord = (HotWord) item;
        TextView textView = (TextView) holder.getView(R.id.hotword_context);
        if(hotWord != null && textView != null){
            textView.setText(hotWord.word);
            int margin,padding;
            // Full screen: right-aligned 11sp text, margin from tme_setting_right_margin and no
            // left padding. Otherwise: left-aligned 10sp text, the half-screen margin and an 8dp
            // left inset converted to pixels.
            if (hotWordView.fullScreen) {
                textView.setGravity(Gravity.RIGHT);
                textView.setTextSize(11);
                margin = (int) hotWordView.getContext().getResources().getDimension(R.dimen.tme_setting_right_margin);
                padding = 0;
            } else {
                textView.setGravity(Gravity.LEFT);
                textView.setTextSize(10);
                margin = (int) hotWordView.getContext().getResources().getDimension(R.dimen.tme_hotword_list_half_margin);
                padding = DensityUtils.dp2px(context, 8);
            }
            // The margin dimension is applied as top, right and bottom padding, and the padding
            // value only on the left.
            textView.setPadding(padding, margin, margin, margin);
            textView.setOnClickListener(new HotWordClickListener(this, hotWord));
        }
    }

}
