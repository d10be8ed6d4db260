package com.belmeno.mgpa.superframe;

/** What a status sent to the game tells. */
public enum VendorAbilityAction {
    IsSupported, SwitchStateChange
}
