/*
 * When the owning slot is not ready and elapsed plus threshold exceeds limit, visible or finished
 * nodes are released and return 2. Other nodes then return 0 unless allowWait is set. Every other
 * case returns 1.
 */
package com.tencent.tme.live.matcher;

import com.tencent.tme.live.node.Matchers;
import com.tencent.tme.live.node.ViewNode;

public class TimeoutMatcher extends Matchers.TargetMatcher {
    public final boolean allowWait;
    public final DrawTask.Slot owner;
    public final int threshold;

    public TimeoutMatcher(DrawTask.Slot owner, int threshold, boolean waitOnTimeout) {
        this.owner = owner;
        this.threshold = threshold;
        this.allowWait = waitOnTimeout;
    }

    @Override // com.tencent.tme.live.node.Matchers.TargetMatcher
    public int accept(Object item) {
        ViewNode node = (ViewNode) item;
        // Example: elapsed 900, threshold 200 and limit 1000 give 1100 > 1000, so the timeout
        // branch runs.
        if (!owner.ready && owner.elapsed + this.threshold > owner.limit) {
            if (node.isVisible() || node.isFinished()) {
                this.owner.release(node);
                return 2;
            }
            if (!this.allowWait) {
                return 0;
            }
        }
        return 1;
    }
}
