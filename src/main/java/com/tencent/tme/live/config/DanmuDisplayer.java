/*
 * Sizes each danmaku item from its text size times scaleTextSize plus padding, caching line
 * heights per scaled size, and draws it at a given top-left corner. Every measure and draw call
 * resizes the shared textPaint, so calls on one displayer must not overlap across threads. draw
 * optionally fills and outlines a rounded box, then paints a stroke pass beneath the text fill.
 */
package com.tencent.tme.live.config;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tencent.tme.live.entity.DanmakuItem;

import java.util.HashMap;

/**
 * Measures and draws danmaku items: the text with its stroke, and for bordered items the rounded
 * background and border.
 */
public class DanmuDisplayer {
    public static class StyleConfig {
        public boolean hasShadow, hasStroke, hasProjection;
        public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public float strokeWidth = 0;
    }

    public final StyleConfig styleConfig = new StyleConfig();
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Keyed by scaled text size, since the height depends only on the paint's font metrics at that
     * size; a new scale just adds entries.
     */
    private final HashMap<Float, Float> textHeightCache = new HashMap<>();
    public float scaleTextSize = 1.0f;
    public LayoutState layoutState;

    public DanmuDisplayer() {
        styleConfig.strokePaint.setStyle(Paint.Style.STROKE);
        styleConfig.strokePaint.setColor(0xFF000000);
    }

    public void clearTextHeightCache() {
        textHeightCache.clear();
    }

    public void setScaleTextSize(float scale) {
        scaleTextSize = scale;
    }

    public void setLayoutState(LayoutState layoutState) {
        this.layoutState = layoutState;
    }

    /**
     * Each measure and draw path goes through here because the paint keeps whatever size the
     * previous item left on it.
     */
    private float applySize(DanmakuItem item) {
        float size = item.textSize * scaleTextSize;
        textPaint.setTextSize(size);
        return size;
    }

    public float measureWidth(DanmakuItem item) {
        applySize(item);
        // Padding counts on both sides: 20 px of text with paddingHorizontal 4 measures 28.
        return textPaint.measureText(item.text, 0, item.text.length()) + 2 * item.paddingHorizontal;
    }

    public float measureHeight(DanmakuItem item) {
        float size = applySize(item);
        Float height = textHeightCache.get(size);
        if (height == null) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Ascent is negative, so descent minus ascent is the full line height.
            height = metrics.descent - metrics.ascent;
            textHeightCache.put(size, height);
        }
        return height + 2 * item.paddingVertical;
    }

    public void draw(Canvas canvas, DanmakuItem item, float left, float top) {
        float height = measureHeight(item);
        int alpha = item.alpha;
        if (item.borderType != 0) {
            // The box takes the item's stored width but the freshly measured height, so item.width
            // must already be set.
            RectF box = new RectF(left, top, left + item.width, top + height);
            boxPaint.setStyle(Paint.Style.FILL);
            boxPaint.setColor(item.backgroundColor);
            canvas.drawRoundRect(box, item.cornerRadius, item.cornerRadius, boxPaint);
            // The same paint switches to STROKE so the border is drawn over the filled background
            // with the same corner radius.
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setColor(item.borderColor);
            canvas.drawRoundRect(box, item.cornerRadius, item.cornerRadius, boxPaint);
        }
        applySize(item);
        // The baseline sits below the top padding by the ascent's magnitude: top 100, padding 2,
        // ascent -30 gives 132.
        float baseline = top + item.paddingVertical - textPaint.getFontMetrics().ascent;
        float x = left + item.paddingHorizontal;
        // The stroke is drawn first so the fill lies on top of it, leaving only the stroke's outer
        // edge visible.
        if (styleConfig.hasStroke) {
            styleConfig.strokePaint.setTextSize(textPaint.getTextSize());
            styleConfig.strokePaint.setAlpha(alpha);
            canvas.drawText(item.text, 0, item.text.length(), x, baseline, styleConfig.strokePaint);
        }
        textPaint.setColor(item.textColor);
        // Alpha is set after the color because setColor replaces the paint's alpha with the
        // color's own.
        textPaint.setAlpha(alpha);
        canvas.drawText(item.text, 0, item.text.length(), x, baseline, textPaint);
    }
}
