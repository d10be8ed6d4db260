/*
 * Base for a feature strategy. It names the string keys of switchable features and leaves to
 * subclasses whether the module as a whole, and a single feature, are enabled. It also provides
 * typed getters that read configuration values through the native helper. Because the getters are
 * final, every strategy reads values the same way and differs only in its two enable checks.
 */
package com.valneria.apm.template;

import com.valneria.apm.jni.TApmNativeHelper;

/**
 * The key values follow no single pattern: FEATURE_INIT is "INIT", while
 * FEATURE_SCREEN_BRIGHTNESS, FEATURE_EXIT_INFO and FEATURE_NETWORKING_MIN keep the prefix in their
 * value. A key therefore can't be inferred from its constant's name, so pass the constant itself.
 */
public abstract class CCStrategyTemplate {
    /**
     * @hide
     */
    public static final String FEATURE_INIT = "INIT";
    /**
     * @hide
     */
    public static final String FEATURE_POST_FRAME = "POST_FRAME";
    /**
     * @hide
     */
    public static final String FEATURE_POST_STEP_EVENT = "POST_STEP_EVENT";
    /**
     * @hide
     */
    public static final String FEATURE_CHECK_DECLS_BY_QCC = "CHECK_DECLS_BY_QCC";
    /**
     * @hide
     */
    public static final String FEATURE_POST_EVENT = "POST_EVENT";
    /**
     * @hide
     */
    public static final String FEATURE_MARK_LEVEL_LOAD = "MARK_LEVEL_LOAD";
    /**
     * @hide
     */
    public static final String FEATURE_MARK_LEVEL_LOAD_COMPLETED = "MARK_LEVEL_LOAD_COMPLETED";
    /**
     * @hide
     */
    public static final String FEATURE_MARK_LEVEL_FIN = "MARK_LEVEL_FIN";
    /**
     * @hide
     */
    public static final String FEATURE_POST_TRACK_STATE = "POST_TRACK_STATE";
    /**
     * @hide
     */
    public static final String FEATURE_POST_VALUE_XX = "POST_VALUE_XX";
    /**
     * @hide
     */
    public static final String FEATURE_SET_QUALITY = "SET_QUALITY";
    /**
     * @hide
     */
    public static final String FEATURE_SET_SERVERINFO = "SET_SERVERINFO";
    /**
     * @hide
     */
    public static final String FEATURE_SET_VERSION_IDEN = "SET_VERSION_IDEN";
    /**
     * @hide
     */
    public static final String FEATURE_ENABLED_DEBUG_MODE = "ENABLED_DEBUG_MODE";
    /**
     * @hide
     */
    public static final String FEATURE_SCREEN_BRIGHTNESS = "FEATURE_SCREEN_BRIGHTNESS";
    /**
     * @hide
     */
    public static final String FEATURE_CELL_SIGNAL = "FEATURE_CELL_SIGNAL";
    /**
     * @hide
     */
    public static final String FEATURE_BOARDCAST_RECEIVER = "BOARDCAST_RECEIVER";
    /**
     * @hide
     */
    public static final String FEATURE_PROCESS_ALIVE_MONITOR = "PROCESS_ALIVE_MONITOR";
    /**
     * @hide
     */
    public static final String FEATURE_LIFECYCLE = "LIFECYCLE";
    /**
     * @hide
     */
    public static final String FEATURE_THERMAL_STATUS_CHANGE = "THERMAL_STATUS_CHANGE";
    /**
     * @hide
     */
    public static final String FEATURE_EXTERNAL_FLASH = "EXTERNAL_FLASH";
    /**
     * @hide
     */
    public static final String FEATURE_LOW_MEM_STATE_REPORT = "LOW_MEM_STATE_REPORT";
    /**
     * @hide
     */
    public static final String FEATURE_POST_NETWORK_LATENCY = "POST_NETWORK_LATENCY";
    /**
     * @hide
     */
    public static final String FEATURE_EXIT_INFO = "FEATURE_EXIT_INFO";
    /**
     * @hide
     */
    public static final String FEATURE_QUALCOMM_GFX = "QUALCOMM_GFX";
    /**
     * @hide
     */
    public static final String FEATURE_DISPLAY_LISTENER = "DISPLAY_LISTENER";
    /**
     * @hide
     */
    public static final String FEATURE_CHECK_DECLS_BY_STRING = "FEATURE_CHECK_DECLS_BY_STRING";
    /**
     * @hide
     */
    public static final String FEATURE_NETWORKING_MIN = "FEATURE_NETWORKING_MIN";
    public static final String FEATURE_DEF_DCLS = "DEF_DCLS";
    /**
     * @hide
     */
    public static final String FEATURE_BATTERY_SAVE_MODE = "BATTERY_SAVE_MODE";
    /**
     * @hide
     */
    public static final String FEATURE_BATTERY_ENERGY = "BATTERY_ENERGY";
    /**
     * @hide
     */
    public static final String FEATURE_LOCAL_SETTLE = "LOCAL_SETTLE";
    /**
     * @hide
     */
    public static final String FEATURE_TRACE_THREAD = "TRACE_THREAD";
    /**
     * @hide
     */
    public static final String FEATURE_LAUNCHMSG = "LAUNCH_MSG";
    /**
     * @hide
     */
    public static final String FEATURE_SAVE_FPS = "SAVE_FPS";
    /**
     * @hide
     */
    public static final String FEATURE_DETECH_IN_TIMEOUT = "DETECH_IN_TIMEOUT";
    /**
     * @hide
     */
    public static final String FEATURE_TAG_FUNC = "TAG_FUNC";
    /**
     * @hide
     */
    public static final String FEATURE_EXT_TAG_FUNC = "EXT_TAG_FUNC";
    /**
     * @hide
     */
    public static final String FEATURE_SET_OPENID = "SET_OPENID";

    /**
     * @hide
     */
    public static final String FEATURE_X86_OPEN_COLLECT = "X86_OPEN_COLLECT";

    /**
     * @hide
     */
    public static final String FEATURE_CHECK_DECLS_BY_QCC_SYNC = "CHECK_DECLS_BY_QCC_SYNC";

    /**
     * Does no setup; the base keeps no state of its own, only constants and forwarding getters.
     */
    public CCStrategyTemplate() {

    }

    /**
     * @hide
     */
    public abstract boolean checkModuleEnabled();

    /**
     * @hide
     */
    public abstract boolean isFeatureEnabled(String key);

    /**
     * @hide
     */
    public final double getDouble(String key, double defVal) {
        // Each typed getter hands the key and default straight to its matching native call, with
        // no checks, caching or conversion in Java, so each read is a fresh native call.
        return TApmNativeHelper.getDoubleByCCService(key, defVal);
    }

    /**
     * @hide
     */
    public final int getInt(String key, int defVal) {
        // The int value comes from its own native call, not from narrowing getLong or getDouble.
        return TApmNativeHelper.getIntByCCService(key, defVal);
    }

    /**
     * @hide
     */
    public final long getLong(String key, long defVal) {
        return TApmNativeHelper.getLongByCCService(key, defVal);
    }

    /**
     * @hide
     */
    public final boolean getBool(String key, boolean defVal) {
        return TApmNativeHelper.getBoolByCCService(key, defVal);
    }

    /**
     * @hide
     */
    public final String getString(String key, String wantedAppId, String defVal) {
        // Only key and defVal are forwarded; wantedAppId is accepted but not passed to the lookup,
        // so the result does not depend on it.
        return TApmNativeHelper.getStringByCCService(key, defVal);
    }
}
