/*
 * Turns WebView lifecycle events and messages from page scripts into result objects and delivers
 * them to numbered observers through IT.onPluginRetCallback. handleMsg reads the observer id,
 * method id and sequence id from the extra JSON, then picks a case by message type. Each case
 * builds an INTLWebViewRet or INTLResult. Share messages go through processWebViewShare, which
 * loads a channel-specific FriendInterface by class name and reports its failures through
 * onJniNotify. Every delivery passes through pluginRetCallback, and message types without a case
 * are ignored.
 */
package com.fenvitix.webview;

import android.app.Activity;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.webview.INTLWebViewRet;
import com.fenvitix.common.WebViewUtil;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewMsgUtils {

    /**
     * Base id for generic WebView results; other method ids come from fixed offsets to it, so the
     * open event uses 300 and onJniNotify uses 304.
     */
    public static final int OBSERVER_ID_WEB_VIEW_RESULT = 301;

    /**
     * The routing ids are read from extra_json_, while msg_json_data_ is the payload. A method id
     * of -1 is treated as not supplied, and some cases then fall back to a default.
     */
    public static void handleMsg(int msg_type_, String msg_json_data_, String url, String extra_json_) {
        INTLLog.i("msgType=" + msg_type_ + ", jsonMsg=" + msg_json_data_ + ", url=" + url + ", extraJson=" + extra_json_);

        int inObserverId = IT.getJsonInt(extra_json_, "INTL_KEY_OBSERVER_ID");
        int inMethodId = IT.getJsonInt(extra_json_, "INTL_KEY_METHOD_ID");
        String seqId = IT.getJsonString(extra_json_, "INTL_KEY_SEQ_ID");

        switch (msg_type_) {
            case 21: { //WebView关闭事件
                INTLLog.i("android closewebview seqId=" + seqId);
                // Observer 906 gets a plain INTLResult with code 2, so closing the window is
                // reported to it as a user cancel rather than as a WebView result.
                if (inObserverId == 906) {
                    INTLResult ret = new INTLResult(2);
                    ret.ret_msg_ = "cancel by the user";
                    pluginRetCallback(906, ret, seqId);
                } else {
                    INTLWebViewRet webViewRet = new INTLWebViewRet();
                    webViewRet.msg_type_ = 100;
                    webViewRet.ret_code_ = 0;
                    webViewRet.ret_msg_ = "close webview";
                    // With no method id supplied, the close result is tagged 301.
                    webViewRet.method_id_ = inMethodId == -1
                            ? OBSERVER_ID_WEB_VIEW_RESULT : inMethodId;
                    webViewRet.extra_json_ = extra_json_;
                    pluginRetCallback(inObserverId, webViewRet, seqId);
                }
                // The keep-alive service is stopped only after the close notification has been
                // handed off; cases 24 and 114 do the same.
                WebViewUtil.stopKeepAliveService();
            }
            break;
            case 20: { //WebView打开事件
                INTLWebViewRet webViewRet = new INTLWebViewRet();
                webViewRet.msg_type_ = 99;
                webViewRet.ret_code_ = 0;
                webViewRet.ret_msg_ = "WebView window is open";
                // The open event always goes to observer 301 with method id 300, whatever observer
                // id the extra JSON carried.
                webViewRet.method_id_ = OBSERVER_ID_WEB_VIEW_RESULT - 1;
                webViewRet.extra_json_ = extra_json_;
                pluginRetCallback(OBSERVER_ID_WEB_VIEW_RESULT, webViewRet, seqId);
            }
            break;
            case 24: { //WebView异常终止
                INTLWebViewRet webViewRet = new INTLWebViewRet();
                webViewRet.msg_type_ = 109;
                webViewRet.ret_code_ = 1501;
                // For abnormal termination the raw message data becomes ret_msg_ and the code is
                // 1501, and no extra JSON is attached.
                webViewRet.ret_msg_ = msg_json_data_;
                webViewRet.method_id_ = OBSERVER_ID_WEB_VIEW_RESULT;
                pluginRetCallback(inObserverId, webViewRet, seqId);
                WebViewUtil.stopKeepAliveService();
            }
            break;

            case 102:
            case 103: {//分享消息
                processWebViewShare(seqId, msg_type_, msg_json_data_);
            }
            break;

            case 114: {  //跳转意图消息
                // The whole payload string is the identifier checked. The answer travels as the
                // text "true" or "false" in ret_msg_ with method id 306.
                boolean isInstalled = IT.isAppInstalledNative(msg_json_data_);
                INTLWebViewRet rsp = new INTLWebViewRet();
                rsp.msg_type_ = 114;
                rsp.msg_json_data_ = msg_json_data_;
                rsp.ret_code_ = 0;
                rsp.ret_msg_ = String.valueOf(isInstalled);
                rsp.method_id_ = 306;

                pluginRetCallback(inObserverId, rsp, seqId);
                WebViewUtil.stopKeepAliveService();
            }
            break;

            case 111:
            case 113: {  //JS发送消息给Native消息或者获取Native信息
                INTLWebViewRet rsp = new INTLWebViewRet();
                rsp.msg_type_ = msg_type_;
                rsp.msg_json_data_ = msg_json_data_;
                // The default method id here is 303; otherwise the caller's id is echoed back.
                rsp.method_id_ = inMethodId == -1
                        ? 303 : inMethodId;
                rsp.extra_json_ = extra_json_;
                // A URL that fails the whitelist check only changes the code to 19 and the
                // message; the response is still delivered to the observer.
                if (!IT.isWhitelistedUrl(url)) {
                    rsp.ret_code_ = 19;
                    rsp.ret_msg_ = "url not permitted to access INTL";
                } else {
                    rsp.ret_code_ = 0;
                    rsp.ret_msg_ = "js send result";
                }
                pluginRetCallback(inObserverId, rsp, seqId);
            }
            break;

            case 121: { //H5返回的海外验证码结果
                INTLWebViewRet rsp = new INTLWebViewRet();
                rsp.msg_type_ = 121;
                rsp.msg_json_data_ = msg_json_data_;
                rsp.ret_code_ = 0;
                rsp.ret_msg_ = "js call captcha result";

                // As with types 111 and 113, a missing method id falls back to 303.
                rsp.method_id_ = inMethodId == -1 ? 303
                        : inMethodId;
                pluginRetCallback(inObserverId, rsp, seqId);
            }
            break;
            case 101: {
                INTLWebViewRet rsp = new INTLWebViewRet();
                rsp.msg_type_ = 101;
                rsp.msg_json_data_ = msg_json_data_;
                rsp.ret_code_ = 0;
                rsp.ret_msg_ = "js call webview nativie";
                rsp.method_id_ = 303;

                pluginRetCallback(inObserverId, rsp, seqId);
            }
            break;
            case 106: {
                INTLLog.i("RealName notify:" + msg_json_data_);
                // The auth payload is mapped to a status result by fromH5AuthResult and sent to
                // observer 103.
                INTLResult result = fromH5AuthResult(msg_json_data_);
                pluginRetCallback(103, result, seqId);
            }
            break;
            case 116: { //实名认证结果通知
                INTLLog.i("real name verify notify:" + msg_json_data_);
                // Verification results keep the raw payload as ret_msg_ with sub-code 0; real-name
                // goes to observer 903 and adult checks (117) to 906.
                INTLResult result = new INTLResult(916, 0);
                result.ret_msg_ = msg_json_data_;
                pluginRetCallback(903, result, seqId);
            }
            break;
            case 117: {
                INTLLog.i("adult verify notify:" + msg_json_data_);
                INTLResult result = new INTLResult(925, 0);
                result.ret_msg_ = msg_json_data_;
                pluginRetCallback(906, result, seqId);
            }
            break;
            case 108:{
                INTLLog.i("CREDITCARD_CHECKOUT notify:" + msg_json_data_);
                try {
                    JSONObject jsonObj = new JSONObject(msg_json_data_);
                    boolean status =  jsonObj.getBoolean("Status");
                    // A Status of true maps to code 0 and false to -1. A payload that fails to
                    // parse or lacks Status is only printed, and no callback is sent.
                    INTLResult result = new INTLResult(909, status ? 0 : -1);
                    pluginRetCallback(902, result, seqId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 122: { //H5消息透传给游戏
                INTLResult result = new INTLResult();
                result.ret_code_ = 0;
                // The page payload is passed through unchanged in extra_json_ to observer 307.
                result.extra_json_ = msg_json_data_;
                pluginRetCallback(307, result, seqId);
            }
            break;
            case 123:{
                INTLWebViewRet rsp = new INTLWebViewRet();
                rsp.msg_type_ = msg_type_;
                rsp.msg_json_data_ = msg_json_data_;
                rsp.method_id_ = 309;
                rsp.extra_json_ = extra_json_;
                rsp.ret_code_ = 0;
                rsp.ret_msg_ = "js send bind result";
                // The bind result uses 309 as both observer id and method id.
                pluginRetCallback(309, rsp,seqId);
            }
            break;
            default:
                break;
        }
    }

    /**
     * A flag of 0 gives a success result with code 0. Any other flag becomes the sub-code under
     * state 20 with the page's desc, so flag 3 yields INTLResult(20, 3, desc).
     */
    private static INTLResult fromH5AuthResult(String msgJson) {
        int realNameStatus = IT.getJsonInt(msgJson, "flag");
        if (realNameStatus == 0) {
            return new INTLResult(0);
        }
        int stateCode = 20;
        int subResultCode = realNameStatus;
        String descMsg = IT.getJsonString(msgJson, "desc");
        return new INTLResult(stateCode, subResultCode, descMsg);
    }

    /**
     * The channel name picks the plugin class; channel "Demo" resolves to
     * com.fenvitix.friend.DemoFriend.
     */
    static private void processWebViewShare(final String seq_id, int msg_type_, String msg_json_data_) {
        String channel = IT.getJsonString(msg_json_data_, "channel");
        boolean isToastShow = IT.getJsonBoolean(msg_json_data_, "isToastShow");
        int fromKey = IT.getJsonInt(msg_json_data_, "from_key");
        String desc = IT.getJsonString(msg_json_data_, "desc");

        final String className = String.format("com.fenvitix.friend.%sFriend", channel);
        INTLLog.i("packageName:" + className);
        FriendInterface friendInterface = (FriendInterface) INTLModules.getInstance()
                .getChannelInstance(FriendInterface.class, className, seq_id, false);
        // A channel with no loadable plugin is reported with code 15 through onJniNotify.
        if (friendInterface == null) {
            INTLLog.e("no plugin (" + className + ") include!");
            onJniNotify(seq_id, isToastShow, new INTLWebViewRet(15));
            return;
        }
        try {
            INTLFriendReqInfo reqInfo = new INTLFriendReqInfo(msg_json_data_);
            String jsonStr = reqInfo.toJSONString();
            // The request info is serialized and reparsed so that channel, fromType, shareType
            // (102 or 103) and description can be added. The result goes out in extra_json_ to
            // observer 305.
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("channel", channel);
            jsonObject.put("fromType", fromKey);
            jsonObject.put("shareType", msg_type_);
            jsonObject.put("description", desc);
            INTLWebViewRet rsp = new INTLWebViewRet();
            rsp.extra_json_ = jsonObject.toString();
            pluginRetCallback(305, rsp, seq_id);

        } catch (JSONException e) {
            INTLLog.e("parse INTLFriendReqInfo with json(" + msg_json_data_ + ") error!");
            // A payload that INTLFriendReqInfo cannot parse is reported with code 11.
            onJniNotify(seq_id, isToastShow, new INTLWebViewRet(11));
        }
    }

    /**
     * Failures either appear as a toast chosen by ret_code_ or are sent to observer 301 with
     * method id 304. They are never both shown and sent.
     */
    static private void onJniNotify(final String seq_id, boolean isToastShow, final INTLWebViewRet webViewRet) {
        if (isToastShow) {
            //必须运行在UI线程
            final Activity activity = INTLSDK.getActivity();
            // When no activity is available the toast is skipped and the failure is only logged.
            if (activity != null) {
                // Toasts must be shown on the UI thread, so the call is posted there instead of
                // running on the caller's thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.showToast(activity.getApplicationContext(), webViewRet.ret_code_);
                    }
                });
            } else {
                INTLLog.e("INTLSDK.getActivity() return null");
            }
        } else {
            INTLLog.i("WebViewIPCActivity onJniResult:" + webViewRet.toString());
            webViewRet.method_id_ = OBSERVER_ID_WEB_VIEW_RESULT + 3;
            pluginRetCallback(OBSERVER_ID_WEB_VIEW_RESULT, webViewRet, seq_id);
        }
    }

    /**
     * Every Throwable from the observer dispatch is caught and printed, so a failing callback
     * never propagates back into handleMsg or the share flow.
     */
    static private void pluginRetCallback(int inObserverId, INTLResult webViewRet, String seq_id) {
        try {
            IT.onPluginRetCallback(inObserverId, webViewRet, seq_id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
