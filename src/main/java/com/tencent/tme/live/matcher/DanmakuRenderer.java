package com.tencent.tme.live.matcher;

import android.graphics.Canvas;

import com.tencent.tme.live.config.DanmuScaleController;
import com.tencent.tme.live.entity.DanmakuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lays out and draws the scrolling items: each enters at the right edge at its time, crosses the
 * view in its duration and is dropped after. An entering item takes the first line whose last
 * item has fully entered; when every line is busy it is dropped if overlapping is prevented, or
 * put on the first line.
 */
public class DanmakuRenderer {
    public final DanmuScaleController config;
    public final List<DanmakuItem> items = new ArrayList<>();

    public DanmakuRenderer(DanmuScaleController config) {
        this.config = config;
    }

    public synchronized void addDanmaku(DanmakuItem item) {
        items.add(item);
    }

    public synchronized boolean hasItems() {
        return !items.isEmpty();
    }

    public synchronized void clear() {
        items.clear();
    }

    /** Measures the items again, e.g. after the text size changed. */
    public synchronized void refresh(boolean remeasure) {
        if (remeasure) {
            for (DanmakuItem item : items) {
                item.width = -1;
            }
        }
    }

    private float left(DanmakuItem item, long time, int viewWidth) {
        float progress = (time - item.time) / (float) item.duration.value;
        return viewWidth - progress * (viewWidth + item.width);
    }

    /** Draws the items shown at time; returns how many were drawn. */
    public synchronized int draw(Canvas canvas, long time, int viewWidth, int viewHeight) {
        int lines = config.maxLines > 0 ? config.maxLines : Integer.MAX_VALUE;
        List<DanmakuItem> lastOnLine = new ArrayList<>();
        int drawn = 0;
        Iterator<DanmakuItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            DanmakuItem item = iterator.next();
            if (item.time > time) {
                continue;
            }
            if (item.width < 0) {
                item.width = config.displayer.measureWidth(item);
            }
            if (time - item.time > item.duration.value) {
                iterator.remove();
                continue;
            }
            if (item.line < 0 || item.line >= lines) {
                item.line = findLine(lastOnLine, lines, time, viewWidth);
                if (item.line < 0) {
                    iterator.remove();
                    continue;
                }
            }
            while (lastOnLine.size() <= item.line) {
                lastOnLine.add(null);
            }
            lastOnLine.set(item.line, item);
            float lineHeight = config.displayer.measureHeight(item);
            float top = config.fromBottom ? viewHeight - (item.line + 1) * lineHeight : item.line * lineHeight;
            config.displayer.draw(canvas, item, left(item, time, viewWidth), top);
            drawn++;
        }
        return drawn;
    }

    private int findLine(List<DanmakuItem> lastOnLine, int lines, long time, int viewWidth) {
        for (int line = 0; line < lines; line++) {
            DanmakuItem last = line < lastOnLine.size() ? lastOnLine.get(line) : null;
            if (last == null || left(last, time, viewWidth) + last.width < viewWidth) {
                return line;
            }
        }
        return config.overlappingPrevented ? -1 : 0;
    }
}
