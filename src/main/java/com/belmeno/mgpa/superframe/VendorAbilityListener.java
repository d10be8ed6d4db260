package com.belmeno.mgpa.superframe;

/** Events of the vendor's ability service. */
public interface VendorAbilityListener {
    void isSupported(VendorAbilityType ability, int supportedState, String param);

    void switchStateChange(VendorAbilityType ability, int state, String param);
}
