package com.valneria.apm.cloudcontrol;

import com.valneria.apm.template.CCStrategyTemplate;

/**
 * The APM's cloud-control strategy: each feature is on unless cloud control turns it off. Step
 * events are off until the game enables them, and the Qualcomm graphics feature is on only for a
 * GPU that supports it.
 */
public class APMCCStrategy extends CCStrategyTemplate {
    public static final String MODULE_ENABLED = "APM_MODULE";

    private volatile boolean stepEventEnabled = false;
    private volatile boolean qualcommGfxEnabled = false;

    @Override
    public boolean checkModuleEnabled() {
        return getBool(MODULE_ENABLED, true);
    }

    @Override
    public boolean isFeatureEnabled(String key) {
        if (FEATURE_POST_STEP_EVENT.equals(key) && !stepEventEnabled) {
            return false;
        }
        if (FEATURE_QUALCOMM_GFX.equals(key) && !qualcommGfxEnabled) {
            return false;
        }
        return getBool(key, true);
    }

    public void enableApmStepEvent() {
        stepEventEnabled = true;
    }

    public void resetEnabledQualcommGfx(boolean enabled) {
        qualcommGfxEnabled = enabled;
    }
}
