package com.belmeno.mgpa.superframe.service;

import com.belmeno.mgpa.superframe.VendorAbilityListener;

/**
 * Stand-in for the device vendor's ability event service (a device service): it keeps the
 * listener that its events go to.
 */
public final class VendorAbilityService {
    public static VendorAbilityListener listener;

    private VendorAbilityService() {
    }

    public static void init(VendorAbilityListener abilityListener) {
        listener = abilityListener;
    }
}
