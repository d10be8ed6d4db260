/*
 * Connects the SDK's auth interface to the VK SDK. login creates a VKAuthCallback bound to that
 * call's params and registers an activity-event handler under key 1 that passes activity results,
 * with that callback, to VK.onActivityResult. It then turns the permission list into VK scopes and
 * starts VK.login. A successful token goes through notifyLoginParams and is reported with 106,
 * while cancels and errors are reported with 101. No state is kept between calls apart from the
 * handler in VKLifeCycleObserver's queue.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.fenvitix.VKLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.VKUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VKAuth implements AuthInterface {

    private final String VK_LOGIN_REPORT_TYPE = "VKAuth";

    public VKAuth(String prefix) {
        INTLLog.i(("[ " + prefix + "] VK Login initialize start"));
        VKUtil.initialize(prefix);
    }

    @Override
    public void login(INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", login with permissions : " + permissions + ", extra : " + params.extra_json_);
        VKAuthCallback callback = new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken vkAccessToken) {
                INTLLog.i("[ " + params.seq_id_ + " ] onSuccess");
                VKAuth.this.notifyLoginParams(params.seq_id_, params.method_id_, vkAccessToken);
            }

            @Override
            public void onLoginFailed(VKAuthException vkAuthException) {
                // A user cancel reports both the ret code and the error code as 2; any other
                // exception reports 9999 with its message appended.
                if (vkAuthException.isCanceled()) {
                    INTLLog.i("[ " + params.seq_id_ + " ] onCancel");
                    IT.onPluginRetCallback(101,
                            new INTLAuthResult(params.method_id_, 2, 2, "Cancelled"), params.seq_id_);
                } else {
                    INTLLog.w("[ " + params.seq_id_ + " ] onError,  msg : unknown error " + vkAuthException.getMessage() );
                    IT.onPluginRetCallback(101,
                            new INTLAuthResult(params.method_id_, 9999, "vk error occur",
                                    -1, "unknown error: " + vkAuthException.getMessage()), params.seq_id_);
                }
            }
        };

        // Every activity result is forwarded to VK whatever its request code, and the handler then
        // removes itself; onDestroy removes it without reporting, so destroying the activity sends
        // no cancel.
        VKLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent result) {
                INTLLog.i("[ " + params.seq_id_ + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                VK.onActivityResult(requestCode, resultCode, result, callback);
                VKLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + params.seq_id_ + " ] onDestroy");
                VKLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });

        // Unknown permission names are skipped; without any, OFFLINE is requested
        List<VKScope> scopes = new ArrayList<VKScope>();
        if (EmptyUtils.isNonEmpty(permissions)) {
            // Names must match VKScope constants exactly: "FRIENDS,EMAIL" yields two scopes, while
            // "friends" or " EMAIL" with a leading space throws and is skipped; if every name
            // fails, VK.login gets an empty list.
            for (String permission : permissions.split(",")) {
                try {
                    scopes.add(VKScope.valueOf(permission));
                } catch (Exception e) {
                    INTLLog.i("[ " + params.seq_id_ + " ] vk permission not exists : " + e.getMessage());
                }
            }
        } else {
            scopes.add(VKScope.valueOf("OFFLINE"));
        }
        VK.login(INTLSDK.getActivity(), scopes);
    }

    @Override
    public void logout(INTLBaseParams params) {
        // Reported as a success immediately, without checking VK's state.
        VK.logout();
        INTLLog.i("[ " + params.seq_id_ + " ] logout success");
        IT.onPluginRetCallback(105, new INTLResult(107, 0), params.seq_id_);
        IT.reportLog(VK_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel vk");
        // Passes the VK app package name and 45 to the shared auth-timeout lookup.
        return INTLAuth.getPluginAuthOverTime("com.vkontakte.android", 45);
    }

    /**
     * Reports channel VK with id 19; plugin_data_ holds the access token and VK_APP_ID from
     * config, which is empty when unset. On JSONException plugin_data_ stays unset, yet success is
     * still reported.
     */
    private void notifyLoginParams(String seqId, int methodId, VKAccessToken token) {

        INTLAuthPluginResult rst = new INTLAuthPluginResult(methodId);
        rst.channel_ = "VK";
        rst.channelid_ = 19;
        rst.ret_code_ = 0;
        rst.ret_msg_ = IT.getRetMsg(0);

        JSONObject jsonObject = new JSONObject();
        try {
            String vkAppId = INTLConfig.getConfig("VK_APP_ID", "");
            jsonObject.put("token", token.getAccessToken());
            jsonObject.put("app_id", vkAppId);
            rst.plugin_data_ = jsonObject.toString();
        } catch (JSONException e) {
            INTLLog.w("[ " + seqId + " ] login json op error: " + e.getMessage());
        }
        INTLLog.i("[ " + seqId + " ] methodID : " + methodId + ", pluginResult : " + rst.toString());
        IT.onPluginRetCallback(106, rst, seqId);
    }
}
