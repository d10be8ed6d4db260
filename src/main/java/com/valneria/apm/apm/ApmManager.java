/*
 * Coordinates APM monitoring for an Android app. initContext checks the context and the strategy
 * object, creates the monitors, registers them as foreground listeners and starts native
 * monitoring. After that, most public calls pass a checkEnabled gate and then forward to
 * TApmNativeHelper. Scene tracking is a small state machine held in sceneName, sceneLoaded,
 * sceneFinished and sceneSuspended; each markLevelLoad gives the new scene the next numeric level
 * id, which later tag, completion and finish calls reuse. Values that must survive restarts, such
 * as the user name and the last seen app version, are stored in the apm_cfg shared preferences.
 */
package com.valneria.apm.apm;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.valneria.apm.apm.auxiliary.AuxModule;
import com.valneria.apm.dcls.DclsChecker;
import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.collector.DataCollector;
import com.valneria.apm.session.SessionHandler;
import com.valneria.apm.stepevent.StepEventReporter;
import com.valneria.apm.perf.PerfMonitor;
import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.portal.SessionManager;
import com.valneria.apm.reporter.ReporterInfo;
import com.valneria.apm.reporter.RequestCosImp;
import com.valneria.apm.reporter.RequestImp;
import com.valneria.apm.template.ApmApiBase;
import com.valneria.apm.template.CCStrategyTemplate;
import com.valneria.apm.utils.ActivityUtils;
import com.valneria.apm.utils.ApmFileUtils;
import com.valneria.apm.utils.ApmLog;
import com.valneria.apm.utils.DeviceIdHelper;
import com.valneria.apm.utils.DeviceInfo2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class ApmManager extends ApmApiBase {

    /**
     * Starts with zero permits, so anything that acquires it blocks until initContext releases it
     * once, after moduleInited has been set on a successful init.
     */
    static Semaphore initSignal = new Semaphore(0);
    /**
     * Zero means startup timing has not begun; recordStartupTime uses this to run only on its
     * first call.
     */
    static long startElapsedTime = 0;
    /**
     * Set during initContext from checkVersionChanged, and true when the stored version string
     * differs from the running one.
     */
    static boolean versionChanged = false;

    private String userName = null;


    private APMCCStrategy ccStrategy = null;

    /**
     * Source of level ids. markLevelLoad takes the current value and then increments it, so the
     * first scene gets 30000 and the counter moves to 30001.
     */
    private int levelIdCounter = 30000;
    /**
     * Id of the scene opened by the last markLevelLoad. Every levelControl call for tags,
     * completion and finish passes it so native code can tie them to that scene.
     */
    private int currentLevelId = 30000;

    /**
     * Null means no scene is open. markLevelLoad sets it, markLevelFin clears it, and most scene
     * and tag calls refuse to run while it is null.
     */
    private String sceneName = null;
    private boolean sceneLoaded = false;
    private boolean sceneFinished = false;
    private int quality = 0;



    private DclsChecker dclsChecker = null;

    private boolean gfxInfoInited = false;

    /**
     * Open regular tags, newest on top. beginTag caps it at 8 entries, endTag pops it in
     * last-in-first-out order, and markLevelLoad clears it.
     */
    private Stack<String> tagStack = new Stack<String>();

    private PerformanceRoutine levelTracker = null;

    private DataCollector dataCollector = null;

    private FrameMonitor frameMonitor = null;

    private StepEventReporter stepEventReporter = null;

    /**
     * Becomes true only near the end of a successful initContext. checkEnabled fails every call
     * until then.
     */
    private boolean moduleInited = false;
    /**
     * Set before the later strategy checks in initContext, so any second call returns -1 whatever
     * the first call's outcome was.
     */
    private boolean initCalled = false;

    private boolean buglyVersionWritten = false;

    private long serverTime = 0;
    private long syncLocalTime = 0;

    private SessionHandler sessionHandler = new SessionHandler();

    //scene loading time
    private long sceneLoadStartTime = 0;
    private int sceneLoadDuration = 0;




    private PerfMonitor perfMonitor = null;

    private ResourceMonitor resourceMonitor = null;

    String deviceId = "";

    /**
     * Wall-clock time of the last server-info connection. markLevelLoad compares it with a 30-hour
     * interval to decide whether to reconnect.
     */
    private long lastConnectTime = 0;

    private AuxModule auxModule = null;


    /**
     * True between markLevelPause and markLevelContinue; while it is set, tag calls and load
     * completion are refused.
     */
    private boolean sceneSuspended = false;


    private ScreenBrightnessMonitor screenBrightnessMonitor = null;

    private CellularMonitor stateMonitor = null;

    final LocalStrategy localStrategy = LocalStrategy.getInstance();

    public ApmManager(String _appId, String appKey,CCStrategyTemplate _ccStrategy,ReporterInfo _reporterInfo,SessionManager sessionManager,DeviceInfo2 deviceInfo) {
        super( _appId, appKey, _ccStrategy,_reporterInfo, sessionManager,deviceInfo);
    }


    /**
     * Runs the gate shared by most public calls: strategy present, module inited, the named
     * feature enabled, then the local main switch. It stops at the first failing check, logging
     * which one failed, and returns false.
     */
    private boolean checkEnabled(String funcname,String strategy) {
        if (ccStrategy == null) {
            ApmLog.error("funcname: " + funcname + " cc is null");
            return false;
        }
        if (moduleInited == false) {
            ApmLog.error("APM module inited failed");
            return false;
        }
        if (!ccStrategy.isFeatureEnabled(strategy)) {
            ApmLog.notice("funcname: " + funcname + " disabled by qcc");
            return false;
        }
        if (!LocalStrategy.getInstance().isMainEnabled()) {
            ApmLog.warn("APM module stop");
            return false;
        }
        return true;
    }

    /**
     * Static and guarded by startElapsedTime, so only the first call records the elapsed-realtime
     * stamp and starts the poster thread. Elapsed realtime keeps counting through deep sleep and
     * does not follow wall-clock changes.
     */
    public static void recordStartupTime() {
        if (startElapsedTime != 0) {
            return;
        }
        startElapsedTime = SystemClock.elapsedRealtime();
        Runnable startUpFinishPoster = new StartUpTimePoster();
        Thread thread = new Thread(startUpFinishPoster);
        thread.setName("APM-startUpFinishThread");
        thread.start();

    }

    /**
     * Retries on every call while the id is still empty. Native code is given the id only once a
     * non-empty value comes back.
     */
    private void initDeviceId() {
        if (deviceId.isEmpty()) {
            deviceId = DeviceIdHelper.getDeviceId();
            if (!deviceId.isEmpty()) {
                TApmNativeHelper.SetCsDeviceId(deviceId);
            }
        }
    }


    // networking is treated as enabled whenever a strategy is present
    private boolean checkNetworking() {
        if (ccStrategy == null) {
            return false;
        }
        // The feature lookup's result is discarded; the method returns true for any non-null
        // strategy.
        ccStrategy.isFeatureEnabled("FEATURE_NETWORKING_MIN");
        return true;

    }


    /**
     * Works only on API 30 and above. It asks for at most one exit record of any pid (pid 0) for
     * this package and logs its reason, status, PSS, RSS and timestamp at debug level. Any
     * exception here is swallowed so init carries on.
     */
    private void reportExitInfo() {
        if (!ccStrategy.isFeatureEnabled("FEATURE_EXIT_INFO")) {
            return;
        }
        if (Build.VERSION.SDK_INT>=30) {
            try {
                ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (mgr == null) return;
                List<ApplicationExitInfo> exitInfoList = mgr.getHistoricalProcessExitReasons(deviceInfo.packageName, 0, 1);

                if (exitInfoList != null && exitInfoList.size() == 1) {
                    ApplicationExitInfo info = exitInfoList.get(0);
                    if (info != null) {
                        ApmLog.debug("ExitReason " + info.getReason() + " " + info.getStatus() + " " + ((int) info.getPss()) + " " + ((int) info.getRss()) + " " + info.getTimestamp());
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Writes a fixed marker value under a fixed key in a separate preferences file, skipping the
     * write when the stored value already matches. The written flag is set only after an actual
     * write, so a call that finds the value already present reads the preferences again on the
     * next call.
     */
    private void writeBuglyVersion() {
        if (context == null) {
            return;
        }
        if (buglyVersionWritten == false) {
            SharedPreferences settings = context.getSharedPreferences("BuglySdkInfos", 0);
            if (settings == null) return;
            String currentV = settings.getString("b563002ef4", "N/A");
            if (currentV != null && !currentV.equals("N/A") && currentV.equals("8.3.9.2.3.3")) {
                return;
            }
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("b563002ef4", "8.3.9.2.3.3");
            editor.commit();
            buglyVersionWritten = true;
        }
    }
    //return true if version changed
    private boolean checkVersionChanged() {

        // Version key format is name#code. For example, version 1.2 with code 12 gives "1.2#12".
        // On first run the stored default "N/A" differs, so the result is true.
        String currentVersion = deviceInfo.appVersionName + "#" + deviceInfo.appVersionCode;
        boolean result = false;
        String lastVersion = "";
        if(context!=null) {
            SharedPreferences settings = context.getSharedPreferences("apm_cfg", 0);
            if (settings != null) {
                lastVersion = settings.getString("apm_version_check", "N/A");
                if (!lastVersion.equals(currentVersion)) {
                    result = true;
                }
                // The current version is stored on every call, so only the first check after an
                // upgrade reports a change.
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putString("apm_version_check", currentVersion);
                    editor.commit();
                }
            }
        }

        ApmLog.debug("currentVersion :" +currentVersion + " " + lastVersion+ " " + result);

        return result;

    }


    /**
     * Two branches. If setOpenId ran before init, the in-memory name is persisted. Otherwise the
     * last saved name is loaded, defaulting to "APM_HN", and handed to native code. Both branches
     * read preferences through context, so this must run after the null-context check in
     * initContext.
     */
    private void restoreUserName()
    {

        if(userName!=null) {
            SharedPreferences settings = context.getSharedPreferences("apm_cfg", 0);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putString("apm_user_name", userName);
                    editor.commit();
                }
            }
        }
        if(userName==null)
        {
            SharedPreferences settings = context.getSharedPreferences("apm_cfg", 0);
            if (settings != null) {
                String lastUser = settings.getString("apm_user_name", "APM_HN");
                ApmLog.debug("retrive last login name : " + lastUser);
                userName = lastUser;
                if(userName!=null)
                   TApmNativeHelper.setOpenId(userName);
            }
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE, so tri_init is created empty or truncated to zero bytes on every
     * init. A FileNotFoundException is only printed, and init goes on to prepare the valneria
     * directory.
     */
    private void initFileState() {

        try {
            FileOutputStream outputstream = context.openFileOutput ("tri_init", 0);
            if (outputstream != null) {
                try {
                    outputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // Any other Throwable is rethrown, so it propagates out of initContext before the
            // directory step and after initCalled is already true.
            throw e;
        }
        ApmFileUtils.prepareDirectory(context.getFilesDir(),"valneria");
    }

    @Override
    public void release() {


    }

    @Override
    public void setQuality(int _fpscap, int _ultraLowDeviceLevel) {
        quality = _fpscap;
        TApmNativeHelper.setQuality(quality, _ultraLowDeviceLevel );
    }

    @Override
    public void setDeviceClass(int _lowerDevice) {
        TApmNativeHelper.setDeviceClass(_lowerDevice);
    }


    @Override
    public String getErrorMsg(int errorCode) {
        String eMsg = "";
        switch(errorCode) {
            case 130:
                eMsg = "InitContext, init more than once";
                break;
            case 131:
                eMsg = "InitContext, context is null";
                break;
            case 132:
                eMsg = "InitContext, CC disabled";
                break;
            case 133:
                eMsg = "InitContext, exception occurred";
                break;
            case 110:
                eMsg = "MarkLevelLoadCompleted, AppId is null";
                break;
            case 111:
                eMsg = "MarkLevelLoadCompleted, apm disabled";
                break;
            case 112:
                eMsg = "MarkLevelloadCompleted, no scene set";
                break;
            case 113:
                eMsg = "MarkLevelloadCompleted, current level is loaded";
                break;
            case 120:
                eMsg = "MarkLevelFin, appid is null";
                break;
            case 121:
                eMsg = "MarkLevelFin, apm disabled";
                break;
            case 122:
                eMsg = "MarkLevelFin, no scene set";
                break;
            case 123:
                eMsg = "MarkLevelFin, context is null";
                break;
            case 100:
                eMsg = "MarkLevelLoad, AppId is null";
                break;
            case 101:
                eMsg = "MarkLevelLoad, context is null";
                break;
            case 102:
                eMsg = "MarkLevelLoad, SceneName is null";
                break;
            case 103:
                eMsg = "MarkLevelLoad, CC disabled";
                break;
            case 104:
                eMsg = "MarkLevelLoad, Same scene name";
                break;
            case 0:
                break;
            default:
                eMsg = "unknown error: " + errorCode;
                break;
        }
        return eMsg;
    }
    @Override
    public void linkStepEventSession(String openId )
    {
        if (!checkEnabled("linkStepEventSession","POST_STEP_EVENT")) {
            return;
        }
        if (stepEventReporter == null) {
            stepEventReporter = new StepEventReporter(context, reporterInfo);
        }
        if (stepEventReporter != null) {
            stepEventReporter.linkSession(openId);
        }
        else
        {
            ApmLog.error("linkStepEventSession error, portal is null");
        }
    }

    @Override
    public void
    postEventWithParams(String eventName,
                                Map<String, String> eventParams) {

    }

    @Override
    public void postEventWithParam(String eventName,
                                String eventParam) {
    }

    @Override
    public void refreshPerfMonitor() {
        if (perfMonitor != null) {
            perfMonitor.refresh();
        }
    }


    @Override
    public void enableStepEvent() {
        if (!moduleInited) {
            ApmLog.error("APM module inited failed");
            return;
        }
        if (ccStrategy == null) {
            return;
        }
        ccStrategy.enableApmStepEvent();
    }

    @Override
    public void onTopResumedActivityChanged(boolean topResumed) {
        if (!topResumed) {
            if (sceneName != null) {
                markLevelFin();
            }
        }
    }

    @Override
    public void traceRoute(String sceneName) {

        if (!moduleInited) {
            ApmLog.error("APM module inited failed");
            return;
        }

        TApmNativeHelper.traceRoute(sceneName);

    }


    @Override
    public int initContext(String appId, String appSecret, boolean debug) {

        if(initCalled)
        {
            return -1;
        }
        if (context == null) {
            ApmLog.error(getErrorMsg(131));
            return 131;
        }

        // Runs before initCalled is set, so a call that fails the context check leaves no init
        // state behind.
        writeBuglyVersion();
        this.initCalled = true;

        if (dclsChecker == null) {
            dclsChecker = new DclsChecker(context, appId, deviceInfo);
        }

        // ccStrategy stays null unless the template passed to the constructor is an APMCCStrategy;
        // checkEnabled then rejects every gated call.
        if(template instanceof APMCCStrategy) {
            ccStrategy = (APMCCStrategy) template;
        }
        if(debug)
            enableDebugMode();
        // Must come before RequestImp.initOnce, which receives the user name restored here.
        restoreUserName();

        RequestImp.initOnce(context,appKey,userName,deviceInfo);
        RequestCosImp.initOnce(context);

        // Network setup runs on its own thread, so init does not wait for it.
        if(checkNetworking())
        {
           Thread t = new Thread ( new InitNetworkTask(this));
           t.start();
        }

        initFileState();

        // GPU info is fetched here with true and again in the first markLevelLoad with false.
        // Native errors in setting it are logged rather than allowed to abort init.
        EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(context, true);
        try {
            TApmNativeHelper.nativeSetGfxInfo(gpuInfo.getVendor(), gpuInfo.getRender(), gpuInfo.getVersion());
        } catch (Exception e) {
            ApmLog.error("NativeSetGfxInfo Error");
        }

        if (DeviceInfo2.isX86()) {
            if (!ccStrategy.isFeatureEnabled("X86_OPEN_COLLECT")) {
                ApmLog.error("x86 collection disabled by cc");
                return 10003;
            }
        }

        initDeviceId();

        // The LAUNCH_MSG task is started before the module-enabled check, so it can run even when
        // init later returns 10003.
        if(ccStrategy.isFeatureEnabled("LAUNCH_MSG")) {
            BootMsgTask startupTask = new BootMsgTask(this);
            Thread startupThread = new Thread(startupTask);
            startupThread.setName("APM-startupThread");
            startupThread.start();
        }

        if(!ccStrategy.checkModuleEnabled())
        {

            ApmLog.error("disabled by CC Strategy, init failed");
            return 10003;
        }

        if(ccStrategy.isFeatureEnabled("INIT")) {
            ApmLog.notice("APM SDK VERSION: 839");
            ApmFileUtils.init(context);
            lastConnectTime = System.currentTimeMillis();


            // Each monitor is created only if still null, but initCalled already blocks a second
            // init, so in practice each is built once per manager.
            if(dataCollector == null){
                dataCollector = new DataCollector();
                dataCollector.init(context);
            }
            if(levelTracker == null) {
                levelTracker = new PerformanceRoutine(context, ccStrategy,deviceInfo.monitorConfig);
            }

            if(frameMonitor == null) {
                frameMonitor = new FrameMonitor(context,ccStrategy);
            }

            if(perfMonitor == null)
            {
                perfMonitor = new PerfMonitor(context, ccStrategy);
            }

            if(resourceMonitor == null)
            {
                resourceMonitor = new ResourceMonitor(context, ccStrategy);
            }

            if(stateMonitor == null)
            {
                stateMonitor = new CellularMonitor(context, ccStrategy);
            }


            TApmNativeHelper.setGameActivity(ActivityUtils.getCurrentActivityName());

            // Every monitor goes into one list, so ActivityTracker can deliver the same foreground
            // changes to all of them. The brightness monitor joins only when its feature is
            // enabled.
            List<ForegroundListener> listeners = new ArrayList<ForegroundListener>();
            listeners.add(levelTracker);
            listeners.add(dataCollector);
            listeners.add(frameMonitor);
            listeners.add(perfMonitor);
            listeners.add(resourceMonitor);
            listeners.add(stateMonitor);


            if (ccStrategy.isFeatureEnabled("FEATURE_SCREEN_BRIGHTNESS")) {
                screenBrightnessMonitor = new ScreenBrightnessMonitor(context);
                listeners.add( screenBrightnessMonitor);
            }
            ActivityTracker.registerListeners(context, listeners);

            levelTracker.startMonitoring();

            TApmNativeHelper.startNativeMonitoring();

            ApmLog.info("ValneRia INIT SUCCESSED");

            // Set after native monitoring starts and before the semaphore release, so a thread
            // woken by initSignal already sees the module as inited.
            moduleInited = true;


            ApmManager.versionChanged = checkVersionChanged();

            initSignal.release();

            sessionHandler.init(context,ccStrategy);

            reportExitInfo();


        } else {
            ApmLog.error("init disabled by CC strategy, init failed");
            return 10003;
        }

        return 0;
    }



    /**
     * Ext tags are not pushed on tagStack, so they have no nesting limit, no duplicate check and
     * no pairing check. Begin and end are matched only by name in native code.
     */
    @Override
    public void beginExtTag(String tagName) {
        if (!checkEnabled("beginExtTag","EXT_TAG_FUNC")) {
            return;
        }
        if (sceneName == null) {
            ApmLog.error("beginExtTag error, there's no scene been marked");
            return;
        }
        if(sceneSuspended)
        {

            ApmLog.warn("beginExtTag ERROR, scene is suspended");
            return;
        }
        if(tagName == null)
        {
            ApmLog.error("AddTag ERROR, TagName is null");
            return;
        }

        // Sends the current scene's level id with the tag name; endExtTag uses the same id with a
        // different operation code.
        TApmNativeHelper.levelControl(currentLevelId, 15, 0, tagName, "");
        ApmLog.info("beginExtTag: "+tagName +" in Level " + sceneName);
    }

    @Override
    public void endExtTag(String tagName) {
        if (!checkEnabled("endExtTag","EXT_TAG_FUNC")) {
            return;
        }
        if (sceneName == null) {
            ApmLog.error("endExtTag error, there's no scene been marked");
            return;
        }
        if(sceneSuspended)
        {

            ApmLog.warn("endExtTag ERROR, scene is suspended");
            return;
        }
        if(tagName == null)
        {
            ApmLog.error("endExtTag ERROR, TagName is null");
            return;
        }


        TApmNativeHelper.levelControl(currentLevelId, 16, 0, tagName, "");
        if (ApmLog.isDebugEnabled()) {
            ApmLog.trace(0, "endTag");
        }
    }

    /**
     * Rejects a tag when no scene is open, when the scene is paused, when the name is null, when 8
     * tags are already open, or when the name equals the tag on top. For example, beginTag("a")
     * twice in a row leaves one "a" on the stack.
     */
    @Override
    public void beginTag(String tagName) {
        if (!checkEnabled("beginTag","TAG_FUNC")) {
            return;
        }
        if (sceneName == null) {
            ApmLog.error("AddTag ERROR, no current scene marked");
            if (ApmLog.isDebugEnabled()) {
                ApmLog.trace(-1, "beginTagError, no scene marked");
            }
            return;
        }
        if(sceneSuspended)
        {
            ApmLog.warn("beginTag ERROR, scene is suspended");
            return;
        }
        if(tagName == null)
        {
            ApmLog.error("AddTag ERROR, TagName is null");
            return;
        }
        if (tagStack.size() >= 8) {
            ApmLog.error("AddTag ERROR, reaches max limit 8, return");
            if (ApmLog.isDebugEnabled()) {
                ApmLog.trace(-1, "AddTag ERROR, reaches max limit 8");
            }
            return;
        }
        if (tagStack.size() != 0 && tagStack.peek().equals(tagName)) {
            ApmLog.error("AddTag ERROR, equals the last TagName : " + tagName);
            if (ApmLog.isDebugEnabled()) {
                ApmLog.trace(-1, "AddTag ERROR, equals the last TagName : " + tagName);
            }
            return;
        }
        // Pushed before the native call, so a later endTag pops and sends this name back under the
        // same level id.
        tagStack.push(tagName);
        TApmNativeHelper.levelControl(currentLevelId, 11, 0, tagName, "");
        ApmLog.info("BeginTag: " + tagName + " in Level " + sceneName);
        if (ApmLog.isDebugEnabled()) {
            ApmLog.trace(0, "BeginTag: " + tagName);
        }
    }

    @Override
    public void endTag() {
        if (!checkEnabled("endTag","TAG_FUNC")) {
            return;
        }
        // The empty-stack check runs before the suspension check, so on an empty stack the log
        // reports no tag rather than a paused scene.
        if (tagStack.size() == 0) {
            ApmLog.error("EndTag ERROR, there's no tag marked");
            if (ApmLog.isDebugEnabled()) {
                ApmLog.trace(-1, "EndTag ERROR, there's no tag marked");
            }
            return;
        }
        if(sceneSuspended)
        {
            ApmLog.warn("EndTag ERROR, scene is suspended");
            return;
        }
        String tagName = tagStack.pop();
        TApmNativeHelper.levelControl(currentLevelId, 13, 0, tagName, "");
        if (ApmLog.isDebugEnabled()) {
            ApmLog.trace(0, "endTag");
        }
    }


    @Override
    public void markLevelPause() {
        if (!checkEnabled("markLevelPause","TAG_FUNC")) {
            return;
        }
        if (sceneName == null) {
            ApmLog.error("markLevelPause ERROR, no current scene marked");
            return;
        }
        // Repeated pause calls are ignored, so the tracker and native code get one pause per
        // suspension.
        if(sceneSuspended)
            return;
        sceneSuspended = true;
        if(levelTracker != null)
        {
            levelTracker.onLevelPause();
        }
        TApmNativeHelper.postPause(1);
    }

    @Override
    public void markLevelContinue()
    {
        if (!checkEnabled("markLevelContinue","TAG_FUNC")) {
            return;
        }
        if (sceneName == null) {
            ApmLog.error("markLevelContinue ERROR, no current scene marked");
            return;
        }
        // Continue is ignored unless a pause is active, so it pairs one-to-one with
        // markLevelPause.
        if(!sceneSuspended)
            return;
        sceneSuspended = false;
        if(levelTracker != null)
        {
            levelTracker.onLevelContinue();
        }
        TApmNativeHelper.postPause(2);

    }

    @Override
    public void setOpenId(String userName) {
        if (userName == null) {
            return;
        }
        this.userName = userName;
        if(context!=null) {
            SharedPreferences settings = context.getSharedPreferences("apm_cfg", 0);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putString("apm_user_name", this.userName);
                    editor.commit();
                }
            }
        }

        TApmNativeHelper.setOpenId(userName);
        if (ApmLog.isDebugEnabled()) {
            ApmLog.trace(0, "setOpenId: " + userName);
        }
    }

    @Override
    public void markLevelFin() {
        if (!checkEnabled("markLevelFin","MARK_LEVEL_FIN"))
        {
            return;
        }
        if (sceneName == null) {
            ApmLog.error("markLevelFin, no scene marked");
            ApmLog.trace(-1, "markLevelFin, no scene marked");
            return;
        }

        if(sceneSuspended)
        {
            markLevelContinue();
        }

        // sceneLoaded is reset so the next scene must report completion again; sceneFinished marks
        // that no scene is active.
        sceneFinished = true;
        sceneLoaded = false;

        TApmNativeHelper.levelControl(currentLevelId, 3, 0, sceneName, "");

        ApmLog.info("markLevelFin, Level : "+sceneName);

        String curScene = sceneName;

        sceneName = null;
        if (levelTracker != null) {
            levelTracker.onLevelFin();
        }
        ApmLog.trace(0, "markLevelFin, sceneName: " + curScene);
    }

    @Override
    public void setRevisedVersion(String versionName) {
        // An empty or null name is only logged; the value is still passed to native code.
        if (versionName == null || versionName.isEmpty()) {
            ApmLog.error("VersionName is NULL or is empty");
        }
        TApmNativeHelper.setRevisedVersion(versionName);
    }

    @Override
    public void enableDebugMode() {
        ApmLog.enableDebug();
        TApmNativeHelper.enableDebugMode();
    }


    @Override
    public void setTargetFramerate(int fpsCap) {
        TApmNativeHelper.setTargetFramerate(fpsCap);
    }

    @Override
    public void postStepEvent(String step,
                                int state,
                                int loginType,
                                int row,
                                String oper,
                                String details,
                                boolean timewaste,
                                boolean stepEnd) {
        if (!checkEnabled("postStepEvent","POST_STEP_EVENT"))
        {
            return;
        }
        if (stepEventReporter == null) {
            stepEventReporter = new StepEventReporter(context, reporterInfo);
        }
        if (stepEventReporter != null) {
            stepEventReporter.postStepEvent(step, state, loginType, row, oper, details);
        }

    }

    @Override
    public int checkDCLSByQcc(String channel, String version, String eid) {
        if (!checkEnabled("checkDCLSByQcc","DEF_DCLS")) {
            return -1;
        }
        if (dclsChecker == null) {
            return -1;
        }
        return dclsChecker.checkByQcc(channel, version, eid);
    }

    @Override
    public int checkDCLSByQccSync(String channel, String version, String eid) {
        if (!checkEnabled("checkDCLSByQccSync","DEF_DCLS")) {
            return -1;
        }
        if (dclsChecker == null) {
            return -1;
        }
        return dclsChecker.checkByQccSync(channel, version, eid);
    }

    @Override
    public int checkDCLSByString(String channel, String version, String eid, String bugly) {
        if (!checkEnabled("checkDCLSByString","DEF_DCLS")) {
            return -1;
        }
        if (dclsChecker == null) {
            return -1;
        }
        return dclsChecker.checkByString(channel, version, eid, bugly);

    }


    @Override
    public void postCoordinates(float x, float y, float relativeX, float relativeY, float ratioX, float ratioY) {

        if (!checkEnabled("postCoordinates","POST_TRACK_STATE")) {
            return;
        }
        TApmNativeHelper.postCoordinates(x, y, relativeX, relativeY, ratioX, ratioY);
    }


    @Override
    public void postEvent(int eid, String meta) {

        if (!checkEnabled("postDyeingEvent","POST_EVENT")) {
            return;
        }
        String eventMeta = meta;
        // Blank metadata and the literal "NA" are both sent as null, so "  " and "NA" reach native
        // code the same way as a missing value.
        if (eventMeta != null && ((eventMeta.trim().length() == 0) || "NA".equals(eventMeta))) {
            eventMeta = null;
        }

        TApmNativeHelper.postEvent(eid, eventMeta);
    }



    @Override
    public void markLevelLoad(String name) {

        if (!checkEnabled("markLevelLoad","MARK_LEVEL_LOAD"))
        {
            return;
        }
        if (name == null) {
            ApmLog.error(getErrorMsg(102));
            return;
        }
        UUID uuid = UUID.randomUUID();
        DeviceIdHelper.setSessionInfo(reporterInfo.getAppId(),reporterInfo.getAppKey(),uuid.toString());

        initDeviceId();
        // Tags left open from the previous scene are dropped, not ended, when a new scene starts.
        if (tagStack != null) {
            tagStack.clear();
        }


        // Runs once per manager on the first scene load. The Qualcomm flag is reset to true only
        // for a "qualcomm" vendor on API 29 or above, and the tracker then reads the resulting
        // QUALCOMM_GFX feature.
        if (!gfxInfoInited) {
            EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(context, false);
            TApmNativeHelper.nativeSetGfxInfo(gpuInfo.getVendor(), gpuInfo.getRender(), gpuInfo.getVersion());
            ApmLog.debug(gpuInfo.getVendor() + " " + gpuInfo.getRender() + "  " + gpuInfo.getVersion());
            if ((Build.VERSION.SDK_INT >= 29) && ("qualcomm".equalsIgnoreCase(gpuInfo.getVendor()))) {
                ccStrategy.resetEnabledQualcommGfx(true);
            } else {
                ccStrategy.resetEnabledQualcommGfx(false);
            }

            levelTracker.setQualcommGfxEnabled(ccStrategy.isFeatureEnabled("QUALCOMM_GFX"));

            gfxInfoInited = true;
        }

        // A repeat load of the scene that is already open is ignored, so the level id and timers
        // are not reset.
        if (sceneName != null && name.equals(sceneName)&&!sceneFinished) {
            ApmLog.error("MarkLevelLoad: scene name is the same, sceneName : " + sceneName);
            ApmLog.trace(-1, "markLevelLoad repeated: " + name + ", filtered");
            return;
        }
        // 1000*3600*30 is 108,000,000 ms, or 30 hours since the last connection; the time is
        // updated before the reporter thread starts, so at most one reconnect fires per interval.
        if((System.currentTimeMillis()-lastConnectTime)>(1000*3600*30))
        {
            if(checkNetworking()) {
                lastConnectTime = System.currentTimeMillis();
                ApmLog.debug("re-connect server info");
                Thread t = new Thread(new ServerInfoReporter(this));
                t.start();
            }
        }
        // A still-open earlier scene is finished here, under its own level id, before
        // currentLevelId advances below.
        if (sceneName != null) {

            markLevelFin();
            ApmLog.trace(0,"markLevelLoad without markLevelFin: " + name + " , auto markLevelFin");
        }
        sceneFinished = false;
        sceneLoaded = false;

        String sceneNameS = name;
        // An empty name is replaced by "A_DEF_NULL_" so native code never gets an empty scene
        // name.
        if(name.length()==0)
            sceneNameS = "A_DEF_NULL_";
        sceneName = sceneNameS;
        currentLevelId = levelIdCounter++;
        String mainActivityName = ActivityUtils.getCurrentActivityName();
        ApmLog.debug(" main activity :" + mainActivityName);
        TApmNativeHelper.setGameActivity(mainActivityName);
        TApmNativeHelper.levelControl(currentLevelId, 1, quality,sceneNameS,uuid.toString());
        if(ccStrategy!=null) {
            if (ccStrategy.isFeatureEnabled("LOW_MEM_STATE_REPORT")) {
                TApmNativeHelper.readLowMemInfoMmap();
            }
        }

        ApmLog.info("MarkLevelLoad, Level : "+sceneNameS);

        if (levelTracker != null) {
            levelTracker.onLevelLoad();
        }
        // Taken after all the native calls, so the measured load time covers only the span up to
        // markLevelLoadCompleted.
        sceneLoadStartTime = System.currentTimeMillis();
        ApmLog.trace(0, "markLevelLoad: " + sceneNameS);
    }


    @Override
    public void markLevelLoadCompleted() {

        if (!checkEnabled("markLevelLoadCompleted","MARK_LEVEL_LOAD_COMPLETED")) {
            return;
        }
        if(sceneSuspended)
        {
            ApmLog.warn("markLevelLoadCompleted ERROR, scene is suspended");
            return;
        }
        if (sceneName == null) {
            ApmLog.error("MarkLevelloadCompleted:  no current scene marked");
            if (ApmLog.isDebugEnabled()) {
                ApmLog.trace(-1, "MarkLevelloadCompleted:  no current scene marked");
            }
            return;
        }
        if (sceneLoaded) {
            ApmLog.error("MarkLevelloadCompleted:  the current level is loaded, " + sceneName);
            if (ApmLog.isDebugEnabled()) {
                ApmLog.trace(-1, "MarkLevelloadCompleted:  the current level is loaded, " + sceneName);
            }
            return;
        }

        sceneLoaded = true;
        TApmNativeHelper.levelControl(currentLevelId, 2, 0, sceneName, "");
        sceneLoadDuration = (int)(System.currentTimeMillis() - sceneLoadStartTime);
        ApmLog.info("scene loaded time: "+ sceneName+" "+sceneLoadDuration);
        if (ApmLog.isDebugEnabled()) {
            ApmLog.trace(0, "MarkLevelloadCompleted:  " + sceneName);
        }
    }


    @Override
    public void syncServerTime(long timestamp) {
        serverTime = timestamp;
        // The local side is stored in seconds (milliseconds divided by 1000), and both values go
        // to native code together so it can compute the offset.
        syncLocalTime = System.currentTimeMillis() / 1000;
        TApmNativeHelper.syncServerTime(serverTime, syncLocalTime, 1);
    }


}
