/*
 * Handles the result of the auth proxy request for a ConnectController. When the flag is 0 and the
 * response's result is null or 0, it copies the open id, auth key, long token and expiry into the
 * TokenStore singleton. It then saves the game open id and string forms of these values through
 * TicketStore, and calls controller.reconnect(false). A nonzero flag is only logged. A missing or
 * failed response, or onFailure, reports "网络认证失败" to the controller's listener if one is set.
 */
package com.tencent.tme.live.connect;

import com.tencent.tme.live.codec.Codec;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.listener.ConnectListener;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.prefs.CacheKeys;
import com.tencent.tme.live.prefs.TicketStore;
import com.tencent.tme.live.request.RequestManager;
import com.tencent.tme.live.token.TokenStore;

import java.io.UnsupportedEncodingException;

// 授权回调
public class AuthProxyCallback implements RequestManager.ProxyCallback {
    public final ConnectController controller;

    public AuthProxyCallback(ConnectController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(int flag) {
        // Returns after logging, without notifying the listener, unlike the failed-response branch
        // below.
        if (flag != 0) {
            TmeLog.error("MinaConnectControl", "[TME_NET_LINK]AuthProxy " + " error code -->" + flag, null);
            return;
        }
        // A null result counts as success, so only a present nonzero value fails. For example,
        // result 0 or null continues, and result 5 reports an error.
        if (controller.authProxy.response == null ||
                (controller.authProxy.response.result != null && controller.authProxy.response.result != 0)) {
            TmeLog.error("MinaConnectControl", "[TME_NET_LINK]AuthProxy--->failed", null);
            ConnectListener listener = controller.listener;
            if (listener != null) {
                ((ConnectListenerImpl) listener).onError("网络认证失败");
            }
            return;
        }

        String tme_openid = controller.authProxy.response.tme_openid;
        // Replaces a missing open id with an empty string, so both getBytes and the stored ticket
        // get a value.
        if (tme_openid == null) {
            tme_openid = "";
        }
        TokenStore.getInstance().openId = tme_openid.getBytes();
        // auth_key and tme_ltoken must be present in a successful response, since toByteArray is
        // called on them directly.
        TokenStore.getInstance().authKey = controller.authProxy.response.auth_key.toByteArray();
        TokenStore.getInstance().ltoken = controller.authProxy.response.tme_ltoken.toByteArray();
        TokenStore.getInstance().expires = controller.authProxy.response.token_expires;

        CacheKeys.saveGameOpenId(AppConfig.gameOpenId);
        TicketStore.putTicket(CacheKeys.buildKey("tme_openid"), tme_openid);
        byte[] binaryAuthKey = TokenStore.getInstance().authKey;
        String authKey;
        try {
            // Stores a string form of the key by passing its bytes through Codec.transform with
            // argument 1 and reading the output as US-ASCII.
            authKey = new String(Codec.transform(binaryAuthKey, 1), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support US-ASCII, so this branch cannot be reached.
            throw new AssertionError(e);
        }
        TicketStore.putTicket(CacheKeys.buildKey("auth_key"), authKey);
        byte[] binaryLToken = TokenStore.getInstance().ltoken;
        String lToken;
        try {
            lToken = new String(Codec.transform(binaryLToken, 1), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        TicketStore.putTicket(CacheKeys.buildKey("tme_ltoken"), lToken);

        TmeLog.info("MinaConnectControl", "[TME_NET_LINK]AuthProxy success" + " token_expires" + TokenStore.getInstance().expires);

        // Called only after all tokens are stored, so the reconnect can use them.
        this.controller.reconnect(false);
    }

    @Override
    public void onFailure(int flag) {
        TmeLog.error("MinaConnectControl", "AuthProxy" + "网络认证失败-->" + flag, null);
        ConnectListener listener = controller.listener;
        if (listener != null) {
            ((ConnectListenerImpl) listener).onError("网络认证失败");
        }
    }
}
