/*
 * Bridges Play Feature Delivery split installs to a Unity-side callback object. Unity registers a
 * UnityProxyInterface, then calls these methods to install, defer, cancel or inspect dynamic
 * feature modules, and each asynchronous Task outcome is relayed back through that interface. The
 * SplitInstallManager is created from UnityPlayer.currentActivity on first use, and this object
 * registers as its listener, so progress updates arrive in onStateUpdate and are forwarded too.
 * Module and library lists cross the bridge as semicolon-separated strings. destroy drops the
 * manager, and the next call builds a fresh one.
 */
package com.ixtefen.game.playfeaturedelivery;

import android.content.Context;
import android.content.IntentSender;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.unity3d.player.UnityPlayer;

import dalvik.system.BaseDexClassLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PFDManager implements SplitInstallStateUpdatedListener {
    private static final String TAG = "PFDManager";
    private SplitInstallManager splitInstallManager = null;
    private UnityProxyInterface unityProxyInterface = null;
    /**
     * Request code passed to the confirmation dialog started for the current Unity activity.
     */
    private final int MY_REQUEST_CODE = 18;
    /**
     * Session ID from the most recent successful startInstall. It stays 0 until one succeeds and
     * is only logged or forwarded.
     */
    private int mCurrentSessionid = 0;


    /**
     * Should run before the other calls, since it sets the callback target and creates the
     * manager. Calling it again replaces the callback but keeps the existing manager and its
     * listener registration.
     */
    public void registerUnityInterface(UnityProxyInterface unityProxyInterface) {
        this.unityProxyInterface = unityProxyInterface;
        initSplitInstallManager();
    }

    // Fires every callback once so the Unity side can verify the bridge
    public void checkBridge(int code) {
        if (this.unityProxyInterface != null) {
            unityProxyInterface.onSuccess(code, "");
            unityProxyInterface.onFailure(code, "");
            unityProxyInterface.onStateUpdate(code, 1, 2, 3, 4);
            unityProxyInterface.onCheckSessionStateComplete(1, 1);
            unityProxyInterface.onDeferredInstallComplete("modules");
        }
    }

    private void initSplitInstallManager() {
        if (splitInstallManager == null) {
            // UnityPlayer.currentActivity must be set here, because the manager is created from
            // it.
            splitInstallManager = SplitInstallManagerFactory.create(UnityPlayer.currentActivity);
            splitInstallManager.registerListener(this);
        }
    }

    public void destroy() {
        if (splitInstallManager != null) {
            // Unregistering before nulling stops the old manager from calling onStateUpdate. The
            // Unity callback is kept.
            splitInstallManager.unregisterListener(this);
            splitInstallManager = null;
        }
    }


    public void cancelInstall(final int sessionId) {
        Log.i(TAG, "cancelInstall, sessionId:" + sessionId);
        initSplitInstallManager();
        splitInstallManager.cancelInstall(sessionId)
                .addOnSuccessListener(aVoid -> {
                    if (unityProxyInterface != null) {
                        unityProxyInterface.onCancelInstallSuccess(sessionId);
                    }
                })
                .addOnFailureListener(exception -> {
                    // -6 is the default code for any failure that is not a SplitInstallException,
                    // and a RemoteException is also mapped to it.
                    int errorCode = -6;
                    if (exception instanceof SplitInstallException) {
                        errorCode = ((SplitInstallException) exception).getErrorCode();
                    }
                    if (exception instanceof RemoteException) {
                        errorCode = -6;
                    }
                    if (unityProxyInterface != null) {
                        unityProxyInterface.onCancelInstallFailure(errorCode, sessionId);
                    }
                });
    }

    public void startUpdate(final String moduleNames) {
        Log.i(TAG, "startUpdate, moduleName:" + moduleNames);
        initSplitInstallManager();
        // For example, "a;b" requests modules a and b. Empty names between separators are kept,
        // but trailing ones are dropped by split.
        String[] modules = moduleNames.split(";");
        SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
        for (String module : modules) {
            builder.addModule(module);
        }
        SplitInstallRequest request = builder.build();

        // On success the returned session ID is stored and reported together with the original
        // module string. On failure an error code is reported with that same string.
        splitInstallManager.startInstall(request)
                .addOnCompleteListener(task -> {
                    Log.i(TAG, "task Complete: " + mCurrentSessionid);
                })
                .addOnSuccessListener(sessionId -> {
                    Log.i(TAG, "connect gp onSuccess: " + sessionId);
                    mCurrentSessionid = sessionId;
                    Log.i(TAG, "onSuccess: ");
                    if (unityProxyInterface != null) {
                        unityProxyInterface.onSuccess(mCurrentSessionid, moduleNames);
                    }
                })
                .addOnFailureListener(exception -> {
                    Log.i(TAG, "onFailure." + exception.getLocalizedMessage());
                    int errorCode = -6;
                    if (exception instanceof SplitInstallException) {
                        errorCode = ((SplitInstallException) exception).getErrorCode();
                    }
                    if (exception instanceof RemoteException) {
                        errorCode = -6;
                    }
                    Log.i(TAG, "onFailure." + errorCode);
                    if (unityProxyInterface != null) {
                        unityProxyInterface.onFailure(errorCode, moduleNames);
                    }
                });


    }


    /**
     * Queues the modules for a later background install without creating a session. The complete
     * callback fires as well as success or failure. Unlike the other methods, it calls
     * unityProxyInterface without a null check, so registerUnityInterface must have run first.
     */
    public void deferredInstall(final String moduleNames) {
        Log.i(TAG, "startUpdate, moduleName:" + moduleNames);
        initSplitInstallManager();
        String[] modules = moduleNames.split(";");
        List<String> list = new ArrayList<>();
        for (String s : modules) {
            list.add(s);
        }

        // The failure listener reports -6 for any exception that is not a SplitInstallException.
        splitInstallManager.deferredInstall(list)
                .addOnCompleteListener(task -> unityProxyInterface.onDeferredInstallComplete(moduleNames))
                .addOnSuccessListener(o -> unityProxyInterface.onDeferredInstallSuccess(moduleNames))
                .addOnFailureListener(exception -> {
                    int errorCode = -6;
                    if (exception instanceof SplitInstallException) {
                        errorCode = ((SplitInstallException) exception).getErrorCode();
                    }
                    unityProxyInterface.onDeferredInstallFailure(errorCode, moduleNames);
                });
    }

    /**
     * Each installed module name is followed by a semicolon, in the set's iteration order. For
     * example, {a, b} gives "a;b;", and an empty set gives an empty result.
     */
    public String getInstalledModules() {
        Log.i(TAG, "getInstalledModules");
        initSplitInstallManager();
        Set<String> set = splitInstallManager.getInstalledModules();
        String result = "";
        for (String s : set) {
            result += s + ";";
        }
        return result;
    }

    public void checkSessionState() {
        Log.i(TAG, "checkSessionState");
        initSplitInstallManager();
        // The complete listener reports every known session's ID and status one at a time, but
        // only if the task succeeded. The success and failure listeners then each send one summary
        // call.
        splitInstallManager.getSessionStates()
                .addOnCompleteListener(task -> {
                    Log.i(TAG, "checkForActiveDownloads OnComplete");
                    if (!task.isSuccessful()) {
                        return;
                    }
                    for (SplitInstallSessionState state : task.getResult()) {
                        Log.i(TAG, " state.status()：" + state.status() + ", " + state.status());
                        if (unityProxyInterface != null) {
                            unityProxyInterface.onCheckSessionStateComplete(state.sessionId(), state.status());
                        }
                    }
                })
                .addOnSuccessListener(splitInstallSessionStates -> {
                    Log.i(TAG, "checkSessionState addOnSuccessListener");
                    if (unityProxyInterface != null) {
                        unityProxyInterface.onCheckSessionStateSuccess();
                    }
                })
                .addOnFailureListener(e -> {
                    Log.i(TAG, "checkSessionState addOnFailureListener e:" + e.getMessage());
                    if (unityProxyInterface != null) {
                        int errorCode = -6;
                        if (e instanceof SplitInstallException) {
                            errorCode = ((SplitInstallException) e).getErrorCode();
                        }
                        unityProxyInterface.onCheckSessionStateFailure(errorCode);
                    }
                });
    }

    /**
     * Asks the activity's class loader for the native library's path, which requires that loader
     * to be a BaseDexClassLoader. A null answer or any exception yields an empty path.
     */
    public String findLibrary(String libraryName) {
        Log.i(TAG, "findLibrary, libraryName:" + libraryName);
        String path = "";
        try {
            ClassLoader classLoader = UnityPlayer.currentActivity.getClassLoader();
            String p = ((BaseDexClassLoader) classLoader).findLibrary(libraryName);
            path = p == null ? "" : p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "findLibrary, path:" + path);
        return path;
    }

    public void loadLibrary(String librariesName) {
        Log.i(TAG, "loadLibrary, librariesName:" + librariesName);
        try {
            // Each library is loaded through a package context for this app. An exception stops
            // the loop, so the libraries after the failing one are not loaded.
            Context context = UnityPlayer.currentActivity.createPackageContext(UnityPlayer.currentActivity.getPackageName(), 0);

            String[] libraries = librariesName.split(";");
            for (String library : libraries) {
                SplitInstallHelper.loadLibrary(context, library);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStateUpdate(SplitInstallSessionState state) {
        Log.i(TAG, "onStateUpdate: " + " sessionId : " + state.sessionId() + "\t" + " status: " + state.status());
        // Every state change is forwarded first, whatever its status. The switch below only adds
        // logging or confirmation handling.
        if (unityProxyInterface != null) {
            unityProxyInterface.onStateUpdate(state.sessionId(), state.status(), state.totalBytesToDownload(), state.bytesDownloaded(), state.errorCode());
        }
        switch (state.status()) {
            case SplitInstallSessionStatus.DOWNLOADING: {
                Log.i(TAG, "onStateUpdate: 下载中: totalBytes:" + state.totalBytesToDownload() + "\t progress:" + state.bytesDownloaded());
                break;
            }
            // Starts the Play confirmation dialog for this session from the current Unity
            // activity. It is skipped when destroy has cleared the manager.
            case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION: {
                try {
                    if (splitInstallManager != null) {
                        splitInstallManager.startConfirmationDialogForResult(
                                state, UnityPlayer.currentActivity, MY_REQUEST_CODE);
                    }
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }
}
