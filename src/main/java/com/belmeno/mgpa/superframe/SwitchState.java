/*
 * Two-valued switch; each constant carries its integer code in state, OFF 0 and ON 1.
 */
package com.belmeno.mgpa.superframe;

public enum SwitchState {
    OFF(0), ON(1);

    public final int state;

    SwitchState(int state) {
        this.state = state;
    }
}
