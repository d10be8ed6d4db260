/*
 * Each request under "/<path>/" is read in full, then its sign is checked: the part of the raw
 * query after the last "&sign=" must equal the lowercase hex SHA-256 of raw path + "?" + the query
 * before it + body + sign key. For example, with path "live", "/live/getRoom?a=1&sign=X" is
 * accepted when X is the hash of "/live/getRoom?a=1" + body + key, and it is recorded as action
 * "getRoom". start must run before any request arrives, and each start remakes the key store.
 */
package com.tencent.tme.live.backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the live-TV backend (the game's server, which can't be had here): an HTTPS server on
 * 127.0.0.1 that takes the SDK's signed POSTs at /<path>/<action>. A request whose sign is not
 * the SHA-256 of path + query + body + the sign key gets 401; otherwise the action is answered with
 * the JSON that a caller set for it ({"result":404} for an action without one). Each accepted
 * request is kept, so a caller can read what was sent.
 */
public class LiveBackend {
    public static class Request {
        public final String action;
        public final String query;
        public final String body;

        Request(String action, String query, String body) {
            this.action = action;
            this.query = query;
            this.body = body;
        }
    }

    private final String path;
    private final String signKey;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<Request> requests = new ArrayList<>();
    private HttpsServer server;

    public LiveBackend(String path, String signKey) {
        this.path = path;
        this.signKey = signKey;
    }

    public void answer(String action, String json) {
        answers.put(action, json);
    }

    /** Starts on a free port with a new self-signed key (made by the JDK's keytool); returns "127.0.0.1:port". */
    public String start(File workDir) throws Exception {
        File store = new File(workDir, "backend.p12");
        store.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "backend", "-keypass", "backend")
                .redirectErrorStream(true).start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "backend".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "backend".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/" + path + "/", exchange -> {
            String uriPath = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            int signAt = query == null ? -1 : query.lastIndexOf("&sign=");
            String reply;
            int status;
            if (signAt < 0 || !sign(uriPath + "?" + query.substring(0, signAt) + body).equals(query.substring(signAt + 6))) {
                status = 401;
                reply = "{\"result\":401}";
            } else {
                String action = uriPath.substring(path.length() + 2);
                synchronized (requests) {
                    requests.add(new Request(action, query, body));
                }
                status = 200;
                reply = answers.containsKey(action) ? answers.get(action) : "{\"result\":404}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((text + signKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
