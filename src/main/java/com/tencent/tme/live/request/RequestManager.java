/*
 * Sends requests and matches each reply to its request by sequence number. send stores a pending
 * entry under a new number and then writes the frame. onFrame takes that entry back out, parses
 * the payload into the proxy's response and calls the callback. Frames with no waiting request go
 * to the handlers, and failPending fails whatever is still waiting. The pending map is shared
 * between these paths, and each path removes an entry before using it, so each callback fires
 * once.
 */
package com.tencent.tme.live.request;

import com.squareup.wire.Message;
import com.tencent.protocol.tme.conn.conn_cmd_types;
import com.tencent.tme.live.aov.common.Constants;
import com.tencent.tme.live.connect.MinaManager;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.prefs.WireHolder;
import com.tencent.tme.live.protocol2.Message2;
import com.tencent.tme.live.protocol2.MessageHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests on the long connection: each goes out as a frame with its own sequence number, and the
 * frame that comes back with that number is its response. Other frames go to the handlers whose
 * header check accepts them.
 */
public class RequestManager {
    /**
     * onResponse gets the frame's result field; onFailure gets -1 when the write fails or the
     * connection closes, and -2 when the payload does not parse.
     */
    public interface ProxyCallback {
        void onResponse(int code);

        void onFailure(int code);
    }

    private static class Pending {
        final RequestProxy<?> proxy;
        final ProxyCallback callback;

        Pending(RequestProxy<?> proxy, ProxyCallback callback) {
            this.proxy = proxy;
            this.callback = callback;
        }
    }

    private static final RequestManager instance = new RequestManager();
    /**
     * The first number is 1 because incrementAndGet adds before it returns; after
     * Integer.MAX_VALUE sends the number wraps to Integer.MIN_VALUE.
     */
    private final AtomicInteger sequence = new AtomicInteger();
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list, so a handler can be added or removed while onFrame is looping over the
     * handlers.
     */
    public final List<MessageHandler> handlers = new CopyOnWriteArrayList<>();

    public static RequestManager getInstance() {
        return instance;
    }

    public void send(Message request, RequestProxy<?> proxy, ProxyCallback callback) {
        int seq = sequence.incrementAndGet();
        // The entry is stored before the write, so a reply that arrives before write returns still
        // finds it.
        pending.put(seq, new Pending(proxy, callback));
        Message2 frame = Message2.create(conn_cmd_types.CMD_CONN.getValue(), proxy.subcommand,
                Constants.Biz.CLIENT_TYPE, seq, request.toByteArray(), null, null, 0);
        if (!MinaManager.getInstance().write(frame)) {
            // The entry is removed before the callback, so failPending cannot fail the same
            // request a second time.
            pending.remove(seq);
            callback.onFailure(-1);
        }
    }

    /** A frame from the server, on the main thread. */
    @SuppressWarnings("unchecked")
    public void onFrame(Message2 frame) {
        // remove rather than get, so a second frame with the same number is passed to the handlers
        // instead.
        Pending request = pending.remove(frame.sequenceNumber);
        if (request != null) {
            try {
                RequestProxy<Message> proxy = (RequestProxy<Message>) request.proxy;
                proxy.response = WireHolder.getWire().parseFrom(frame.payload, proxy.responseType);
            } catch (Exception e) {
                TmeLog.error("RequestManager", "bad response " + frame, e);
                // The response field keeps its previous value, and onResponse is skipped.
                request.callback.onFailure(-2);
                return;
            }
            request.callback.onResponse(frame.result);
            return;
        }
        for (MessageHandler handler : handlers) {
            // Every handler whose check passes gets the frame, so several handlers may handle one
            // frame.
            if (handler.checkHeader(frame.command, frame.subcommand, frame.clientType)) {
                handler.handleMessage(frame);
            }
        }
    }

    /** The connection closed: every request still waiting fails. */
    public void failPending() {
        for (Integer seq : pending.keySet()) {
            // remove returns null if another path already took the entry.
            Pending request = pending.remove(seq);
            if (request != null) {
                request.callback.onFailure(-1);
            }
        }
    }
}
