/*
 * Frames are six big-endian ints (the length, which counts the 20 bytes after it plus the payload,
 * then command, sub-command, client type, seq and result) followed by the payload. Each client
 * gets its own thread, and each reply echoes the request's header with its own result.
 * Sub-commands other than auth and hello get an empty RoomHelloRsp. Pushes go to every stream ever
 * added to the list, since streams are not removed when a client leaves.
 */
package com.tencent.tme.live.backend;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;
import com.tencent.protocol.tme.conn.AuthReq;
import com.tencent.protocol.tme.conn.AuthRsp;
import com.tencent.protocol.tme.conn.HelloReq;
import com.tencent.protocol.tme.conn.HelloRsp;
import com.tencent.protocol.tme.conn.RoomHelloRsp;
import com.tencent.protocol.tme.conn.conn_cmd_types;
import com.tencent.protocol.tme.conn.conn_subcmd;
import com.tencent.protocol.tme.expressmsg.ExpressMsg;
import com.tencent.protocol.tme.expressmsg.PushNotify;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * Stand-in for the live-TV push server (the game's server, which can't be had here): a TCP server on
 * 127.0.0.1 that speaks the SDK's frames. An auth request gets a login token, a hello is answered
 * only for a user that has one, and push(...) sends pushed messages to every connected client.
 * The caller sets the token and the hello interval it hands out; requests are kept by sub-command.
 */
public class PushServer {
    private final ServerSocket server;
    private final List<DataOutputStream> clients = Collections.synchronizedList(new ArrayList<>());
    private final List<String> openIds = Collections.synchronizedList(new ArrayList<>());
    public final List<Integer> requests = Collections.synchronizedList(new ArrayList<>());
    public volatile String loginToken = "ltoken";
    public volatile int helloSeconds = 30;
    private final Wire wire = new Wire();

    public PushServer() throws IOException {
        server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket), "PushServerClient").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "PushServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** "127.0.0.1:port". */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            clients.add(out);
            while (true) {
                int length = in.readInt();
                int command = in.readInt();
                int subcommand = in.readInt();
                int clientType = in.readInt();
                int seq = in.readInt();
                in.readInt();
                byte[] payload = new byte[length - 20];
                in.readFully(payload);
                requests.add(subcommand);
                Message reply;
                int result = 0;
                if (subcommand == conn_subcmd.SUBCMD_CONN_AUTH.getValue()) {
                    AuthReq auth = wire.parseFrom(payload, AuthReq.class);
                    openIds.add(auth.tme_openid);
                    reply = new AuthRsp.Builder().result(0).tme_openid(auth.tme_openid)
                            .auth_key(ByteString.encodeUtf8("key-" + auth.tme_openid))
                            .tme_ltoken(ByteString.encodeUtf8(loginToken)).token_expires(3600).build();
                } else if (subcommand == conn_subcmd.SUBCMD_CONN_HELLO.getValue()) {
                    boolean known = openIds.contains(wire.parseFrom(payload, HelloReq.class).tme_openid);
                    result = known ? 0 : 401;
                    reply = new HelloRsp.Builder().result(result).hello_time(helloSeconds).build();
                } else {
                    reply = new RoomHelloRsp.Builder().result(0).build();
                }
                write(out, command, subcommand, clientType, seq, result, reply.toByteArray());
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void write(DataOutputStream out, int command, int subcommand, int clientType, int seq, int result,
                              byte[] payload) throws IOException {
        synchronized (out) {
            out.writeInt(20 + payload.length);
            out.writeInt(command);
            out.writeInt(subcommand);
            out.writeInt(clientType);
            out.writeInt(seq);
            out.writeInt(result);
            out.write(payload);
            out.flush();
        }
    }

    /** Sends one push frame holding the messages, each as {business type, message}. */
    public void push(int businessType, Message message) throws IOException {
        ExpressMsg express = new ExpressMsg.Builder().business_type(businessType)
                .content(ByteString.of(message.toByteArray())).build();
        byte[] payload = new PushNotify.Builder()
                .body(Collections.singletonList(ByteString.of(express.toByteArray()))).build().toByteArray();
        synchronized (clients) {
            for (DataOutputStream out : clients) {
                try {
                    write(out, conn_cmd_types.CMD_CONN.getValue(), conn_subcmd.SUBCMD_CONN_PUSH.getValue(), 0, 0, 0, payload);
                } catch (IOException e) {
                    // a closed client
                }
            }
        }
    }

    /** The number of clients that connected so far. */
    public int connections() {
        return clients.size();
    }

    public void close() throws IOException {
        server.close();
    }
}
