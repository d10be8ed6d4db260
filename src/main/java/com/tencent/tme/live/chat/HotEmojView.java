/*
 * Shows a grid of ranked emoji items in a panel that opens and closes. The list is stored in
 * AppConfig live data, and the grid is redrawn from that stored list on show, or immediately if
 * the panel is already visible. show makes the panel visible, notifies the callback, posts a
 * height task, refreshes the grid, reports an exposure event and starts the emoji resource load.
 * An empty or null list switches to the empty view and reports that too, at most once per second.
 * Taps on the empty view, or on the panel when it is clickable, hide it.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.tme.live.adapter.BaseListAdapter;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.framework.view.base.LinearGradientView;
import com.tencent.tme.live.model.RankedItem;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.chatui.EmojHeightTask;
import com.tencent.tme.live.emoji.EmojiResourceManager;

import java.util.ArrayList;
import java.util.List;

public class HotEmojView extends FrameLayout {

    /**
     * The grid adapter's backing list; refreshList replaces its contents in place.
     */
    public final List<RankedItem> emojList = new ArrayList<>();

    public HotEmojCallback callback;
    public LinearGradientView bgView;
    public GridView emojGrid;

    public BaseListAdapter<RankedItem> adapter;

    public View emptyView;
    public TextView emptyText;

    /**
     * 上次上报空列表曝光的时间，用于限制上报频率
     */
    public long lastReportTime = 0;

    public int selectedIndex = -1;

    public long lastShownTime = 0;

    public HotEmojView(Context context) {
        super(context);
        init(context);
    }

    public HotEmojView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        // Setting a listener makes the view clickable, but setFullScreen later resets clickability
        // to its argument. With false, taps on the panel itself do not hide it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View containerView = inflater.inflate(R.layout.tme_chat_hotemoj_list, this);
        bgView = containerView.findViewById(R.id.container_bg);
        emojGrid = containerView.findViewById(R.id.grid_emoj);
        emptyView = containerView.findViewById(R.id.fl_empty);
        emptyText = containerView.findViewById(R.id.tv_empty);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        adapter = new HotEmojAdapter(this, getContext(), emojList, R.layout.tme_item_hotemoj_view);
        emojGrid.setAdapter(adapter);
    }

    /**
     * The list is stored even when hidden, so the next show displays it; only a visible panel is
     * redrawn right away.
     */
    public void setEmojList(List<RankedItem> sourceList) {
        AppConfig.getLiveData().emojiList = sourceList;
        if (getVisibility() == VISIBLE) {
            refreshList(sourceList);
        }
    }

    public final void refreshList(List<RankedItem> sourceList) {
        // A null or empty list clears the grid and shows the empty message instead.
        if (sourceList != null && sourceList.size() > 0) {
            emptyView.setVisibility(GONE);
            emojList.clear();
            emojList.addAll(sourceList);
            adapter.notifyDataSetChanged();
        } else {
            emptyText.setText(R.string.empty_emoj_list);
            emptyView.setVisibility(VISIBLE);
            emojList.clear();
            adapter.notifyDataSetChanged();
            // Reports only when more than 1000 ms have passed since the last report. Starting from
            // 0, empties at t=5000 and t=6200 both report, but one at t=5500 would not.
            if (System.currentTimeMillis() - lastReportTime > 1000) {
                lastReportTime = System.currentTimeMillis();
                int screenMode = AppConfig.isLandscape ? 1 : 0;
                Log.i("zq1234", "reportEmojLoadEmptyExposure");
                CommonReporter reporter = CommonReporter.getInstance();
                ReportEventInfo eventInfo = new ReportEventInfo(new ReportEventInfo.Builder());
                ReportKeyInfo keyInfo = new ReportKeyInfo(new ReportKeyInfo.Builder());
                ReportExtraInfo.Builder extraBuilder = new ReportExtraInfo.Builder();
                ReportExtraInfo extraInfo = new ReportExtraInfo(extraBuilder);
                EntryClickStats.Builder statsBuilder = new EntryClickStats.Builder();
                statsBuilder.screenType = screenMode;
                reporter.report("EmojiPanelLoadingResult_aov", keyInfo, eventInfo, new EntryClickStats(statsBuilder), extraInfo);
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        if (callback != null) {
            callback.onShow();
        }
        post(new EmojHeightTask(this));
        // Refreshes from the stored list, so data set while the panel was hidden appears now.
        refreshList(AppConfig.getLiveData().emojiList);
        int screenMode = AppConfig.isLandscape ? 1 : 0;
        CommonReporter reporter = CommonReporter.getInstance();
        ReportEventInfo eventInfo = new ReportEventInfo(new ReportEventInfo.Builder());
        ReportKeyInfo keyInfo = new ReportKeyInfo(new ReportKeyInfo.Builder());
        ReportExtraInfo.Builder extraBuilder = new ReportExtraInfo.Builder();
        ReportExtraInfo extraInfo = new ReportExtraInfo(extraBuilder);
        EntryClickStats.Builder statsBuilder = new EntryClickStats.Builder();
        statsBuilder.screenType = screenMode;
        reporter.report("EmojiPanelShow_aov", keyInfo, eventInfo, new EntryClickStats(statsBuilder), extraInfo);
        // The emoji resource load is triggered on every show.
        EmojiResourceManager.getInstance().loadEmojResource();
    }

    public void hide() {
        setVisibility(GONE);
        if (callback != null) {
            callback.onHide();
        }

    }

    public void setCallback(HotEmojCallback callback) {
        this.callback = callback;
    }

    /**
     * The argument only sets clickability; the background view is hidden in both cases.
     */
    public void setFullScreen(boolean isHorizontal) {
        this.setClickable(isHorizontal);
        bgView.setVisibility(GONE);
    }

    public interface HotEmojCallback {
        void onShow();
        void onHide();
    }
}
