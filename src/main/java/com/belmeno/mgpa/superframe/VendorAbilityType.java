package com.belmeno.mgpa.superframe;

/**
 * A vendor frame-rate ability; the game names the others by their number.
 */
public enum VendorAbilityType {
    MTKFRC(1);

    public final int type;

    VendorAbilityType(int type) {
        this.type = type;
    }
}
