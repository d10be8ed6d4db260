/*
 * Releases a visible ViewNode to the owning slot and returns 2. If the slot is not ready, it first
 * waits once, for up to 30 ms. Invisible nodes return 1, and an interrupted wait returns 1 without
 * releasing. When config id is -1, an unreleased touch whose distance divided by scale is below
 * minRatio returns 0.
 */
package com.tencent.tme.live.matcher;

import com.tencent.tme.live.model.TouchState;
import com.tencent.tme.live.node.Matchers;
import com.tencent.tme.live.node.ViewNode;

public class ScoreWaitMatcher extends Matchers.TargetMatcher {
    public final DrawTask.Slot owner;

    public ScoreWaitMatcher(DrawTask.Slot owner) {
        this.owner = owner;
    }

    @Override // com.tencent.tme.live.node.Matchers.TargetMatcher
    public int accept(Object item) {
        ViewNode node = (ViewNode) item;
        if (!node.isVisible()) {
            return 1;
        }
        TouchState touch = node.touch;
        if (this.owner.state.scaler.config.id == -1L && touch != null && !touch.isReleased() && touch.distance / this.owner.state.scale < this.owner.state.scaler.config.minRatio) {
            return 0;
        }
        if (!this.owner.ready) {
            // wait must run while holding the lock's monitor, or it throws
            // IllegalMonitorStateException. ready is not checked again after the wait.
            synchronized (this.owner.state.lock) {
                try {
                    this.owner.state.lock.wait(30L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    return 1;
                }
            }
        }
        this.owner.release(node);
        return 2;
    }
}
