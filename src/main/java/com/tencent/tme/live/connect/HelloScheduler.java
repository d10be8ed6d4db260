/*
 * Keeps one scheduler per process that sends a room hello for the current room through
 * RequestManager, and getState reads the answer held by the static proxy. start cancels anything
 * queued on the main-thread handler, records the room and resets retryCount before sending at
 * once; stop clears the handler's queue and the room.
 */
package com.tencent.tme.live.connect;

import android.os.Handler;
import android.os.Looper;

import com.tencent.protocol.tme.conn.HelloReq;
import com.tencent.protocol.tme.conn.RoomHelloRsp;
import com.tencent.protocol.tme.conn.conn_subcmd;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.request.RequestManager;
import com.tencent.tme.live.request.RequestProxy;

/**
 * The room hello: while a room is shown, tells the server every timespan ms that the user watches
 * it; the server's answer may change the interval.
 */
public class HelloScheduler {
    public static class RoomInfo {
        public String roomId;
    }

    public static long timespan = 30000;
    private static HelloScheduler instance;
    private static final RequestProxy<RoomHelloRsp> state =
            new RequestProxy<>(conn_subcmd.SUBCMD_CONN_ROOM_HELLO.getValue(), RoomHelloRsp.class);
    public final RoomInfo info = new RoomInfo();
    public int retryCount;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable helloRunnable = this::sendHello;

    public static class State {
        public final RoomHelloRsp config;

        State(RoomHelloRsp config) {
            this.config = config;
        }
    }

    public static synchronized HelloScheduler getInstance() {
        if (instance == null) {
            instance = new HelloScheduler();
        }
        return instance;
    }

    public static State getState() {
        // Before any answer arrives it wraps an empty RoomHelloRsp, so callers always get a
        // non-null config.
        return new State(state.response != null ? state.response : new RoomHelloRsp.Builder().build());
    }

    public void start(String roomId) {
        // Stopping first drops a hello still queued for the previous room, so switching rooms
        // leaves nothing pending for the old one.
        stop();
        info.roomId = roomId;
        retryCount = 0;
        sendHello();
    }

    public void stop() {
        // A null token removes every queued callback and message on this handler, helloRunnable
        // included.
        handler.removeCallbacksAndMessages(null);
        info.roomId = null;
    }

    private void sendHello() {
        // The room id is read at send time, so after stop it is null.
        HelloReq request = new HelloReq.Builder().tme_openid(AppConfig.openId).roomid(info.roomId).build();
        RequestManager.getInstance().send(request, state, new HelloRequestCallback(this));
    }
}
