/*
 * Creates one Wire instance on the first getWire call and returns that same instance afterwards.
 */
package com.tencent.tme.live.prefs;

import com.squareup.wire.Wire;

public class WireHolder {
    public static Wire wire;

    public static Wire getWire() {
        if (wire == null) {
            wire = new Wire();
        }
        return wire;
    }
}
