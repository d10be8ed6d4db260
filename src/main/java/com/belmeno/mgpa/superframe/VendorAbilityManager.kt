/*
 * Routes vendor ability queries and switch requests by ability type: MTKFRC goes to this class's
 * native methods, and every other type goes to ServiceManager. The enum overloads unwrap their
 * values and call the Int versions. registerCallback first initializes the native layer and then
 * passes a listener to VendorAbilityService. The delegate variant turns each callback into JSON
 * and sends it to the game through NotifySuperFrameInfoToGame.
 */
package com.belmeno.mgpa.superframe

import com.belmeno.mgpa.superframe.cloud.SuperFrameHelper
import com.belmeno.mgpa.superframe.service.ServiceManager
import com.belmeno.mgpa.superframe.service.VendorAbilityService
import com.belmeno.mgpa.toolkit.util.AppUtil
import org.json.JSONException

class VendorAbilityManager {
    val versionName = "4.1.0.7"
    /**
     * Each read fetches the license again from SuperFrameHelper; this class does not cache it.
     */
    val mFRCLicense: ByteArray
        get() = SuperFrameHelper.getMFRCLicense()

    /**
     * registerCallback calls this with logging enabled before it sets up the listener.
     */
    external fun Initialize(logable: Boolean)
    external fun NotifySuperFrameInfoToGame(jsonStr: String)
    external fun IsSupportedMFRC(): Int
    external fun SetMFRCState(enable: Boolean): Int
    external fun GetMFRCState(): Boolean
    external fun SetRenderFPS(fps: Int)

    @Throws(InterruptedException::class, JSONException::class)
    fun getAbilityState(abilityType: VendorAbilityType): Int {
        return getAbilityState(abilityType.type)
    }

    init {
        // The returned context is not stored; the call runs only for its effects.
        AppUtil.getAppContext()
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun isSupported(abilityType: VendorAbilityType): Int {
        return isSupported(abilityType.type)
    }

    @Deprecated("Use registerCallbackDelegate instead")
    @Throws(InterruptedException::class, JSONException::class)
    fun registerCallback() {
        // Both callbacks are empty, so events reach nothing beyond the native initialization.
        registerCallback(object : VendorAbilityListener {
            override fun isSupported(ability: VendorAbilityType, supportedState: Int, param: String) {}
            override fun switchStateChange(ability: VendorAbilityType, state: Int, param: String) {}
        })
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun registerCallbackDelegate() {
        registerCallback(object : VendorAbilityListener {
            override fun isSupported(ability: VendorAbilityType, supportedState: Int, param: String) {
                try {
                    val vendorAbilityStatus = VendorAbilityStatus(ability, VendorAbilityAction.IsSupported)
                    vendorAbilityStatus.supported = supportedState
                    vendorAbilityStatus.param = param
                    NotifySuperFrameInfoToGame(vendorAbilityStatus.toJson())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun switchStateChange(ability: VendorAbilityType, state: Int, param: String) {
                try {
                    val vendorAbilityStatus = VendorAbilityStatus(ability, VendorAbilityAction.SwitchStateChange)
                    // A switch event always reports 0 for supported; the new state goes in
                    // switchState.
                    vendorAbilityStatus.supported = 0
                    vendorAbilityStatus.switchState = state
                    vendorAbilityStatus.param = param
                    NotifySuperFrameInfoToGame(vendorAbilityStatus.toJson())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun setAbilityState(abilityType: VendorAbilityType, state: SwitchState): Int {
        return setAbilityState(abilityType.type, state.state)
    }

    /**
     * Passes the render fps to the native layer; only applies to MTK FRC.
     */
    fun setRenderFPS(abilityType: Int, fps: Int){
        // Any other ability type is ignored without notice.
        if(abilityType == VendorAbilityType.MTKFRC.type){
            SetRenderFPS(fps)
        }
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun getAbilityState(abilityType: Int): Int {
        return if (abilityType == VendorAbilityType.MTKFRC.type) {
            // Maps the native Boolean onto SwitchState values, so true gives SwitchState.ON.state
            // and false gives SwitchState.OFF.state.
            if (GetMFRCState()) SwitchState.ON.state else SwitchState.OFF.state
        } else {
            ServiceManager.getAbilityState(abilityType)
        }
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun isSupported(abilityType: Int): Int {
        return if (abilityType == VendorAbilityType.MTKFRC.type) {
            IsSupportedMFRC()
        } else {
            ServiceManager.isSupported(abilityType)
        }
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun setAbilityState(abilityType: Int, state: Int): Int {
        return if (abilityType == VendorAbilityType.MTKFRC.type) {
            // Any state other than SwitchState.ON.state turns MFRC off, and the native result code
            // is returned.
            SetMFRCState(SwitchState.ON.state == state)
        } else {
            ServiceManager.setAbilityState(abilityType, state)
        }
    }

    @Throws(InterruptedException::class, JSONException::class)
    fun registerCallback(listener: VendorAbilityListener?) {
        Initialize(true)
        // A null listener throws NullPointerException here, after Initialize has already run.
        VendorAbilityService.init(listener!!)
    }
}
