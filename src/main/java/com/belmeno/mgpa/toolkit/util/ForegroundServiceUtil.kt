/*
 * Records whether a data-sync or media-processing foreground service has reached its timeout, and
 * clears both records whenever any activity resumes. On first use the singleton registers itself
 * for activity lifecycle callbacks, so the app context must be an Application or the cast fails.
 * The flags are volatile, so a write on one thread is seen by readers on other threads.
 */
package com.belmeno.mgpa.toolkit.util

import android.app.Activity
import android.app.Application
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle

object ForegroundServiceUtil : Application.ActivityLifecycleCallbacks {

    private const val TAG = "ForegroundServiceUtil"

    @Volatile
    private var isDataSyncTimeout = false

    @Volatile
    private var isMediaProcessingTimeout = false

    init {
        (AppUtil.getAppContext() as Application).registerActivityLifecycleCallbacks(this)
    }

    private fun handleDataSyncServicesTimeout() {
        LogUtil.d(TAG, "handleDataSyncServicesTimeout")
        isDataSyncTimeout = true
    }

    private fun handleMediaProcessingServicesTimeout() {
        LogUtil.d(TAG, "handleMediaProcessingServicesTimeout")
        isMediaProcessingTimeout = true
    }

    fun checkDataSyncTimeout() : Boolean {
        // Below API 35 this always reports false, even if a timeout was recorded.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            isDataSyncTimeout
        } else {
            false
        }
    }

    fun checkMediaProcessingTimeout() : Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            isMediaProcessingTimeout
        } else {
            false
        }
    }

    fun handleServicesTimeout(fgsType: Int) {
        // Other foreground service types are ignored and leave both flags unchanged.
        when(fgsType) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC -> {
                handleDataSyncServicesTimeout()
            }
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROCESSING -> {
                handleMediaProcessingServicesTimeout()
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        LogUtil.d(TAG, "onActivityResumed")
        // Resuming any activity resets both flags, so a timeout is reported only until the next
        // resume.
        isDataSyncTimeout = false
        isMediaProcessingTimeout = false
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
