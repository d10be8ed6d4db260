/*
 * Abstract base for an APM instance. The constructor stores the app id, key, strategy template,
 * reporter, session manager and device info it is given, copies id and key into the reporter, and
 * creates four event channels that every subclass inherits. The query and on* hooks default to
 * returning 0 or null, or to doing nothing, so a subclass overrides only the ones it handles. The
 * SDK's API methods further down are abstract and must all be implemented. The Android context is
 * not a constructor argument and stays null until attachContext.
 */
package com.valneria.apm.template;

import android.content.Context;

import com.valneria.apm.event.ApmEventChannel;
import com.valneria.apm.event.ApmEventChannelImpl;
import com.valneria.apm.portal.SessionManager;
import com.valneria.apm.reporter.ReporterInfo;
import com.valneria.apm.utils.DeviceInfo2;

import java.util.Map;

public abstract class ApmApiBase {
    protected String appId;
    /**
     * Public, and written only by attachContext here, so code that reads it must allow for null
     * before that call.
     */
    public Context context;

    protected String appKey;

    protected CCStrategyTemplate template;
    protected ApmEventChannel markLevelLoadChannel;
    protected ReporterInfo reporterInfo;
    /**
     * Public like context, so code outside the hierarchy reaches the session manager directly.
     */
    public SessionManager portal;
    /**
     * Holds the constructor's config argument.
     */
    protected DeviceInfo2 deviceInfo;

    protected ApmEventChannel qualityChannel;
    protected ApmEventChannel logChannel;
    protected ApmEventChannel fpsChannel;


    /**
     * The second argument is the app key, which the reporter also gets. Four event channels are
     * created for every instance, each under a fixed name that must not change.
     */
    public ApmApiBase(String appId, String appKey, CCStrategyTemplate strategy, ReporterInfo reporter, SessionManager portal, DeviceInfo2 config) {
        this.appId = appId;
        this.appKey = appKey;
        this.template = strategy;
        this.reporterInfo = reporter;
        this.portal = portal;
        this.deviceInfo = config;
        // A null reporter is accepted; nothing is registered and reporterInfo stays null.
        // Otherwise setAppInfo overwrites whatever id and key the reporter held, so the most
        // recently constructed instance sets what the reporter returns, unless setAppInfo is
        // called again elsewhere.
        if (reporter != null) {
            reporter.setAppInfo(appId, appKey);
        }

        this.markLevelLoadChannel = new ApmEventChannelImpl("TApmOnMarkLevelLoad", true);
        this.qualityChannel = new ApmEventChannelImpl("TApmOnSetQuality", true);
        this.logChannel = new ApmEventChannelImpl("TApmOnLog", true);
        this.fpsChannel = new ApmEventChannelImpl("TApmOnFpsNotify", true);
    }

    /**
     * Every query hook answers 0 by default, and queryString gives null; a subclass that handles a
     * query overrides the matching method.
     */
    public int queryBoolString(String key, String value, String param) {
        return 0;
    }

    public int queryValueString(String key, String value, String param) {
        return 0;
    }

    public int queryBool(String key, String value, boolean param) {
        return 0;
    }

    public int queryStringString(String key, String value, String param1, String param2) {
        return 0;
    }

    public String queryString(int code) {
        return null;
    }

    /**
     * The on* callbacks here do nothing unless overridden, so an event for an unhandled hook is
     * ignored without error.
     */
    public void onWarning(String warning) {
    }

    public void onShutdown() {
    }

    public void onDataString(String data) {
    }

    public void onUpdate() {
    }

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
     * Stores the application-wide context rather than the one passed in, which may be an Activity;
     * a null argument throws NullPointerException.
     */
    public void attachContext(Context context) {
        this.context = context.getApplicationContext();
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
     * Ignored by default; nothing here checks or scales the values before a subclass sees them.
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

    /**
     * Returns the template given to the constructor, possibly null; nothing in this class replaces
     * it afterwards.
     */
    public CCStrategyTemplate getStrategy() {
        return this.template;
    }

    public String getAppId() {
        // The id from the constructor; initContext takes its own appId argument, and this class
        // does not keep the two in step.
        return this.appId;
    }

    /**
     * The SDK's API, implemented by the APM instance.
     */
    public abstract int initContext(String appId, String appSecret, boolean debug);

    public abstract void release();

    public abstract String getErrorMsg(int errorCode);

    public abstract void setQuality(int fpsCap, int ultraLowDeviceLevel);

    public abstract void setDeviceClass(int lowerDevice);

    public abstract void setTargetFramerate(int fpsCap);

    public abstract void setOpenId(String userName);

    public abstract void setRevisedVersion(String versionName);

    public abstract void enableDebugMode();

    public abstract void syncServerTime(long timestamp);

    public abstract void markLevelLoad(String name);

    public abstract void markLevelLoadCompleted();

    public abstract void markLevelFin();

    public abstract void markLevelPause();

    public abstract void markLevelContinue();

    public abstract void onTopResumedActivityChanged(boolean topResumed);

    public abstract void beginTag(String tagName);

    public abstract void endTag();

    public abstract void beginExtTag(String tagName);

    public abstract void endExtTag(String tagName);

    public abstract void postEvent(int eid, String meta);

    public abstract void postEventWithParams(String eventName, Map<String, String> eventParams);

    public abstract void postEventWithParam(String eventName, String eventParam);

    public abstract void postCoordinates(float x, float y, float relativeX, float relativeY, float ratioX, float ratioY);

    public abstract void enableStepEvent();

    public abstract void linkStepEventSession(String openId);

    public abstract void postStepEvent(String step, int state, int loginType, int row, String oper, String details,
                                       boolean timewaste, boolean stepEnd);

    public abstract int checkDCLSByQcc(String channel, String version, String eid);

    public abstract int checkDCLSByQccSync(String channel, String version, String eid);

    public abstract int checkDCLSByString(String channel, String version, String eid, String bugly);

    public abstract void refreshPerfMonitor();

    public abstract void traceRoute(String sceneName);
}
