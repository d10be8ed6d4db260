/*
 * Shows an overlay that lists playback qualities with a check mark on the current one.
 * setQualities fills the item list and tells the adapter to rebuild the rows. Tapping a row or its
 * check mark hides the overlay after a short delay and selects that quality, which is saved
 * through PlayerSettings and reported to the callback. Tapping elsewhere hides it at once, and
 * each show and hide is reported.
 */
package com.tencent.tme.biz.view.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.biz.common.PlayerSettings;
import com.tencent.tme.biz.view.base.TMETabView;
import com.tencent.tme.live.adapter.LinearListAdapter;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.quality.QualityConfig;

import java.util.ArrayList;
import java.util.List;

public class PlayerQualitySetView extends FrameLayout {
    private QualityConfig.Quality selected;
    private LinearLayout listLayout;
    private final List<QualityConfig.Quality> items = new ArrayList<>();
    private LinearListAdapter<QualityConfig.Quality> adapter;

    private QualityCallback callback;

    public interface QualityCallback {
        void onShow();
        void onSelect(QualityConfig.Quality quality);
        void onHide();
    }

    public PlayerQualitySetView(Context context) {
        super(context);
        initView();
    }

    public PlayerQualitySetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        FrameLayout content = (FrameLayout) LayoutInflater.from(getContext()).
                inflate(R.layout.tme_player_quality_view, this, true);
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNow();
            }
        });
        listLayout = content.findViewById(R.id.list_layout);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new LinearListAdapter<QualityConfig.Quality>(items, listLayout) {
            @Override
            public View getView(View convertView, int position, final QualityConfig.Quality item) {
                // Rows whose item is null or has an empty id are returned without text, check
                // state or listeners. This also means selectQuality only receives items with a
                // non-empty id.
                if (null == convertView) {
                    convertView = LayoutInflater.from(PlayerQualitySetView.this.getContext()).
                            inflate(R.layout.tme_player_quality_item, listLayout, false);
                }
                if (item != null && !TextUtils.isEmpty(item.id)) {
                    // Only the first row shows the top divider.
                    convertView.findViewById(R.id.top_line).setVisibility(
                            position == 0 ? View.VISIBLE : View.GONE);
                    TextView textView = convertView.findViewById(R.id.txt_content);
                    textView.setText(item.name);
                    TMETabView checkImg = convertView.findViewById(R.id.img_select);
                    checkImg.setCheck(selected != null &&
                            selected.id != null && selected.id.equals(item.id));
                    checkImg.setOnCheckChangeListener(new TMETabView.OnCheckChangeListener() {
                        @Override
                        public void onCheckChange(int id, boolean check) {
                            if (check) {
                                hideSoon();
                                selectQuality(item);
                            }
                        }
                    });
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideSoon();
                            selectQuality(item);
                        }
                    });
                }
                return convertView;
            }
        };
    }

    /**
     * Copies the entries into the view's own list, so later changes to the caller's list are not
     * seen. current may be null, in which case no row is checked.
     */
    public void setQualities(List<QualityConfig.Quality> qualities, QualityConfig.Quality current) {
        this.selected = current;
        this.items.clear();
        this.items.addAll(qualities);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * onHide is reported right away even when the visibility change is delayed, so for hideSoon
     * the callback runs 500 ms before the view is gone.
     */
    private void hideAfter(long time) {
        if (time > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            }, time);
        } else {
            setVisibility(GONE);
        }
        if (callback != null) {
            callback.onHide();
        }
    }

    public void hideNow() {
        hideAfter(0L);
    }

    public void hideSoon() {
        hideAfter(500L);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (callback != null) {
            callback.onShow();
        }
    }

    public void setQualityCallback(QualityCallback callback) {
        this.callback = callback;
    }

    /**
     * Selecting the quality whose id is already selected does nothing: there is no save, no
     * callback and no refresh. Otherwise the rebuild moves the check mark to the new row.
     */
    private void selectQuality(QualityConfig.Quality item) {
        if (selected != null && item.id.equals(selected.id)) {
            return;
        }
        selected = item;
        PlayerSettings.saveQuality(item.id);
        if (callback != null) {
            callback.onSelect(item);
        }
        adapter.notifyDataSetChanged();
    }
}
