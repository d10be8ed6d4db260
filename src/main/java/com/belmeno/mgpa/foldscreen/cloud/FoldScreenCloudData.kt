/*
 * Reads fold-screen settings by reflection from the INSTANCE field of a SharedConfig class and
 * caches three flags that the getters return. Every flag reads false until loadFoldScreenConfig
 * runs. An exception is printed and stops loading partway, so flags assigned before the failure
 * keep their new values while the rest keep their old ones.
 */
package com.belmeno.mgpa.foldscreen.cloud

import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.Reflect
import org.json.JSONObject

object FoldScreenCloudData {
    private var featureOpen = false
    private var foldDeviceInCloud = false
    private var windowInfoTrackerEnabled = false

    fun loadFoldScreenConfig() {
        try {
            val sharedConfig = Reflect.onClass("com.belmeno.mgpa.function.SharedConfig")
                .field("INSTANCE")
            featureOpen = sharedConfig.call("isFoldScreenOpen").get<Boolean>()
            val json = sharedConfig.call("getFoldScreenConfig").get<JSONObject?>()
            // A null config or a missing key gives false, so a device counts as foldable only when
            // the config says so.
            foldDeviceInCloud = json?.optBoolean("isFoldScreenDevice", false) ?: false
            windowInfoTrackerEnabled = json?.optBoolean("useWindowInfoTracker", false) ?: false
            LogUtil.print("FoldScreenCloudData: $this")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isWindowInfoTrackerEnabled(): Boolean = windowInfoTrackerEnabled

    fun isFoldDeviceInCloud(): Boolean = foldDeviceInCloud

    fun isFeatureOpen() = featureOpen

    override fun toString(): String {
        return "FeatureOpen=${this.featureOpen}, " +
                "FoldDeviceInCloud=${this.foldDeviceInCloud}, " +
                "useWindowInfoTracker=$windowInfoTrackerEnabled"
    }
}
