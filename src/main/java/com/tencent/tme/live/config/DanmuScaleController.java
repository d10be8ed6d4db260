package com.tencent.tme.live.config;

import com.tencent.tme.live.creator.DanmakuItemFactory;

import java.util.HashMap;

/**
 * The danmaku settings that the renderer reads on every frame: text scale, the number of lines,
 * whether lines are stacked from the bottom, and whether items may overlap.
 */
public class DanmuScaleController {
    public enum ConfigTag {DANMAKU_STYLE, DUPLICATE_MERGING_ENABLED, SCALE_TEXTSIZE, OVERLAPPING_ENABLE}

    /** Danmaku type of the scrolling (right-to-left) items, the key of the filter maps. */
    public static final int TYPE_SCROLL = 1;

    public final DanmuDisplayer displayer = new DanmuDisplayer();
    public final FlagValues flagValues = new FlagValues();
    public final DanmakuItemFactory factory = new DanmakuItemFactory(this);
    public boolean duplicateMergingEnabled = false;
    public float scaleTextSize = 1.0f;
    public float speedFactor = 1.0f;
    public boolean overlappingPrevented = false;
    /** Lines are stacked from the bottom of the view instead of the top. */
    public boolean fromBottom = false;
    /** 0 means no limit. */
    public int maxLines = 0;

    /** Counters that tell the renderer what to redo. */
    public static class FlagValues {
        public int filterFlag, measureFlag, visibleFlag, configFlag;

        public void updateFilterFlag() {
            filterFlag++;
        }

        public void updateMeasureFlag() {
            measureFlag++;
        }

        public void updateVisibleFlag() {
            visibleFlag++;
        }
    }

    public void setEnabled(boolean fromBottom) {
        this.fromBottom = fromBottom;
        flagValues.updateVisibleFlag();
    }

    public void notifyConfigChanged(ConfigTag tag, Object... values) {
        flagValues.configFlag++;
    }

    public DanmuScaleController setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
        return this;
    }

    /** Sets the maximum number of lines of scrolling items. */
    public DanmuScaleController applyFilter(HashMap<Integer, Integer> maxLinesPair) {
        Integer lines = maxLinesPair == null ? null : maxLinesPair.get(TYPE_SCROLL);
        maxLines = lines == null ? 0 : lines;
        flagValues.updateFilterFlag();
        return this;
    }

    /** Sets whether scrolling items are kept from overlapping: an item that finds no free line is dropped. */
    public void setFilterData(String tag, HashMap<Integer, Boolean> overlappingPair, boolean primary) {
        Boolean prevented = overlappingPair == null ? null : overlappingPair.get(TYPE_SCROLL);
        overlappingPrevented = prevented != null && prevented;
    }

    public void setScale(float scale) {
        scaleTextSize = scale;
        displayer.setScaleTextSize(scale);
        flagValues.updateMeasureFlag();
    }
}
