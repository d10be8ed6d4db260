/*
 * Checks report upload: RequestCosImp.report2Cos picks a report file by DataType, PUTs it signed
 * to the bucket domain from the token given to AttachManager.updateToken, and passes the resulting
 * URL to setCosFilePath. A local HTTPS server stores each request's method, path, headers and body
 * in fields and answers with the status a test sets. setUp must run in order: make a keystore with
 * keytool, build one SSL context that both serves and trusts its certificate, start the server,
 * swap the process-wide default socket factory, then rebuild the uploader; tearDown restores the
 * defaults.
 */
package com.valneria.apm.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valneria.apm.data.DataType;
import com.valneria.apm.jni.TApmNativeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** Report upload: the native side hands over a token, then the report file goes to object storage. */
@RunWith(RobolectricTestRunner.class)
public class CosUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpsServer server;
    /**
     * The status the server answers with; a test sets 403 to make the upload fail.
     */
    private int status = 200;
    private String method;
    private String path;
    private Headers headers;
    private byte[] body;
    private SSLSocketFactory defaultFactory;
    private HostnameVerifier defaultVerifier;
    private Application app;

    /** The local object-storage server, with a certificate made for 127.0.0.1 that the client trusts. */
    @Before
    public void setUp() throws Exception {
        File store = new File(tmp.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cos",
                "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1",
                "-validity", "2").redirectErrorStream(true).start();
        // A nonzero exit means no keystore, so setup stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore serves as the trust store, so the client accepts this self-signed
        // certificate.
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) data.write(buffer, 0, n);
            body = data.toByteArray();
            // -1 answers with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // The defaults are global to the JVM, so they are saved here and restored in tearDown to
        // keep this server's trust out of other tests.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        app = RuntimeEnvironment.getApplication();
        // the uploader is made once per process: a new test process starts without it
        Field instance = RequestCosImp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field lets initOnce build the uploader again with this test's
        // application.
        instance.set(null, null);
        RequestCosImp.initOnce(app);
        TApmNativeHelper.calls.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(defaultVerifier);
    }

    private String domain() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Token fields the uploader reads; a null storage class leaves out xcosStorageClass, and then
     * no x-cos-storage-class header is sent.
     */
    private void token(String storageClass) {
        Map<String, String> token = new HashMap<String, String>();
        token.put("bucket", "reports");
        token.put("region", "local");
        token.put("domain", domain());
        token.put("tmpSecretId", "the-id");
        token.put("tmpSecretKey", "the-key");
        token.put("sessionToken", "the-token");
        if (storageClass != null) token.put("xcosStorageClass", storageClass);
        AttachManager.getInstance().updateToken(token);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Two lowercase hex digits per byte; %02x keeps leading zeros, so 0x0a gives "0a".
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String hmacSha1Hex(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void reportFileIsPutSignedToTheTokensDomain() throws Exception {
        byte[] report = "scene report".getBytes(StandardCharsets.UTF_8);
        // kSceneDataCos reads the file valneria_report from the app's files directory; kBinDataCos
        // reads valneria_bin_report.
        try (FileOutputStream out = app.openFileOutput("valneria_report", 0)) {
            out.write(report);
        }
        token("STANDARD_IA");

        assertTrue(RequestCosImp.report2Cos(DataType.kSceneDataCos.ordinal()));

        assertEquals("PUT", method);
        assertTrue(path, path.startsWith("/Perf_") && path.endsWith(".zip"));
        assertEquals("https://" + domain() + path, TApmNativeHelper.callsOf("setCosFilePath").get(0).get(0));
        assertEquals(new String(report, StandardCharsets.UTF_8), new String(body, StandardCharsets.UTF_8));
        // Content-MD5 must be the Base64 of the raw 16-byte digest, with no line break added.
        String md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(report), Base64.NO_WRAP);
        assertEquals(md5, headers.getFirst("Content-MD5"));
        assertEquals("the-token", headers.getFirst("x-cos-security-token"));
        assertEquals("STANDARD_IA", headers.getFirst("x-cos-storage-class"));

        // the signature, worked out from the secret key, the signed headers and the path
        Map<String, String> auth = new HashMap<String, String>();
        for (String part : headers.getFirst("Authorization").split("&")) {
            // Splits each part at its first '=' only, so any later '=' stays in the value.
            auth.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
        }
        assertEquals("sha1", auth.get("q-sign-algorithm"));
        assertEquals("the-id", auth.get("q-ak"));
        assertEquals("content-md5;host", auth.get("q-header-list"));
        String keyTime = auth.get("q-key-time");
        long start = Long.parseLong(keyTime.split(";")[0]);
        // the key window covers the upload (a retry after a failed attempt goes out later with it)
        long now = System.currentTimeMillis() / 1000;
        // The key window starts at most 5 seconds after the local clock, still covers now, and
        // lasts 900 seconds.
        assertTrue(keyTime, start <= now + 5 && now < start + 900);
        assertEquals(start + 900, Long.parseLong(keyTime.split(";")[1]));
        // The signed request text is the lowercase method, the path, an empty parameter line, then
        // the signed headers in name order as name=URL-encoded value joined by '&'. The Base64 MD5
        // can hold '+', '/' and '=', so the encoding changes it.
        String httpText = "put\n" + path + "\n\ncontent-md5=" + URLEncoder.encode(md5, "UTF-8")
                + "&host=" + URLEncoder.encode(domain(), "UTF-8") + "\n";
        String toSign = "sha1\n" + keyTime + "\n" + hex(MessageDigest.getInstance("SHA-1").digest(httpText.getBytes(StandardCharsets.UTF_8))) + "\n";
        // The signing key is the hex HMAC-SHA1 of the key time under the secret key; the signature
        // is the hex HMAC-SHA1 of the string to sign under that key.
        assertEquals(hmacSha1Hex(hmacSha1Hex("the-key", keyTime), toSign), auth.get("q-signature"));
    }

    @Test
    public void failedOrImpossibleUploadsAnswerFalse() throws Exception {
        token(null);
        // no report file yet
        assertFalse(RequestCosImp.report2Cos(DataType.kBinDataCos.ordinal()));
        assertEquals(null, method);
        try (FileOutputStream out = app.openFileOutput("valneria_bin_report", 0)) {
            out.write(new byte[]{1, 2, 3});
        }
        // the server refuses
        status = 403;
        // The PUT is sent but refused, so the call answers false; a bin report's path does not use
        // the Perf_ prefix.
        assertFalse(RequestCosImp.report2Cos(DataType.kBinDataCos.ordinal()));
        assertEquals("PUT", method);
        assertFalse(path.startsWith("/Perf_"));
        assertEquals(null, headers.getFirst("x-cos-storage-class"));
        // a type that has no upload
        status = 200;
        method = null;
        // kSceneData has no upload, so false comes back without a request.
        assertFalse(RequestCosImp.report2Cos(DataType.kSceneData.ordinal()));
        assertEquals(null, method);
    }
}
