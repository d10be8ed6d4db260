/*
 * Serves HTTP on a free loopback port so SDK code under Robolectric can talk to it. Tests fill
 * answers by path before the call. handle, running on the server's pool threads, records every
 * request, and requestsTo reads them back afterwards. waitUntil pumps the main looper so that
 * callbacks posted from those threads run, while setMetaData feeds configuration through the app's
 * manifest meta-data; stop closes the listener.
 */
package com.tencent.imsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local HTTP server on 127.0.0.1 for the SDK's servers: it answers each path with the body a test
 * set, 404 otherwise, and keeps each request as "path query body" (decoded).
 */
public class LocalServer implements HttpHandler {
    /**
     * Keyed by the exact request path without its query; concurrent because handle reads it on
     * server threads while tests write it.
     */
    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /**
     * Pool threads append concurrently; iterating still needs the list's lock, as requestsTo
     * takes.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which address() reports; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        // A cached pool serves several requests at once instead of one after another.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void answer(String path, String body) {
        // Encoded with the platform default charset, while request bodies are decoded as UTF-8.
        answers.put(path, body.getBytes());
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests made to path, as "query body". */
    public List<String> requestsTo(String path) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                // Matching path plus a space keeps "/a" from matching "/ab"; for path "/log",
                // "/log a=1 x=2" gives "a=1 x=2".
                if (request.startsWith(path + " ")) {
                    found.add(request.substring(path.length() + 1));
                }
            }
        }
        return found;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        }
        // Query and body are both URL-decoded, so "a%20b" is stored as "a b"; a missing query
        // becomes empty, leaving two spaces, as in "/p  k=v".
        requests.add(path + " " + URLDecoder.decode(query == null ? "" : query, "UTF-8") + " " + decodeForm(body.toString("UTF-8")));
        byte[] answer = answers.get(path);
        exchange.getResponseHeaders().add("Content-Type", path.endsWith(".png") ? "image/png" : "application/json");
        // Length -1 sends a 404 with no body; a 200 declares the exact byte length.
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) {
                out.write(answer);
            }
        }
    }

    /** A form, URL-encoded or multipart, as "name=value&..." */
    private static String decodeForm(String body) throws IOException {
        // Without a part header the whole body is taken as URL-encoded.
        if (!body.contains("Content-Disposition")) {
            return URLDecoder.decode(body, "UTF-8");
        }
        StringBuilder form = new StringBuilder();
        // Each match takes a part's name, skips its remaining header lines up to the blank line,
        // and lazily captures content up to the next CRLF and boundary dashes: name="f"
        // ...\r\n\r\nhi\r\n-- gives "f=hi&".
        Matcher part = Pattern.compile("name=\"([^\"]+)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
        while (part.find()) {
            form.append(part.group(1)).append('=').append(part.group(2)).append('&');
        }
        // Keeps a trailing '&'; multipart values are not URL-decoded.
        return form.toString();
    }

    /** Sets a manifest meta-data value, as the app's settings would give it. */
    public static void setMetaData(String key, Object value) {
        Context app = RuntimeEnvironment.getApplication();
        // Writes into the package info the shadow package manager hands out, so later meta-data
        // reads see the value.
        android.os.Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Integers keep their type; anything else, booleans included, is stored as its string
        // form.
        if (value instanceof Integer) {
            metaData.putInt(key, (Integer) value);
        } else {
            metaData.putString(key, String.valueOf(value));
        }
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            // Idling runs tasks already queued on the paused main looper; the sleep gives server
            // threads time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
