package com.valneria.apm.template;

import android.content.Context;

import com.valneria.apm.event.ApmEventChannel;
import com.valneria.apm.event.ApmEventChannelImpl;
import com.valneria.apm.portal.SessionManager;
import com.valneria.apm.reporter.ReporterInfo;
import com.valneria.apm.utils.DeviceInfo2;

import java.util.Map;

/**
 * Base for the callbacks the runtime invokes. Most callbacks default to no-ops and the query
 * methods return 0, so a subclass overrides only what it needs.
 */
public abstract class ApmApiBase {
    protected String appId;
    public Context appContext;

    protected String appVersion;

    protected CCStrategyTemplate strategy;
    protected ApmEventChannel markLevelLoadChannel;
    protected ReporterInfo reporter;
    public SessionManager portal;
    protected DeviceInfo2 config;

    protected ApmEventChannel qualityChannel;
    protected ApmEventChannel logChannel;
    protected ApmEventChannel fpsChannel;


    /**
     * The second argument is stored in appVersion, not in a field of its own name. Four event
     * channels are created for every instance, each under a fixed name that must not change.
     */
    public ApmApiBase(String appId, String wantedAppId, CCStrategyTemplate strategy, ReporterInfo reporter, SessionManager portal, DeviceInfo2 config) {
        this.appId = appId;
        this.appVersion = wantedAppId;
        this.strategy = strategy;
        this.reporter = reporter;
        this.portal = portal;
        this.config = config;

        this.markLevelLoadChannel = new ApmEventChannelImpl("TApmOnMarkLevelLoad", true);
        this.qualityChannel = new ApmEventChannelImpl("TApmOnSetQuality", true);
        this.logChannel = new ApmEventChannelImpl("TApmOnLog", true);
        this.fpsChannel = new ApmEventChannelImpl("TApmOnFpsNotify", true);
    }

    /**
     * Returns 0 unless overridden. The same applies to queryValueString and queryStringString.
     */
    public int queryBoolString(String key, String value, String param) {
        return 0;
    }

    public int queryValueString(String key, String value, String param) {
        return 0;
    }

    /**
     * The abstract methods below must be implemented by every subclass. The remaining callbacks
     * are optional.
     */
    public abstract int queryBool(String key, String value, boolean param);

    public int queryStringString(String key, String value, String param1, String param2) {
        return 0;
    }

    public abstract String queryString(int code);

    public abstract void onWarning(String warning);

    public abstract void onShutdown();

    public abstract void onDataString(String data);

    public abstract void onUpdate();

    public void onLoadStartWith(String contextName, String sceneName) {
    }

    public void onLoadFinishWith(String contextName) {
    }

    public void onShutdownWith(String reason) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onFinish() {
    }

    /**
     * Keeps the application context so this long-lived object does not hold on to an Activity.
     * context must be non-null.
     */
    public void attachContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void onFinishWith(String value) {
    }

    public void onLevelChanged(int levelIndex) {
    }

    public void onPairNotify(String key, String value) {
    }

    public void onForeground() {
    }

    public void onBackground() {
    }

    /**
     * Called with one performance sample; the default ignores it.
     */
    public void onPerfSample(float _diffTime,
                             int _totalRSS,
                             int _javaRSS,
                             int _nativeRSS,
                             int _pss,
                             int _sysFreeMem,
                             int _sysTotalMem,
                             int _jvmpss,
                             int _jvmForkNum,
                             int _softwareTemperature, String _proportionSet) {
    }

    public void onStringSignal(String signal) {
    }

    public void onMap(Map<String, String> map) {
    }

    public void onKeyMap(String key, Map<String, String> map) {
    }

    public void onNamedMap(String name, Map<String, String> map) {
    }

    public void onPair(String key, String value) {
    }

    public void onMessage(String message) {
    }

    public void onText(String text) {
    }

    public void onSizeChanged(int mWidth, int mHeight) {
    }

    public void onDelay(int milliseconds) {
    }

    public void onTag(String tag) {
    }

    public void onTimestamp(long steps) {
    }

    public void onNamedIntEvent(int value, String name) {
    }

    public void onIntSignal(int signal) {
    }

    public void onFrameStats(float v1, float v2, float v3, float v4, float v5, float v6) {
    }

    public void onTrackRecord(String _path, int _or, int _width, int _height, String _stride, String _pixelFormat, boolean shiftHigh, boolean shiftWide) {
    }

    public void onEnabledChanged(boolean enabled) {
    }

    public void onReset() {
    }

    public void onResetWith(String value) {
    }

    public void onRelease() {
    }

    public CCStrategyTemplate getStrategy() {
        return this.strategy;
    }

    public String getAppId() {
        return this.appId;
    }
}
