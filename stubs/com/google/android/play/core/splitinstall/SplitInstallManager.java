package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Core's split-install manager (the app store's service is not part of this
 * project). The store delivers the modules that a caller set in availableModules; an install
 * larger than confirmationBytes waits for the user's confirmation. It keeps its sessions and the
 * device's installed modules, and reports each state change to the listeners on the main thread.
 */
public class SplitInstallManager {
    static final int MODULE_UNAVAILABLE = -2;
    static final int INVALID_REQUEST = -3;
    static final int SESSION_NOT_FOUND = -4;

    /** Module name to download size in bytes: what the store can deliver. */
    public static final Map<String, Long> availableModules = new HashMap<String, Long>();
    public static long confirmationBytes = Long.MAX_VALUE;
    public static final Set<String> installedModules = new LinkedHashSet<String>();

    private final Map<Integer, SplitInstallSessionState> sessions = new LinkedHashMap<Integer, SplitInstallSessionState>();
    private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<SplitInstallStateUpdatedListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int lastSessionId = 0;

    public void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Task<Integer> startInstall(SplitInstallRequest request) {
        // Play Core downloads in the background, but this stub runs the whole session within the
        // call. The downloaded bytes jump from none to the total, and a request is never refused
        // for too many active sessions.
        long total = 0;
        for (String module : request.moduleNames) {
            if (!availableModules.containsKey(module)) {
                return Task.forException(new SplitInstallException(MODULE_UNAVAILABLE));
            }
            if (!installedModules.contains(module)) {
                total += availableModules.get(module);
            }
        }
        if (installedModules.containsAll(request.moduleNames)) {
            return Task.forResult(0);
        }
        int sessionId = ++lastSessionId;
        SplitInstallSessionState state = new SplitInstallSessionState(sessionId, SplitInstallSessionStatus.PENDING,
                0, 0, total, request.moduleNames);
        report(state);
        if (total > confirmationBytes) {
            report(state, SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION, 0);
        } else {
            install(state);
        }
        return Task.forResult(sessionId);
    }

    public Task<Void> deferredInstall(List<String> moduleNames) {
        if (!availableModules.keySet().containsAll(moduleNames)) {
            return Task.forException(new SplitInstallException(MODULE_UNAVAILABLE));
        }
        // Here the modules count as installed at once, while Play Core installs deferred modules
        // later, when the store chooses.
        installedModules.addAll(moduleNames);
        return Task.forResult(null);
    }

    public Task<Void> cancelInstall(int sessionId) {
        SplitInstallSessionState state = sessions.get(sessionId);
        if (state == null) {
            return Task.forException(new SplitInstallException(SESSION_NOT_FOUND));
        }
        if (state.status() != SplitInstallSessionStatus.PENDING
                && state.status() != SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION) {
            return Task.forException(new SplitInstallException(INVALID_REQUEST));
        }
        report(state, SplitInstallSessionStatus.CANCELING, state.bytesDownloaded());
        report(state, SplitInstallSessionStatus.CANCELED, state.bytesDownloaded());
        return Task.forResult(null);
    }

    public Set<String> getInstalledModules() {
        return new LinkedHashSet<String>(installedModules);
    }

    public Task<List<SplitInstallSessionState>> getSessionStates() {
        return Task.forResult((List<SplitInstallSessionState>) new ArrayList<SplitInstallSessionState>(sessions.values()));
    }

    /** The user confirms at once: the waiting session goes on to install. */
    public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        SplitInstallSessionState current = sessions.get(state.sessionId());
        if (current == null || current.status() != SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION) {
            throw new IntentSender.SendIntentException("no confirmation pending for session " + state.sessionId());
        }
        install(current);
        return true;
    }

    private void install(SplitInstallSessionState state) {
        long total = state.totalBytesToDownload();
        report(state, SplitInstallSessionStatus.DOWNLOADING, total);
        report(state, SplitInstallSessionStatus.DOWNLOADED, total);
        report(state, SplitInstallSessionStatus.INSTALLING, total);
        installedModules.addAll(state.moduleNames);
        report(state, SplitInstallSessionStatus.INSTALLED, total);
    }

    private void report(SplitInstallSessionState state, int status, long downloaded) {
        report(new SplitInstallSessionState(state.sessionId(), status, 0, downloaded, state.totalBytesToDownload(),
                state.moduleNames));
    }

    private void report(final SplitInstallSessionState state) {
        sessions.put(state.sessionId(), state);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SplitInstallStateUpdatedListener listener : new ArrayList<SplitInstallStateUpdatedListener>(listeners)) {
                    listener.onStateUpdate(state);
                }
            }
        });
    }
}
