/*
 * Scans touched ViewNodes for the target, saves the match in lastHit and returns 1. A node matches
 * when its center, level, depth, tag and mark all equal the target's. When strict is false, a node
 * also matches if its unreleased touch began within threshold of the target's center, and an
 * invisible node returns 1. Nodes without a touch point return 0.
 */
package com.tencent.tme.live.matcher;

import com.tencent.tme.live.model.TouchPoint;
import com.tencent.tme.live.model.TouchState;
import com.tencent.tme.live.node.Matchers;
import com.tencent.tme.live.node.ViewNode;

public class RadiusMatcher extends Matchers.CountedMatcher {
    public final ViewNode target;
    public ViewNode lastHit;
    public final int limit;
    public final boolean strict;
    public final int threshold;
    public int count = 0;

    public RadiusMatcher(DrawTask.Slot owner, int limit, ViewNode target, boolean strict, int threshold) {
        this.limit = limit;
        this.target = target;
        this.strict = strict;
        this.threshold = threshold;
    }

    @Override // com.tencent.tme.live.node.Matchers.CountedMatcher
    public int accept(Object item) {
        ViewNode view = (ViewNode) item;
        // count is post-incremented, so with limit 3 the first three calls go on and the fourth
        // returns 1.
        if (this.count++ >= this.limit) {
            return 1;
        }
        TouchState touch = view.touch;
        if (touch != null && touch.getPoint() != null) {
            if (view.centerX == this.target.centerX && view.centerY == this.target.centerY && view.level == this.target.level && view.depth == this.target.depth && view.tag.equals(this.target.tag) && view.mark == this.target.mark) {
                this.lastHit = view;
                return 1;
            } else if (!this.strict) {
                if (!view.isVisible()) {
                    return 1;
                }
                if (!touch.isReleased()) {
                    TouchPoint tp = touch.start;
                    float dx = tp.x - this.target.centerX;
                    float dy = tp.y - this.target.centerY;
                    // The box is one-sided. With threshold 10 and target center (100, 200), a
                    // start at (105, 203) gives dx 5 and dy 3 and hits, but a start at (95, 203)
                    // gives dx -5 and misses.
                    if (dx >= 0.0f && dx <= this.threshold && dy >= 0.0f && dy <= this.threshold) {
                        this.lastHit = view;
                        return 1;
                    }
                    return 0;
                }
                return 0;
            } else {
                return 0;
            }
        }
        return 0;
    }
}
