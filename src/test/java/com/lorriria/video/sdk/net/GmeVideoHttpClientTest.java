/*
 * Tests GmeVideoHttpClient's uploads, downloads, POST and GET requests and cancellation against a
 * local HttpServer on a free port. handle logs each request as its method, path and Authorization
 * header. It keeps PUT bodies by path, returns them on GET, echoes POST bodies, answers 500 under
 * /fail and 404 for unknown paths. Results come back through the static lists in GmeVideoHttpJni:
 * responses carry an error code and text per sequence id, and progress holds {done, total, seq}
 * arrays. await waits for the response with a given id, and nextSeq keeps ids distinct for the
 * whole JVM run.
 */
package com.lorriria.video.sdk.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorriria.video.sdk.jni.GmeVideoHttpJni;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HTTP transfers for the video SDK's native side, against object storage on a local server. */
@RunWith(RobolectricTestRunner.class)
public class GmeVideoHttpClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    /**
     * Keyed by request path, for example "/cos/clip.mp4". postsAndGets also fills it directly so
     * that a GET has something to return.
     */
    private final Map<String, byte[]> stored = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    /**
     * Static so ids never repeat across tests. A response left over from an earlier test can then
     * never match a later await.
     */
    private static long nextSeq = 1;

    @Before
    public void setUp() throws Exception {
        // Both lists are static and keep entries between tests unless cleared here.
        GmeVideoHttpJni.progress.clear();
        GmeVideoHttpJni.responses.clear();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // object storage: PUT keeps the body, GET returns it, POST echoes; /fail answers 500
        server.createContext("/", this::handle);
        server.start();
        // Built from the port the server actually bound to.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        synchronized (requests) {
            // getFirst yields null when the header is absent, so the log shows which credential,
            // if any, each call sent.
            requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Authorization"));
        }
        byte[] reply;
        int status = 200;
        // Checked before the method branches, so any method under /fail answers 500.
        if (path.startsWith("/fail")) {
            status = 500;
            reply = "error".getBytes(StandardCharsets.UTF_8);
        } else if (exchange.getRequestMethod().equals("PUT")) {
            stored.put(path, body);
            reply = "stored".getBytes(StandardCharsets.UTF_8);
        } else if (exchange.getRequestMethod().equals("POST")) {
            reply = ("echo " + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        } else if (stored.containsKey(path)) {
            reply = stored.get(path);
        } else {
            status = 404;
            reply = new byte[0];
        }
        // For HttpExchange, -1 means no response body and 0 would mean a chunked body of unknown
        // length, so empty replies pass -1.
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // Stops at end of stream, where read returns -1.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Waits up to 100 × 50 ms, which is 5 s. wait(50) releases the monitor so the list can be
     * appended meanwhile, and the timeout rechecks even if no notify comes.
     */
    private static GmeVideoHttpJni.Response await(long seqId) throws InterruptedException {
        synchronized (GmeVideoHttpJni.responses) {
            for (int i = 0; i < 100; i++) {
                for (GmeVideoHttpJni.Response response : GmeVideoHttpJni.responses) {
                    if (response.seqId == seqId) {
                        return response;
                    }
                }
                GmeVideoHttpJni.responses.wait(50);
            }
        }
        throw new AssertionError("no response for " + seqId);
    }

    private File file(int size) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Multiplying by 31 varies the byte values, so a reordered or truncated copy fails the
            // array comparisons.
            data[i] = (byte) (i * 31);
        }
        File file = tmp.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    private static Map<String, String> headers(String signature) {
        Map<String, String> headers = new HashMap<>();
        headers.put("signature", signature);
        headers.put("date", "20261216T080000Z");
        return headers;
    }

    @Test
    public void uploadsAndDownloadsThroughObjectStorage() throws Exception {
        GmeVideoHttpClient client = GmeVideoHttpClient.getInstance();
        // 25,000 bytes spans more than two 10,240-byte progress steps.
        File video = file(25000);
        long seq = nextSeq++;
        client.uploadFileCos(video.getPath(), base + "/cos/clip.mp4", headers("cos-sign"), seq);
        GmeVideoHttpJni.Response response = await(seq);
        assertEquals(0, response.error);
        assertEquals("stored", response.info);
        assertArrayEquals(Files.readAllBytes(video.toPath()), stored.get("/cos/clip.mp4"));
        // Each progress entry is {bytes done, total, seq}. The first two reports come at 10,240
        // and 20,480 bytes of the 25,000.
        assertArrayEquals(new long[]{10240, 25000, seq}, GmeVideoHttpJni.progress.get(0));
        assertArrayEquals(new long[]{20480, 25000, seq}, GmeVideoHttpJni.progress.get(1));

        seq = nextSeq++;
        client.uploadFileToS3(video.getPath(), base + "/s3/clip.mp4", headers("s3-sign"), seq);
        assertEquals(0, await(seq).error);

        File saved = new File(tmp.getRoot(), "down.mp4");
        seq = nextSeq++;
        // This variant takes its Authorization value as a plain string ("cos-read") and a null
        // header map.
        client.downloadFileFromCos(saved.getPath(), base + "/cos/clip.mp4", "cos-read", null, seq);
        assertEquals(0, await(seq).error);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved.toPath()));
        // The download's last report has all 25,000 bytes done, and its second field is the 999999
        // asserted here, not the file length.
        long[] last = GmeVideoHttpJni.progress.get(GmeVideoHttpJni.progress.size() - 1);
        assertArrayEquals(new long[]{25000, 999999, seq}, last);

        File fromS3 = new File(tmp.getRoot(), "s3.mp4");
        seq = nextSeq++;
        client.downloadFileFromS3(fromS3.getPath(), base + "/s3/clip.mp4", headers("s3-read"), seq);
        assertEquals(0, await(seq).error);
        assertEquals(25000, fromS3.length());
        // The exact order and values show that each call sent its own signature or read credential
        // as the Authorization header, and that the uploads used PUT and the downloads GET.
        assertEquals(List.of("PUT /cos/clip.mp4 cos-sign", "PUT /s3/clip.mp4 s3-sign",
                "GET /cos/clip.mp4 cos-read", "GET /s3/clip.mp4 s3-read"), requests);
    }

    @Test
    public void postsAndGets() throws Exception {
        GmeVideoHttpClient client = GmeVideoHttpClient.getInstance();
        long seq = nextSeq++;
        client.httpPostRequest(base + "/api/report", "{\"id\":1}", seq, null);
        GmeVideoHttpJni.Response response = await(seq);
        assertEquals(0, response.error);
        assertEquals("echo {\"id\":1}", response.info);

        stored.put("/api/config", "limit=10".getBytes(StandardCharsets.UTF_8));
        seq = nextSeq++;
        client.httpGetRequest(base + "/api/config", seq, null);
        response = await(seq);
        assertEquals(0, response.error);
        assertEquals("limit=10", response.info);
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        GmeVideoHttpClient client = GmeVideoHttpClient.getInstance();
        long missing = nextSeq++;
        // The local file does not exist, which is reported as 102.
        client.uploadFileCos(new File(tmp.getRoot(), "none.mp4").getPath(), base + "/cos/x", headers("s"), missing);
        assertEquals(102, await(missing).error);
        long refused = nextSeq++;
        client.uploadFileCos(file(100).getPath(), base + "/fail/x", headers("s"), refused);
        // An upload answered with 500 is reported as 106, as is a download answered with 404. POST
        // and GET failures below are reported as 108.
        assertEquals(106, await(refused).error);
        long notFound = nextSeq++;
        client.downloadFileFromCos(new File(tmp.getRoot(), "d").getPath(), base + "/cos/none", "a", null, notFound);
        assertEquals(106, await(notFound).error);
        long post = nextSeq++;
        client.httpPostRequest(base + "/fail/post", "x", post, null);
        assertEquals(108, await(post).error);
        long get = nextSeq++;
        client.httpGetRequest(base + "/fail/get", get, null);
        assertEquals(108, await(get).error);
    }

    @Test
    public void cancelledUploadStopsSendingAndReportsNoError() throws Exception {
        long seq = nextSeq++;
        // The cancel is registered before the upload starts.
        GmeVideoNetWrapper.GetInstance().cancelRequest(seq);
        GmeVideoHttpClient.getInstance().uploadFileCos(file(25000).getPath(), base + "/cos/big", headers("s"), seq);
        // A cancelled upload reports error 0 and no progress at all. Afterwards checkNeedCancel
        // returns false for the same id.
        assertEquals(0, await(seq).error);
        assertEquals(0, GmeVideoHttpJni.progress.size());
        assertFalse(GmeVideoNetWrapper.GetInstance().checkNeedCancel(seq));
    }
}
