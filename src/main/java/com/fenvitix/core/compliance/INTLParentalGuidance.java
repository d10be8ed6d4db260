package com.fenvitix.core.compliance;

import android.app.Activity;

import com.fenvitix.tools.INTLNative;

/**
 * Parental guidance: the rules come from the SDK server through the native core.
 */
public class INTLParentalGuidance {
    public void initialize(Activity activity) {
        INTLNative.record("parentalGuidance", activity.getPackageName());
    }
}
