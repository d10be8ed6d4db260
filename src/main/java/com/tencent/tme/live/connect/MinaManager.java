/*
 * Keeps one socket connection to the "host:port" in MinaConfig.domainConn, reads length-prefixed
 * frames from it and writes frames to it. connect() opens the socket on a new thread, publishes
 * the socket and its output stream under the instance lock, and then loops in read() until the
 * stream fails. Frames, connect and drop reports, and listener callbacks are all posted to the
 * handler. The network receiver reconnects when the network type changes and no socket is open.
 * close() and a failed read both clear the socket, but only one of them reports a given socket as
 * dropped.
 */
package com.tencent.tme.live.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tencent.tme.live.listener.MinaListener;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.mina.MinaConfig;
import com.tencent.tme.live.mina.MinaStateListener;
import com.tencent.tme.live.protocol2.Message2;
import com.tencent.tme.live.request.RequestManager;
import com.tencent.tme.live.util2.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The long connection to MinaConfig.domainConn ("host:port"). Frames are
 * [length of the rest][command][subcommand][clientType][sequence][result][payload], the numbers
 * big-endian ints. Opened on a worker thread; frames and state changes reach ConnectController and
 * the listeners on the handler's thread. Opened again when the network comes back.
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
    /**
     * Null while no connection is open; it is swapped only under the instance lock, and read()
     * compares it with its own socket to tell whether it still owns the connection.
     */
    public volatile Socket socket;
    private DataOutputStream output;
    /**
     * One thread sends every frame, so frames go out in the order write() queued them and never
     * interleave.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = NetworkUtils.getNetworkType(context);
            if (type != networkType) {
                networkType = type;
                // Reconnects only after init, while no socket is open, and when the new type is
                // not 3; a broadcast that repeats the current type does nothing.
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

    /**
     * Needs a non-null handler for any report to arrive; post() drops tasks while it is null.
     */
    public void connect() {
        final String address = MinaConfig.domainConn;
        // Uses the last colon, so "host:8000" gives colon 4, host "host" and port 8000; colon <= 0
        // covers a null address, no colon, or an empty host.
        int colon = address == null ? -1 : address.lastIndexOf(':');
        if (colon <= 0) {
            TmeLog.warn("MinaManager", "no connection address: " + address);
            return;
        }
        final String host = address.substring(0, colon);
        final int port = Integer.parseInt(address.substring(colon + 1));
        new Thread(() -> {
            Socket connection = new Socket();
            DataInputStream input;
            try {
                // Blocks this worker thread for at most 5000 ms.
                connection.connect(new InetSocketAddress(host, port), 5000);
                input = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                // Inside the lambda, this is the MinaManager, so this is the same monitor that
                // write() and close() hold.
                synchronized (this) {
                    output = new DataOutputStream(connection.getOutputStream());
                    socket = connection;
                }
            } catch (IOException e) {
                ConnectErrorLog.logException(e, new StringBuilder("connect error : "), "MinaManager", null);
                notifyState(false);
                return;
            }
            // Posted before the read loop starts, so the connected report is queued ahead of any
            // frame from this socket.
            post(() -> ConnectController.getInstance().onConnected());
            read(connection, input);
        }, "MinaConnect").start();
    }

    /**
     * Runs on the connect thread until readInt or readFully throws, for example on EOF or a closed
     * socket.
     */
    private void read(Socket connection, DataInputStream input) {
        try {
            while (true) {
                // The length counts the five header ints (20 bytes) plus the payload, so a length
                // of 32 carries a 12-byte payload.
                int length = input.readInt();
                // Java evaluates arguments left to right, so the last readInt, the fifth header
                // int, is read after the payload array is allocated and before the payload bytes.
                Message2 frame = Message2.create(input.readInt(), input.readInt(), input.readInt(), input.readInt(),
                        new byte[length - 20], null, null, input.readInt());
                input.readFully(frame.payload);
                post(() -> RequestManager.getInstance().onFrame(frame));
            }
        } catch (IOException e) {
            TmeLog.info("MinaManager", "connection closed: " + e);
        }
        try {
            connection.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean dropped;
        synchronized (this) {
            // False when close() or a newer connect() has already replaced this socket, so a stale
            // reader neither clears the new connection nor reports a drop.
            dropped = socket == connection;
            if (dropped) {
                socket = null;
                output = null;
            }
        }
        // a socket that close() ended was reported there
        if (dropped) {
            disconnected();
        }
    }

    /**
     * Tells ConnectController first, then the listeners, both on the handler thread.
     */
    private void disconnected() {
        post(() -> {
            ConnectController.getInstance().onDisconnected();
            notifyState(false);
        });
    }

    /** Queues a frame for sending; false when there is no connection. */
    public synchronized boolean write(final Message2 frame) {
        // Captured under the lock, so a queued send keeps using the stream it was queued for, even
        // if close() runs before the writer gets to it.
        final DataOutputStream out = output;
        if (out == null) {
            return false;
        }
        // Returns true once the frame is queued; a send that fails later is only logged.
        writer.execute(() -> {
            try {
                // 20 is the five header ints; the value matches what read() expects on the other
                // side.
                out.writeInt(20 + frame.payload.length);
                out.writeInt(frame.command);
                out.writeInt(frame.subcommand);
                out.writeInt(frame.clientType);
                out.writeInt(frame.sequenceNumber);
                out.writeInt(frame.result);
                out.write(frame.payload);
                out.flush();
            } catch (IOException e) {
                TmeLog.error("MinaManager", "write failed", e);
            }
        });
        return true;
    }

    /**
     * With no handler set, the task is silently dropped.
     */
    private void post(Runnable task) {
        Handler target = handler;
        if (target != null) {
            target.post(task);
        }
    }

    /**
     * Iterates over a copy, so a listener can add or remove listeners while being called.
     */
    public void notifyState(final boolean connected) {
        post(() -> {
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

    /** Closes the socket and reports the connection down. */
    public synchronized void close() {
        // Clears the fields first, so the reader thread that wakes from the closed socket finds
        // socket != connection and does not report the drop a second time.
        Socket connection = socket;
        socket = null;
        output = null;
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only reported when a socket was actually open; a second close() reports nothing.
            disconnected();
        }
    }

    /**
     * close() runs first so the socket is gone before the receiver is unregistered and the handler
     * is cleared.
     */
    public void release() {
        close();
        // Called directly because removeCallbacksAndMessages below drops pending handler tasks,
        // including a drop report that close() posted and that has not run yet.
        ConnectController.getInstance().onDisconnected();
        if (initialized && MinaConfig.context != null) {
            try {
                MinaConfig.context.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (handler != null) {
            // Clears every pending frame, connect report and listener callback queued on the
            // handler.
            handler.removeCallbacksAndMessages(null);
        }
        if (listeners != null) {
            listeners.clear();
        }
        initialized = false;
    }
}
