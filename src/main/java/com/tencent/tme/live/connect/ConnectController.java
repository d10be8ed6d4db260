package com.tencent.tme.live.connect;

import android.os.Handler;
import android.os.Looper;

import com.tencent.protocol.tme.conn.AuthReq;
import com.tencent.protocol.tme.conn.AuthRsp;
import com.tencent.protocol.tme.conn.HelloReq;
import com.tencent.protocol.tme.conn.HelloRsp;
import com.tencent.protocol.tme.conn.conn_subcmd;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.listener.ConnectListener;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.request.RequestManager;
import com.tencent.tme.live.request.RequestProxy;
import com.tencent.tme.live.token.TokenStore;

/**
 * The long connection's session: without a login token it authenticates first (and connects again
 * with the token); with one it says hello every helloInterval seconds, and the first answered
 * hello means logged in. Pushes are handled by NetBroadNotifyHandler.
 */
public class ConnectController {
    private static ConnectController instance;
    public final RequestProxy<AuthRsp> authProxy = new RequestProxy<>(conn_subcmd.SUBCMD_CONN_AUTH.getValue(), AuthRsp.class);
    public final RequestProxy<HelloRsp> helloProxy = new RequestProxy<>(conn_subcmd.SUBCMD_CONN_HELLO.getValue(), HelloRsp.class);
    public int helloInterval = 30;
    public ConnectListener listener = new ConnectListenerImpl();
    public boolean loggedIn;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NetBroadNotifyHandler pushHandler = new NetBroadNotifyHandler();
    private final Runnable helloTask = this::hello;

    public static synchronized ConnectController getInstance() {
        if (instance == null) {
            instance = new ConnectController();
            instance.pushHandler.dispatcher = new com.tencent.tme.live.message.ExpressMsgDispatcher();
            RequestManager.getInstance().handlers.add(instance.pushHandler);
        }
        return instance;
    }

    /** The socket is up (on the main thread). */
    public void onConnected() {
        byte[] ltoken = TokenStore.getInstance().ltoken;
        if (ltoken == null) {
            AuthReq request = new AuthReq.Builder().tme_openid(AppConfig.openId).game_token(AppConfig.gameToken)
                    .login_kit(AppConfig.loginKit).build();
            RequestManager.getInstance().send(request, authProxy, new AuthProxyCallback(this));
        } else {
            hello();
        }
    }

    /** The socket went down. */
    public void onDisconnected() {
        loggedIn = false;
        handler.removeCallbacks(helloTask);
        RequestManager.getInstance().failPending();
    }

    private void hello() {
        final HelloProxyCallback callback = new HelloProxyCallback(this);
        HelloReq request = new HelloReq.Builder().tme_openid(AppConfig.openId).build();
        RequestManager.getInstance().send(request, helloProxy, new RequestManager.ProxyCallback() {
            @Override
            public void onResponse(int code) {
                callback.onResponse(code);
                if (code == 0 && !loggedIn) {
                    loggedIn = true;
                    MinaManager.getInstance().notifyState(true);
                }
                handler.removeCallbacks(helloTask);
                handler.postDelayed(helloTask, helloInterval * 1000L);
            }

            @Override
            public void onFailure(int code) {
                callback.onFailure(code);
            }
        });
    }

    /** Connects again; with reAuth the login token is dropped first, so a new one is fetched. */
    public void reconnect(boolean reAuth) {
        TmeLog.info("MinaConnectControl", "reconnect reAuth:" + reAuth);
        if (reAuth) {
            TokenStore.getInstance().clear();
        }
        MinaManager.getInstance().close();
        MinaManager.getInstance().connect();
    }

    /** The server asked for a new login. */
    public void relogin() {
        reconnect(true);
    }
}
