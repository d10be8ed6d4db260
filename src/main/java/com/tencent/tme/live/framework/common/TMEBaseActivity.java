/*
 * Base activity for every screen: it forces the configured language and a font scale of 1.0, runs
 * fullscreen with the screen kept on, and forwards each lifecycle event to LifecycleDispatcher
 * along with a lazily created ModuleManager. A static stack of weak references,
 * ActivityStack.activities, tracks the live screens. The size of that stack decides shared setup
 * and teardown. When the first activity is created, it sets up the image loaders, the resource
 * manager, the network monitor and the connection manager before pushing itself. When the last one
 * is destroyed, it removes itself, notifies the host and releases the same services. A
 * "liveSdkExit" notification finishes every subscribed activity.
 */
package com.tencent.tme.live.framework.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.tme.live.bridge.HostBridge;
import com.tencent.tme.live.cache.LimitedMemoryCache;
import com.tencent.tme.live.cache.LruMemoryCache;
import com.tencent.tme.live.compat.VersionInfo;
import com.tencent.tme.live.cache.DefaultFileCache;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.connect.ConnectErrorLog;
import com.tencent.tme.live.event.EventListener;
import com.tencent.tme.live.lifecycle.LifecycleDispatcher;
import com.tencent.tme.live.display.DisplayImageDownloader;
import com.tencent.tme.live.display.DisplayImageLoader;
import com.tencent.tme.live.download.HttpImageDownloader;
import com.tencent.tme.live.emoji.ExecutorHolder;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.emoji.LocaleMap;
import com.tencent.tme.live.emoji.PathUtil;
import com.tencent.tme.live.image.ImageManager;
import com.tencent.tme.live.imageloader.ImageOptions;
import com.tencent.tme.live.imageloader.ImageLoader;
import com.tencent.tme.live.imageloader.LoaderConfiguration;
import com.tencent.tme.live.listener.MinaListener;
import com.tencent.tme.live.loaderlog.LoaderLog;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.mina.MinaConfig;
import com.tencent.tme.live.connect.MinaManager;
import com.tencent.tme.live.mina.MinaStateListener;
import com.tencent.tme.live.ui.ModuleManager;
import com.tencent.tme.live.ui.ModuleManagerProvider;
import com.tencent.tme.live.hash.HashCodeHasher;
import com.tencent.tme.live.notify.NotificationCenter;
import com.tencent.tme.live.resource.ResourceManager;
import com.tencent.tme.live.sdk.ActivityStack;
import com.tencent.tme.live.sdk.LifecycleCallback;
import com.tencent.tme.live.sdk.MinaConnectCallback;
import com.tencent.tme.live.sdk.NetworkStateMonitor;
import com.tencent.tme.live.sdk.OrientationFixUtil;
import com.tencent.tme.live.util2.NetworkUtils;
import com.tencent.tme.live.worker.BackgroundHandler;
import com.tencent.tme.net.encrypt.MinaNetworkEngine;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TMEBaseActivity extends Activity implements ModuleManagerProvider {
    /**
     * Created on the first getPayload call and reused afterwards; this one instance goes to every
     * lifecycle dispatch.
     */
    public ModuleManager controller;

    /**
     * Used only as the log tag in onDestroy; it is not final, so a subclass can replace it.
     */
    public String logTag = "TMEBaseActivity";

    /**
     * The same instance is passed to subscribe in onCreate and to unsubscribe at the end of
     * onDestroy, so the unsubscribe matches the earlier subscription.
     */
    public final EventListener<Object> exitListener = new EventListener<Object>() {
        @Override
        public void onEvent(String name, Object param) {
            // Any other event name is ignored. The name must not be null, because equals is called
            // on it.
            if (name.equals("liveSdkExit")) {
                finish();
            }
        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        if (AppConfig.gameBean != null) {
            int language = AppConfig.gameBean.language;
            Resources resources = newBase.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            HashMap<Integer, Locale> locales = LocaleMap.localeMap;
            Locale locale;
            // A language code that has no entry in the map falls back to English instead of the
            // device locale.
            if (locales.containsKey(language)) {
                locale = locales.get(language);
            } else {
                locale = Locale.ENGLISH;
            }
            int sdkInt = VersionInfo.sdkInt;
            // From API 24, both the primary locale and the locale list are set, and the
            // configuration context replaces newBase, so super receives the localized context.
            if (sdkInt >= 24) {
                configuration.setLocale(locale);
                configuration.setLocales(new LocaleList(locale));
                newBase = newBase.createConfigurationContext(configuration);
            } else if (sdkInt < 17) {
                configuration.locale = locale;
            } else {
                configuration.setLocale(locale);
                newBase = newBase.createConfigurationContext(configuration);
            }
            // Also updates the original resources in place, so code that still holds the unwrapped
            // context sees the same locale.
            resources.updateConfiguration(configuration, displayMetrics);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The check is for exactly API 26. It runs before super.onCreate, because that is where
        // this platform version checks the requested orientation.
        if (Build.VERSION.SDK_INT == 26) {
            if (OrientationFixUtil.shouldFixOrientation(this)) {
                // clear the requested orientation of a translucent activity, which Oreo rejects
                boolean result = false;
                // Any failure, such as the private field being missing or inaccessible, is caught.
                // result then stays false, and the activity keeps its declared orientation.
                try {
                    Field field = Activity.class.getDeclaredField("mActivityInfo");
                    field.setAccessible(true);
                    ActivityInfo activityInfo = (ActivityInfo) field.get(this);
                    activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                    field.setAccessible(false);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TmeLog.info("onCreate fixOrientation when Oreo, result = " + result);
            }
        }

        super.onCreate(savedInstanceState);

        // From API 28, the window is kept out of the display cutout area.
        if (VersionInfo.sdkInt >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Subscribed before the first-activity setup so that an exit notification sent during
        // setup still reaches this activity.
        NotificationCenter.subscribe("liveSdkExit", exitListener);

        TmeLog.info("LifecycleTaskManager", "onCreate is called:" + getClass().getName()
                + "\uff0cmActivityTaskSize\uff1a" + ActivityStack.activities.size());

        // 做一些 Activity 堆栈创建之后必须做的事情，只有第一个创建的activity才需要执行
        if (ActivityStack.activities.size() == 0) {
            Context applicationContext = getApplicationContext();
            // The callback survives teardown because onDestroy never clears it, so a later first
            // activity reuses the same tracker. The cast below assumes the stored callback is an
            // ActivityTaskTracker; any other type would throw ClassCastException.
            if (ActivityStack.callback == null) {
                ActivityStack.callback = new ActivityTaskTracker();
            }
            LifecycleCallback callback = ActivityStack.callback;
            if (callback != null) {
                ActivityTaskTracker tracker = (ActivityTaskTracker) callback;
                // make sure the singleton exists
                ImageLoaderUtil.getInstance();
                // This try covers only the general ImageLoader setup. A failure is logged, and the
                // remaining managers are still initialized.
                try {
                    ImageOptions.ImageOptionsBuilder optionsBuilder = new ImageOptions.ImageOptionsBuilder();
                    optionsBuilder.cacheInMemory = true;
                    optionsBuilder.cacheOnDisk = true;
                    ImageOptions options = new ImageOptions(optionsBuilder);
                    File cacheDir = PathUtil.getImageCacheDir(applicationContext);
                    LoaderConfiguration.Builder configBuilder = new LoaderConfiguration.Builder(applicationContext);
                    // These checks only log a warning when an executor was already set on the
                    // builder, because the pool size, priority and order settings would then
                    // overlap it. The setting is applied either way.
                    if (configBuilder.taskExecutor != null || configBuilder.taskExecutorForCachedImages != null) {
                        LoaderLog.log(5, null,
                                "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.",
                                new Object[0]);
                    }
                    configBuilder.threadPoolSize = 3;
                    if (configBuilder.taskExecutor != null || configBuilder.taskExecutorForCachedImages != null) {
                        LoaderLog.log(5, null,
                                "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.",
                                new Object[0]);
                    }
                    configBuilder.threadPriority = 3;
                    configBuilder.denyCacheImageMultipleSizesInMemory = true;
                    // The LRU cache gets 2097152 (2 × 1024 × 1024), the memory cache size is
                    // 4194304 (4 × 1024 × 1024), and the disk size is 52428800 (50 × 1024 × 1024).
                    LoaderConfiguration.Builder cacheBuilder = configBuilder.memoryCache(new LruMemoryCache(2097152))
                            .memoryCacheSize(4194304).diskCacheSize(52428800);
                    HashCodeHasher fileNameGenerator = new HashCodeHasher();
                    // Warns when a disk cache is already set, because the file name generator
                    // assigned next would overlap it.
                    if (cacheBuilder.diskCache != null) {
                        LoaderLog.log(5, null,
                                "diskCache() and diskCacheFileNameGenerator() calls overlap each other", new Object[0]);
                    }
                    cacheBuilder.fileNameGenerator = fileNameGenerator;
                    if (cacheBuilder.taskExecutor != null || cacheBuilder.taskExecutorForCachedImages != null) {
                        LoaderLog.log(5, null,
                                "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.",
                                new Object[0]);
                    }
                    cacheBuilder.tasksProcessingOrder = 2;
                    // Caps the disk cache at 100 files.
                    LoaderConfiguration.Builder diskBuilder = cacheBuilder.diskCacheFileCount(100);
                    DefaultFileCache diskCache = new DefaultFileCache(cacheDir);
                    // Warns when a size or file-count limit is already set, because the explicit
                    // disk cache assigned below would overlap those limits.
                    if (diskBuilder.diskCacheMaxSize > 0L || diskBuilder.diskCacheMaxFileCount > 0) {
                        LoaderLog.log(5, null,
                                "diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other",
                                new Object[0]);
                    }
                    if (diskBuilder.fileNameGenerator != null) {
                        LoaderLog.log(5, null,
                                "diskCache() and diskCacheFileNameGenerator() calls overlap each other", new Object[0]);
                    }
                    diskBuilder.diskCache = diskCache;
                    // Default display options cache each image both in memory and on disk.
                    diskBuilder.defaultDisplayOptions = options;
                    diskBuilder.imageDownloader = new HttpImageDownloader(applicationContext, 5000, 30000);
                    LoaderConfiguration config = configBuilder.build();
                    // Initialization happens only once. If the loader is already initialized, its
                    // existing configuration is kept and this one is discarded.
                    if (ImageLoader.getInstance().isInited()) {
                        TmeLog.warn("ImageLoaderUitl", "ImageLoader has inited");
                    } else {
                        TmeLog.warn("ImageLoaderUitl", "ImageLoader is initing");
                        ImageLoader.getInstance().init(config);
                    }
                } catch (Exception e) {
                    ConnectErrorLog.logException(e, new StringBuilder("ImageLoader init failed : "),
                            "ImageLoaderUitl", null);
                }
                ImageManager imageManager = ImageManager.getInstance();
                // The application context is stored, not the activity, so the manager does not
                // hold on to this screen.
                imageManager.context = applicationContext;
                // The display loader gets 16777216 (16 × 1024 × 1024) for memory, with the same 50
                // MiB and 100-file disk limits.
                LoaderConfiguration displayConfig = new LoaderConfiguration.Builder(applicationContext)
                        .memoryCache(new LimitedMemoryCache(16777216)).memoryCacheSize(16777216)
                        .diskCacheSize(52428800).diskCacheFileCount(100).build();
                Context managerContext = imageManager.context;
                ImageOptions.ImageOptionsBuilder managerOptionsBuilder = new ImageOptions.ImageOptionsBuilder();
                managerOptionsBuilder.cacheInMemory = false;
                managerOptionsBuilder.cacheOnDisk = true;
                ImageOptions managerOptions = new ImageOptions(managerOptionsBuilder);
                // The image manager's own configuration allows 4 MiB in memory. Its default
                // options turn memory caching off and keep disk caching, so it relies on the disk
                // cache.
                LoaderConfiguration.Builder managerBuilder = new LoaderConfiguration.Builder(managerContext)
                        .memoryCache(new LimitedMemoryCache(4194304)).memoryCacheSize(4194304)
                        .diskCacheSize(52428800).diskCacheFileCount(100);
                managerBuilder.imageDownloader = new DisplayImageDownloader(managerContext);
                managerBuilder.defaultDisplayOptions = managerOptions;
                LoaderConfiguration managerConfig = managerBuilder.build();
                // The display loader is initialized before the image manager, each with its own
                // configuration.
                DisplayImageLoader.getInstance().init(displayConfig);
                imageManager.init(managerConfig);
                ResourceManager resourceManager;
                // Lazy singleton creation under the class lock, so two threads cannot create
                // separate instances. The same pattern appears again below and in onDestroy.
                synchronized (ResourceManager.class) {
                    if (ResourceManager.instance == null) {
                        ResourceManager.instance = new ResourceManager();
                    }
                    resourceManager = ResourceManager.instance;
                }
                resourceManager.init();
                NetworkStateMonitor monitor;
                synchronized (NetworkStateMonitor.class) {
                    if (NetworkStateMonitor.instance == null) {
                        NetworkStateMonitor.instance = new NetworkStateMonitor();
                    }
                    monitor = NetworkStateMonitor.instance;
                }
                // Listens for connectivity changes and screen-off only when the AppConfig context
                // exists. onDestroy unregisters with the same null check, so registration and
                // unregistration stay paired.
                if (AppConfig.getContext() != null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    filter.addAction("android.intent.action.SCREEN_OFF");
                    AppConfig.getContext().registerReceiver(monitor.receiver, filter);
                }
                // Fields holding keys and tokens are written as *** instead of their values; every
                // other MinaConfig field is logged as it is.
                TmeLog.info("initMinaConnect:"
                        + ("clientType=" + MinaConfig.clientType
                        + ",isDebug=" + MinaConfig.isDebug
                        + ",pluginVersion=" + MinaConfig.pluginVersion
                        + ",domainConn=" + MinaConfig.domainConn
                        + ",domainHttp=" + MinaConfig.domainHttp
                        + ",domainReport=" + MinaConfig.domainReport
                        + ",httpkey=***"
                        + ",httpSeq=" + MinaConfig.httpSeq
                        + ",defaultDecryptKey=***"
                        + ",tmeGameId=" + MinaConfig.tmeGameId
                        + ",authToken=***"
                        + ",appid=" + MinaConfig.appId
                        + ",openid=" + MinaConfig.openId
                        + ",channel=" + MinaConfig.channel
                        + ",partition=" + MinaConfig.partition
                        + ",platid=" + MinaConfig.platId
                        + ",area=" + MinaConfig.area
                        + ",regionid=" + MinaConfig.regionId
                        + ",gameid=" + MinaConfig.gameId
                        + ",lang=" + MinaConfig.lang
                        + ",gameToken=***"
                        + ",loginkit=" + MinaConfig.loginKit
                        + ",msdkUrlParam=" + MinaConfig.msdkUrlParam
                        + ",nickName=" + MinaConfig.nickName));
                MinaManager minaManager = MinaManager.getInstance();
                MinaConnectCallback connectCallback = new MinaConnectCallback(tracker);
                TmeLog.info("MinaManager", "MinaManager init : " + minaManager.initialized);
                // The flag is set before any setup work, so if a later step throws, setup is not
                // retried on the next first activity.
                if (!minaManager.initialized) {
                    minaManager.initialized = true;
                    synchronized (MinaNetworkEngine.class) {
                        try {
                            // A failure to load the native library is only printed, and the rest
                            // of the setup continues.
                            System.loadLibrary("encrypt");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // Callbacks are posted to the main thread. The request map and listener list
                    // are thread-safe collections because other threads may use them.
                    Looper mainLooper = Looper.getMainLooper();
                    minaManager.handler = new Handler(mainLooper);
                    minaManager.requestMap = new ConcurrentHashMap<>();
                    minaManager.listeners = Collections.synchronizedList(new ArrayList<>());
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    // The start time and current network type are recorded before the receiver is
                    // registered, so the first broadcast has a baseline to compare against.
                    minaManager.initTime = System.currentTimeMillis();
                    minaManager.networkType = NetworkUtils.getNetworkType(MinaConfig.context);
                    try {
                        Context context = MinaConfig.context;
                        if (context != null) {
                            // The receiver is registered only when MinaConfig.context is set. A
                            // registration error is logged and does not stop the connect below.
                            context.registerReceiver(minaManager.networkReceiver, filter);
                        }
                    } catch (Exception e) {
                        ConnectErrorLog.logException(e, new StringBuilder("registerReceiver error : "),
                                "MinaManager", null);
                    }
                    MinaStateListener stateListener = minaManager.stateListener;
                    List<MinaListener> listeners = MinaManager.getInstance().listeners;
                    if (listeners != null) {
                        // The listener is removed and then added again, so it appears once in the
                        // list even if it was registered before.
                        listeners.remove(stateListener);
                    }
                    MinaManager manager = MinaManager.getInstance();
                    if (manager.listeners == null) {
                        manager.listeners = new ArrayList<>();
                    }
                    manager.listeners.add(stateListener);
                    // The connect callback is attached before connect() is called, so even the
                    // first connection result reaches the tracker.
                    stateListener.callback = connectCallback;
                    minaManager.connect();
                }
            }
        }

        // A weak reference keeps the static stack from holding this activity alive. The push
        // happens after the size check, so only the first activity sees an empty stack.
        WeakReference<Activity> actWeakReference = new WeakReference<Activity>(this);
        ActivityStack.activities.push(actWeakReference);
        TmeLog.debug("LifecycleTaskManager",
                "addActivity StackSize:" + ActivityStack.activities.size() +
                        ",addActivityHashCode:" + this.hashCode());
        // The layout comes from the subclass through getLayoutId, after all shared setup is done.
        setContentView(getLayoutId());

    }

    @Override
    public void onDestroy() {

        TmeLog.info(logTag, "base onDestroyed is called:" + getClass().getName());
        LifecycleDispatcher.dispatch("onPreDestroy", getPayload());

        TmeLog.info("LifecycleTaskManager",
                "onDestroyed is called:" + getClass().getName() + ",hasCode:" + hashCode());
        //  onDestroyed 这里调用的时候，在 activity 堆栈中移除 自己 本次
        Iterator<WeakReference<Activity>> iterator = ActivityStack.activities.iterator();
        // Entries whose activity was already collected return null and are left in the stack, so
        // they still count toward the size checked below.
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity != null) {
                TmeLog.debug("LifecycleTaskManager",
                        "removeActivity weakActHashCode:" + activity.hashCode()
                                + ",removeActivityHashCode:" + hashCode());
                // Entries are matched by hashCode, not by reference. Every entry with an equal
                // hash is removed.
                if (activity.hashCode() == hashCode()) {
                    iterator.remove();
                }
            }
        }
        Stack<WeakReference<Activity>> activities = ActivityStack.activities;
        TmeLog.debug("LifecycleTaskManager",
                "removeActivity StackSize:" + activities.size() + ",removeActivityHashCode:" + hashCode());
        TmeLog.info("LifecycleTaskManager", "onDestroyed  mActivityTaskSize:" + activities.size());
        // the last activity is gone: release everything set up by the first one
        if (activities.size() == 0 && ActivityStack.callback != null) {
            try {
                // The host is told about the exit, with result "0", before any service is
                // released.
                JSONObject object = new JSONObject();
                try {
                    object.put("event", "quitCallback");
                    object.put("result", String.valueOf(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HostBridge.getInstance().call("callHostEngine", object);
                // The instance is cleared before its handler is emptied, so pending messages are
                // dropped rather than run, and then the handler thread is stopped.
                BackgroundHandler backgroundHandler = BackgroundHandler.getInstance();
                BackgroundHandler.instance = null;
                backgroundHandler.handler.removeCallbacksAndMessages(null);
                backgroundHandler.handlerThread.quit();
                HostBridge.instance = null;
                // The monitor is fetched (or created) only to unregister the receiver that
                // onCreate registered.
                NetworkStateMonitor monitor;
                synchronized (NetworkStateMonitor.class) {
                    if (NetworkStateMonitor.instance == null) {
                        NetworkStateMonitor.instance = new NetworkStateMonitor();
                    }
                    monitor = NetworkStateMonitor.instance;
                }
                if (AppConfig.getContext() != null) {
                    AppConfig.getContext().unregisterReceiver(monitor.receiver);
                }
                ImageManager.getInstance().release();
                // make sure the singleton exists
                ImageLoaderUtil.getInstance();
                // Image loader teardown has its own try, so a failure there is logged and the
                // later releases still run.
                try {
                    ImageLoader.getInstance().destroy();
                    ImageLoaderUtil.instance = null;
                } catch (Exception e) {
                    TmeLog.error("ImageLoaderUitl", "ImageLoaderUitl unInit error : " + e.getMessage(), null);
                }
                ResourceManager resourceManager;
                synchronized (ResourceManager.class) {
                    if (ResourceManager.instance == null) {
                        ResourceManager.instance = new ResourceManager();
                    }
                    resourceManager = ResourceManager.instance;
                }
                resourceManager.release();
                MinaManager.getInstance().release();
                ExecutorHolder executorHolder;
                synchronized (ExecutorHolder.class) {
                    if (ExecutorHolder.instance == null) {
                        ExecutorHolder.instance = new ExecutorHolder();
                    }
                    executorHolder = ExecutorHolder.instance;
                }
                try {
                    ExecutorService executorService = executorHolder.executor;
                    if (executorService != null) {
                        // shutdown lets tasks already submitted finish but rejects new ones. The
                        // holder is then cleared, so the next getInstance builds a fresh executor.
                        executorService.shutdown();
                    }
                    ExecutorHolder.instance = null;
                } catch (Exception e) {
                    TmeLog.error("ThreadPoolManager", "unInit error : " + e.getMessage(), null);
                }
            } catch (Exception e) {
                ConnectErrorLog.logException(e, new StringBuilder("releaseOther error : "),
                        "Commponentinitializer", null);
            }
        }

        // super.onDestroy runs only after the shared release, and the final dispatch and
        // unsubscribe follow it.
        super.onDestroy();
        TmeLog.info(logTag, "base onDestroyed is called:" + getClass().getName());
        LifecycleDispatcher.dispatch("onDestroy", getPayload());

        NotificationCenter.unsubscribe("liveSdkExit", exitListener);
    }

    /**
     * Not synchronized; it is expected to be called from lifecycle callbacks on the main thread.
     */
    public ModuleManager getPayload() {
        if (controller == null)
            controller = new ModuleManager(this);
        return controller;
    }

    @Override
    public ModuleManager getModuleManager() {
        return getPayload();
    }

    public abstract int getLayoutId();

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // With a system font scale of 1.3, for example, the scale is reset to 1.0 on the shared
        // configuration, so text ignores the user's font size setting. Each call repeats the
        // check.
        if (resources != null && resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Like the other lifecycle overrides below, this calls super first and then dispatches an
        // event of the same name with the payload and the callback's arguments.
        super.onActivityResult(requestCode, resultCode, data);
        LifecycleDispatcher.dispatch("onActivityResult", getPayload(), requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Super may finish the activity before the back event is dispatched.
        super.onBackPressed();
        LifecycleDispatcher.dispatch("onBackPressed", getPayload());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Routes the change through getResources so the font scale is reset to 1.0 before super
        // handles the new configuration.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LifecycleDispatcher.dispatch("onNewIntent", getPayload(), intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        LifecycleDispatcher.dispatch("onPause", getPayload());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LifecycleDispatcher.dispatch("onRestart", getPayload());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LifecycleDispatcher.dispatch("onRestoreInstanceState", getPayload(), savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LifecycleDispatcher.dispatch("onResume", getPayload());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dispatched after super has written its own state into outState, so listeners can add
        // entries to the same bundle.
        LifecycleDispatcher.dispatch("onSaveInstanceState", getPayload(), outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LifecycleDispatcher.dispatch("onStart", getPayload());
    }

    @Override
    public void onStop() {
        super.onStop();
        LifecycleDispatcher.dispatch("onStop", getPayload());

    }



    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26, when the orientation fix applies, the request is dropped entirely, so the
        // orientation cleared in onCreate stays unspecified.
        if (Build.VERSION.SDK_INT == 26) {
            if (OrientationFixUtil.shouldFixOrientation(this)) {
                TmeLog.info("avoid calling setRequestedOrientation when Oreo.");
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
