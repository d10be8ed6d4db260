/*
 * A singleton holding on/off switches for monitoring categories. The switches are volatile, so
 * readers on other threads see the latest value. setStrategy updates the Java switch and then
 * forwards the same type and flag to native code.
 */
package com.valneria.apm.apm;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.Logger;

public class LocalStrategy {
    public enum StrategyType {
        /**
         * The wire id is the ordinal, so reordering these entries changes what each integer type
         * means.
         */
        kMain,/// 0
        kFps,
        kMem,
        kCpu,
        kNet,
        kPower/// 5
    }

    private static final LocalStrategy instance = new LocalStrategy();

    private volatile boolean mainEnabled = true;
    private volatile boolean memEnabled = true;
    private volatile boolean netEnabled = true;
    private volatile boolean powerEnabled = true;

    private LocalStrategy() {};
    public static LocalStrategy getInstance() { return instance; }

    /**
     * type is the StrategyType ordinal; for example, 5 selects kPower. kFps (1) and kCpu (3) have
     * no Java switch but are still forwarded to native code. An out-of-range type is ignored
     * entirely, including the native call.
     */
    public void setStrategy(int type, boolean enabled) {
        StrategyType[] types = StrategyType.values();
        Logger.info("SetLocalStrategy call: " + type + " " + enabled + " ");
        if (type >= 0 && type < types.length) {
            StrategyType st = types[type];
            switch (st) {
                case kMain:
                    mainEnabled = enabled;
                    break;
                case kMem:
                    memEnabled = enabled;
                    break;
                case kNet:
                    netEnabled = enabled;
                    break;
                case kPower:
                    powerEnabled = enabled;
                    break;
                default:
                    break;
            }

            TApmNativeHelper.setLocalStrategy(type, enabled);
        }
    }

    public boolean isMemEnabled() { return memEnabled; }
    public boolean isNetEnabled() { return netEnabled; }
    public boolean isPowerEnabled() { return powerEnabled; }
    public boolean isMainEnabled() { return mainEnabled; }

}
