/*
 * Per-ViewNode check tied to one step of a DrawTask slot. It returns 1 once the step is done or
 * stopped. Otherwise it measures non-hidden nodes with the slot's scaler and attaches unfinished,
 * unlocked nodes to the slot's list. It then sets their viewType to spec.index and returns 0.
 */
package com.tencent.tme.live.matcher;

import com.tencent.tme.live.model.LayoutState;
import com.tencent.tme.live.model.Scaler;
import com.tencent.tme.live.model.ViewList;
import com.tencent.tme.live.node.Matchers;
import com.tencent.tme.live.node.ViewNode;

public class FinishMatcher extends Matchers.TargetMatcher {
    public final DrawTask.Slot.Step state;

    public FinishMatcher(DrawTask.Slot.Step state) {
        this.state = state;
    }

    @Override // com.tencent.tme.live.node.Matchers.TargetMatcher
    public int accept(Object item) {
        ViewNode node = (ViewNode) item;
        // This test comes before any node work, so a done or stopped step never measures or
        // attaches anything.
        if (this.state.done || this.state.stopped) {
            return 1;
        }
        if (!node.isHidden()) {
            Scaler scaler = this.state.slot.state.scaler;
            scaler.measurer.measure(node, 0, 0, null, true, scaler);
        }
        if (!node.isFinished()) {
            if (!node.isLocked()) {
                node.attach(this.state.slot.state.list, true);
            }
            int viewType = node.viewType;
            int index = node.spec.index;
            if (viewType != index) {
                LayoutState layoutState = ((ViewList) this.state.slot.state.list).layoutState;
                node.viewType = index;
            }
        }
        return 0;
    }
}
