package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the RTMP pusher SDK (outside SDK: screen capture, microphone and an RTMP ingest
 * server). It opens a TCP connection to the URL's host and port and reports a connection that
 * fails to the push listener, on the main thread, as event PUSH_ERR_NET_DISCONNECT. It keeps
 * its state and counts the audio frames it is sent; nothing is encoded.
 */
public class TXLivePusher {
    public static final int PUSH_ERR_NET_DISCONNECT = -1307;
    private static final int DEFAULT_RTMP_PORT = 1935;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    public TXLivePushConfig config;
    public String url;
    public boolean pushing;
    public boolean paused;
    public boolean capturing;
    public boolean muted;
    public int pcmFrameCount;
    public byte[] lastPcmFrame;

    private ITXLivePushListener listener;
    private Socket socket;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public int startPusher(final String url) {
        this.url = url;
        pushing = true;
        paused = false;
        final Uri uri = Uri.parse(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    int port = uri.getPort() > 0 ? uri.getPort() : DEFAULT_RTMP_PORT;
                    s.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
                    synchronized (TXLivePusher.this) {
                        if (pushing) {
                            socket = s;
                        } else {
                            closeQuietly(s);
                        }
                    }
                } catch (Exception e) {
                    closeQuietly(s);
                    reportError("connect to " + url + " failed: " + e.getMessage());
                }
            }
        }).start();
        return 0;
    }

    private void reportError(final String description) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pushing && listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVT_DESCRIPTION", description);
                    listener.onPushEvent(PUSH_ERR_NET_DISCONNECT, bundle);
                }
            }
        });
    }

    public void stopPusher() {
        pushing = false;
        synchronized (this) {
            closeQuietly(socket);
            socket = null;
        }
    }

    /**
     * Pausing only sets a flag in this stub, while the SDK's pausePusher keeps the stream going
     * and sends the config's pause image in place of captured frames.
     */
    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    /**
     * This stub only sets the flag, while the SDK's startScreenCapture starts capturing the screen
     * as the pusher's video source.
     */
    public void startScreenCapture() {
        capturing = true;
    }

    public void stopScreenCapture() {
        capturing = false;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public void sendCustomPCMData(byte[] data) {
        pcmFrameCount++;
        lastPcmFrame = data.clone();
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
