/*
 * Holds one ability event for the game. The constructor fixes ability and action, callers set the
 * public fields, and toJson then writes all five.
 */
package com.belmeno.mgpa.superframe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ability event as the game reads it (JSON).
 */
public class VendorAbilityStatus {
    private final VendorAbilityType ability;
    private final VendorAbilityAction action;
    public int supported;
    public int switchState;
    public String param = "";

    public VendorAbilityStatus(VendorAbilityType ability, VendorAbilityAction action) {
        this.ability = ability;
        this.action = action;
    }

    /**
     * Ability goes out as its numeric type (MTKFRC gives 1) and action as its constant name; param
     * is "" unless set.
     */
    public String toJson() throws JSONException {
        return new JSONObject()
                .put("ability", ability.type)
                .put("action", action.name())
                .put("supported", supported)
                .put("switchState", switchState)
                .put("param", param)
                .toString();
    }
}
