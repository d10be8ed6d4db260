package com.tencent.tme.live.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tencent.tme.live.listener.MinaListener;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.mina.MinaConfig;
import com.tencent.tme.live.mina.MinaStateListener;
import com.tencent.tme.live.util2.NetworkUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The long connection to MinaConfig.domainConn ("host:port"): opened on a worker thread, its
 * listeners told on the handler's thread; opened again when the network comes back.
 */
public class MinaManager {
    private static MinaManager instance;
    public boolean initialized;
    public Handler handler;
    public ConcurrentHashMap<Object, Object> requestMap;
    public List<MinaListener> listeners;
    public long initTime;
    public int networkType;
    public final MinaStateListener stateListener = new MinaStateListener();
    public volatile Socket socket;
    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = NetworkUtils.getNetworkType(context);
            if (type != networkType) {
                networkType = type;
                if (initialized && type != 3 && socket == null) {
                    connect();
                }
            }
        }
    };

    public static synchronized MinaManager getInstance() {
        if (instance == null) {
            instance = new MinaManager();
        }
        return instance;
    }

    public void connect() {
        final String address = MinaConfig.domainConn;
        int colon = address == null ? -1 : address.lastIndexOf(':');
        if (colon <= 0) {
            TmeLog.warn("MinaManager", "no connection address: " + address);
            return;
        }
        final String host = address.substring(0, colon);
        final int port = Integer.parseInt(address.substring(colon + 1));
        new Thread(() -> {
            Socket connection = new Socket();
            try {
                connection.connect(new InetSocketAddress(host, port), 5000);
            } catch (IOException e) {
                ConnectErrorLog.logException(e, new StringBuilder("connect error : "), "MinaManager", null);
                notifyState(false);
                return;
            }
            socket = connection;
            notifyState(true);
        }, "MinaConnect").start();
    }

    private void notifyState(final boolean connected) {
        final Handler target = handler;
        if (target == null) {
            return;
        }
        target.post(() -> {
            List<MinaListener> current = listeners == null ? new ArrayList<>() : new ArrayList<>(listeners);
            for (MinaListener listener : current) {
                if (connected) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            }
        });
    }

    public void release() {
        Socket connection = socket;
        socket = null;
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (initialized && MinaConfig.context != null) {
            try {
                MinaConfig.context.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (listeners != null) {
            listeners.clear();
        }
        initialized = false;
    }
}
