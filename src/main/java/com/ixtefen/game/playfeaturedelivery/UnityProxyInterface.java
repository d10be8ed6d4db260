/*
 * The callback contract that PFDManager drives to report install, cancel and deferred-install
 * outcomes, session states and download progress back to Unity.
 */
package com.ixtefen.game.playfeaturedelivery;

public interface UnityProxyInterface {
    void onCancelInstallSuccess(int sessionId);
    void onCancelInstallFailure(int errorCode, int sessionId);
    void onSuccess(int sessionId, String moduleNames);
    void onFailure(int errorCode, String moduleNames);
    /**
     * The status and errorCode values are taken unchanged from the Play session state.
     */
    void onStateUpdate(int sessionId, int status, long totalBytesToDownload, long bytesDownloaded, int errorCode);
    void onCheckSessionStateSuccess();
    void onCheckSessionStateFailure(int errorCode);
    void onCheckSessionStateComplete(int sessionId, int status);
    void onDeferredInstallComplete(String modules);
    void onDeferredInstallSuccess(String modules);
    void onDeferredInstallFailure(int errorCode, String modules);
}
