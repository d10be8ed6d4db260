/*
 * Shows an overlay that lists the available stream qualities and records the user's choice.
 * PlayerQualityAdapter renders the shared qualities list into listLayout. selectQuality stores a
 * new choice, saves its definition in preferences, notifies the callback and refreshes the list. A
 * tap on the overlay background hides the view at once.
 */
package com.tencent.tme.live.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.adapter.BaseListAdapter;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.model.RoomInfoBean.StreamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放清晰度设置
 */
public class PlayerQualitySetView extends FrameLayout {
    public LinearLayout listLayout;
    public StreamInfo selectedQuality;
    /**
     * The adapter is given this exact list, so fill or change it in place and then refresh the
     * adapter.
     */
    public final List<StreamInfo> qualities = new ArrayList<>();
    public BaseListAdapter<StreamInfo> qualityAdapter;
    public QualityCallback qualityCallback;

    public void setQualityCallback(QualityCallback qualityCallback) {
        this.qualityCallback = qualityCallback;
    }

    public interface QualityCallback {
    }

    public PlayerQualitySetView(Context context) {
        super(context);
        initView();
    }

    public PlayerQualitySetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        FrameLayout view = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.tme_player_quality_view, this, true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(0L);
            }
        });
        listLayout = view.findViewById(R.id.list_layout);
        qualityAdapter = new PlayerQualityAdapter(this, qualities, listLayout);
    }


    public final void hide(long delay) {
        if (delay > 0) {
            // With a positive delay the view goes away later, but the hide notification below
            // still fires at once.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            }, delay);
        } else {
            setVisibility(GONE);

        }

        // Any callback set here must be a RoomController.QualityListener, or this cast throws.
        if (qualityCallback != null) {
            ((RoomController.QualityListener)qualityCallback).onQualitySetViewHide();
        }
    }

    public static void selectQuality(PlayerQualitySetView view, StreamInfo quality) {
        // Requires selectedQuality to be set beforehand; choosing a quality whose definition
        // equals the current one does nothing, so no save, notification or refresh happens.
        if (!view.selectedQuality.definition.equals(quality.definition)) {
            view.selectedQuality = quality;
            PrefsUtil.putString2(ConfigKeys.getKey("live_quality"), quality.definition);
            if (view.qualityCallback != null) {
                ((RoomController.QualityListener)view.qualityCallback).onQualitySelect(quality);
            }
            view.qualityAdapter.refresh();
        }
    }
}
