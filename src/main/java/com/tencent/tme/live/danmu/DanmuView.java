/*
 * Hosts a full-size DanmakuSurfaceView and configures the DanmuScaleController that drives it:
 * stroked text, scroll rows limited to 20 with overlap prevention, duplicate merging off and a 1.2
 * text scale. It then hands the controller, a DanmuDataSourceImpl built over this view and a
 * layout-state listener to the surface's DanmakuEngine, and sends the prepare message. Stored
 * opacity, size and show type are read at construction. Afterwards DanmuSettingView drives
 * setAlpha, setSize and setShowType.
 */
package com.tencent.tme.live.danmu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.tme.danmaku.ui.widget.DanmakuSurfaceView;
import com.tencent.tme.live.config.DanmuDisplayer;
import com.tencent.tme.live.config.DanmuScaleController;
import com.tencent.tme.live.config.LayoutState;
import com.tencent.tme.live.core.DanmuConfig;
import com.tencent.tme.live.data.DanmuDataSourceImpl;
import com.tencent.tme.live.data.DanmuLayoutState;
import com.tencent.tme.live.matcher.DanmakuEngine;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.source.DanmuDataSource;
import com.tencent.tme.live.util2.DensityUtils;

import java.util.HashMap;

public class DanmuView extends FrameLayout {
    public DanmakuSurfaceView danmakuView;
    public DanmuScaleController danmakuContext;
    public int alpha;
    public int size;
    public boolean doubleSize = false;
    public Context context;

    public DanmuDataSource dataSource;

    public final void initView(Context context) {
        this.context = context;
        danmakuView = new DanmakuSurfaceView(context);
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(false);
        addView(danmakuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // stored progress (0-255) is shifted by 109 and scaled back into 0-255
        alpha = (ConfigKeys.getAlphaDefault(179) + 109) * 255 / 364;
        // Unlike setSize, this starting value skips the doubleSize adjustment, and doubleSize is
        // still false at this point.
        size = DensityUtils.dp2px(context, ConfigKeys.getSizeDefault(13));
        int showType = ConfigKeys.getShowTypeDefault(0);

        // Both maps are keyed by the scroll type only, so other danmaku types get no row limit or
        // overlap setting from them.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(DanmuScaleController.TYPE_SCROLL, 20);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(DanmuScaleController.TYPE_SCROLL, Boolean.TRUE);

        danmakuContext = new DanmuScaleController();
        danmakuContext.setEnabled(true);

        // style 2: stroked text, stroke width 5
        float[] strokeValues = {5.0f};
        // Both strokePaint and the recorded strokeWidth are set, so the paint used for drawing and
        // the stored width agree before the style change is announced.
        DanmuDisplayer displayer = danmakuContext.displayer;
        DanmuDisplayer.StyleConfig styleConfig = displayer.styleConfig;
        styleConfig.hasShadow = false;
        styleConfig.hasStroke = true;
        styleConfig.hasProjection = false;
        float strokeWidth = strokeValues[0];
        styleConfig.strokePaint.setStrokeWidth(strokeWidth);
        styleConfig.strokeWidth = strokeWidth;
        danmakuContext.notifyConfigChanged(DanmuScaleController.ConfigTag.DANMAKU_STYLE, Integer.valueOf(2), strokeValues);
        // Merging is turned off only if it is currently on, so no filter-flag update or
        // notification is sent when nothing changes.
        if (danmakuContext.duplicateMergingEnabled) {
            danmakuContext.duplicateMergingEnabled = false;
            danmakuContext.flagValues.updateFilterFlag();
            danmakuContext.notifyConfigChanged(DanmuScaleController.ConfigTag.DUPLICATE_MERGING_ENABLED, Boolean.FALSE);
        }

        // Each later step configures the controller returned by the previous call: setSpeedFactor
        // here, then applyFilter below.
        DanmuScaleController speedContext = danmakuContext.setSpeedFactor(1.0f);
        // Clearing the text-height cache and bumping the measure and visible flags keeps heights
        // measured at the old scale from being reused at 1.2.
        if (speedContext.scaleTextSize != 1.2f) {
            speedContext.scaleTextSize = 1.2f;
            speedContext.displayer.clearTextHeightCache();
            speedContext.displayer.setScaleTextSize(1.2f);
            speedContext.flagValues.updateMeasureFlag();
            speedContext.flagValues.updateVisibleFlag();
            speedContext.notifyConfigChanged(DanmuScaleController.ConfigTag.SCALE_TEXTSIZE, Float.valueOf(1.2f));
        }

        LayoutState layoutState = new DanmuLayoutState();
        // dataListener is an instance field initializer, so it is assigned before the constructor
        // body reaches initView, even though it is declared at the end of the class.
        layoutState.stateListener = dataListener;
        speedContext.displayer.setLayoutState(layoutState);

        // Starts from the 20-row scroll limit of full-screen mode. setShowType at the end may
        // lower it to 4.
        DanmuScaleController linesContext = speedContext.applyFilter(maxLinesPair);
        linesContext.overlappingPrevented = true;
        linesContext.setFilterData("1019_Filter", overlappingEnablePair, false);
        linesContext.flagValues.updateFilterFlag();
        linesContext.notifyConfigChanged(DanmuScaleController.ConfigTag.OVERLAPPING_ENABLE, overlappingEnablePair);

        // The data source is created before the engine is wired because the engine takes both it
        // and its danmuConfig below.
        dataSource = new DanmuDataSourceImpl(this);

        danmakuView.setCallback(new DanmakuEngine.Callback() {

        });

        // hand the data source and configuration to the surface's engine and start it
        danmakuView.f();
        DanmakuEngine engine = danmakuView.d;
        engine.context = danmakuContext;
        engine.dataSource = dataSource;
        DanmuConfig danmuConfig = dataSource.danmuConfig;
        // When the data source has no config, the engine keeps the one it already had.
        if (danmuConfig != null) {
            engine.danmuConfig = danmuConfig;
        }
        engine.callback = danmakuView.a;
        engine.prepared = false;
        engine.frameCallback = engine.new FrameCallback();
        // The prepare message is sent last, after the context, data source, config, callback and
        // frame callback are all assigned on the engine.
        engine.sendEmptyMessage(DanmakuEngine.MSG_PREPARE);
        danmakuView.i = false;
        danmakuView.f = true;

        // Runs after engine setup, so the stored show type overrides both the 20-row limit and the
        // enabled state set earlier; type 0, for instance, turns enabled back to false.
        setShowType(showType);
    }

    /**
     * Maps slider progress 0..255 linearly onto 76..255 with integer division, using the same
     * formula as initView. For example, 0 gives 255*109/364 = 76, 179 gives 73440/364 = 201, and
     * 255 gives 255.
     */
    public void setAlpha(int alpha) {
        this.alpha = 255 * (109 + alpha) / 364;
    }

    /**
     * size is in pixels, and 2 more are added only when doubleSize is set, so a converted 39
     * becomes 41.
     */
    public void setSize(int size) {
        this.size = doubleSize ? size + 2 : size;
    }

    public DanmuView(Context context) {
        super(context);
        // Both constructors run the full engine setup, so the prepare message is sent as soon as
        // the view is constructed.
        initView(context);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Type 0 allows 20 scroll rows and types 1 and 2 allow 4. Types 0 and 1 call setEnabled(false)
     * and type 2 calls setEnabled(true). Any other value leaves the controller untouched.
     */
    public void setShowType(int showType) {
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        switch (showType) {
            case 0:
                maxLinesPair.put(DanmuScaleController.TYPE_SCROLL, 20);
                danmakuContext.applyFilter(maxLinesPair);
                danmakuContext.setEnabled(false);
                break;
            case 1:
                maxLinesPair.put(DanmuScaleController.TYPE_SCROLL, 4);
                danmakuContext.applyFilter(maxLinesPair);
                danmakuContext.setEnabled(false);
                break;
            case 2:
                maxLinesPair.put(DanmuScaleController.TYPE_SCROLL, 4);
                danmakuContext.applyFilter(maxLinesPair);
                danmakuContext.setEnabled(true);
                break;
        }
    }

    public final LayoutState.StateListener dataListener = new LayoutState.StateListener(){

    };
}
