/*
 * Exercises ApmManager through the calls an engine plugin makes, under Robolectric with a real
 * Application. Effects are checked by reading the calls TApmNativeHelper records, and inputs are
 * seeded through its ccValues map, which the manager reads as cloud-control answers. setUp resets
 * both before each test and re-initializes the shared SessionManager. create builds a manager and
 * attaches the context. started also initializes it, then drops the recorded calls so that
 * assertions see only what the test itself caused. The tests cover init and its cloud-control
 * switch, the server-info POST, level and tag markers, settings and events, and DCLS queries.
 */
package com.valneria.apm.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.portal.SessionManager;
import com.valneria.apm.reporter.ReporterInfo;
import com.valneria.apm.utils.DeviceInfo2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The performance monitor as the engine's plugin drives it; the native side is the stand-in that records. */
@RunWith(RobolectricTestRunner.class)
public class ApmManagerTest {
    private Application app;

    @Before
    public void setUp() {
        // The recordings are static and outlive a test, so they are emptied here before each test
        // counts or indexes them.
        TApmNativeHelper.calls.clear();
        TApmNativeHelper.ccValues.clear();
        TApmNativeHelper.ccValues.put("LAUNCH_MSG", false);   // no start-up packet from another thread
        app = RuntimeEnvironment.getApplication();
        // The session is a process-wide singleton shared with the managers built below;
        // initializing it again gives each test a new session, while NativeSideTest shows the
        // device id surviving such a re-init.
        SessionManager.getInstance().init(app, "appKey", "https://127.0.0.1/apm", "1.0", 0, "unity", false);
    }

    /** What the engine's plugin does to start the SDK. */
    private ApmManager create() {
        // The strategy and DeviceInfo2 are new for each manager, but ReporterInfo and
        // SessionManager are singletons, so what one init writes there (such as the app id checked
        // in the level test) stays visible to later managers.
        ApmManager apm = new ApmManager("appId", "appKey", new APMCCStrategy(), ReporterInfo.getInstance(),
                SessionManager.getInstance(), new DeviceInfo2(app, "appKey"));
        // initContext needs this first; without it init fails with the "context is null" message,
        // as initWithoutContextReportsTheMissingContext shows.
        apm.attachContext(app);
        return apm;
    }

    private ApmManager started() {
        ApmManager apm = create();
        // 0 is success; clearing afterwards hides startNativeMonitoring, SetCsDeviceId and other
        // init calls from the caller's assertions.
        assertEquals(0, apm.initContext("appId", "secret", false));
        TApmNativeHelper.calls.clear();
        return apm;
    }

    /**
     * The argument order of one recorded levelControl call: level id, operation code, quality,
     * name, extra text.
     */
    private static List<Object> level(int id, int op, int quality, String name, String extra) {
        return Arrays.<Object>asList(id, op, quality, name, extra);
    }

    @Test
    public void initStartsMonitoringOnceAndCloudControlCanSwitchItOff() {
        ApmManager apm = create();
        assertEquals(0, apm.initContext("appId", "secret", false));
        assertEquals(1, TApmNativeHelper.callsOf("startNativeMonitoring").size());
        assertEquals(Arrays.<Object>asList(SessionManager.getInstance().getDeviceId()),
                TApmNativeHelper.callsOf("SetCsDeviceId").get(0));
        assertTrue(SessionManager.getInstance().isInitialized());
        // Init leaves a tri_init file in the app's files directory and creates a valneria
        // subdirectory there.
        assertTrue(app.getFileStreamPath("tri_init").exists());
        assertTrue(new java.io.File(app.getFilesDir(), "valneria").isDirectory());
        // A second init on the same manager answers -1 and leaves the startNativeMonitoring count
        // at 1.
        assertEquals(-1, apm.initContext("appId", "secret", false));
        assertEquals(1, TApmNativeHelper.callsOf("startNativeMonitoring").size());

        // With the module switched off in cloud control, init answers 10003; the message for this
        // case is looked up under code 132, not under the returned value.
        TApmNativeHelper.ccValues.put(APMCCStrategy.MODULE_ENABLED, false);
        ApmManager off = create();
        assertEquals(10003, off.initContext("appId", "secret", false));
        assertEquals("InitContext, CC disabled", off.getErrorMsg(132));
        // switched off, the API does nothing
        off.markLevelLoad("Lobby");
        assertTrue(TApmNativeHelper.callsOf("levelControl").isEmpty());
    }

    @Test
    public void initReportsTheAppToTheServerThatCloudControlNames() throws Exception {
        LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<String>();
        // Port 0 lets the system pick a free port, which is read back when building the
        // SERVER_INFO_URL value.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/info", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads until read returns -1 at end of body, collecting every chunk of up to 1024
            // bytes.
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) body.write(buffer, 0, n);
            posted.add(exchange.getRequestMethod() + " " + new String(body.toByteArray(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            TApmNativeHelper.ccValues.put("SERVER_INFO_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/info");
            assertEquals(0, create().initContext("appId", "secret", false));
            // Waits up to 10 seconds so the test holds whether the POST goes out during
            // initContext or later on another thread; on timeout poll gives null and startsWith
            // then throws, failing the test.
            String request = posted.poll(10, TimeUnit.SECONDS);
            // The body is form-encoded, beginning with the app key and carrying reconnect=false
            // and the app's package name.
            assertTrue(request, request.startsWith("POST appKey=appKey&"));
            assertTrue(request, request.contains("&reconnect=false&package=" + app.getPackageName()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void initWithoutContextReportsTheMissingContext() {
        ApmManager apm = new ApmManager("appId", "appKey", new APMCCStrategy(), ReporterInfo.getInstance(),
                SessionManager.getInstance(), new DeviceInfo2(app, "appKey"));
        int code = apm.initContext("appId", "secret", false);
        assertEquals("InitContext, context is null", apm.getErrorMsg(code));
        apm.attachContext(app);
        assertEquals(0, apm.initContext("appId", "secret", false));
    }

    @Test
    public void levelsAndTagsReachTheNativeSideUnderTheirLevelId() {
        ApmManager apm = started();
        // The quality 60 set here shows up only on the first levelControl entry; every later entry
        // in this test carries 0.
        apm.setQuality(60, 1);
        apm.markLevelLoad("Lobby");
        List<List<Object>> levels = TApmNativeHelper.callsOf("levelControl");
        // The first level gets id 30000 and operation 1, and its extra text is 36 characters, the
        // length of a hyphenated UUID string.
        assertEquals(30000, levels.get(0).get(0));
        assertEquals(1, levels.get(0).get(1));
        assertEquals(60, levels.get(0).get(2));
        assertEquals("Lobby", levels.get(0).get(3));
        String uuid = (String) levels.get(0).get(4);
        assertEquals(36, uuid.length());
        assertEquals("appId", ReporterInfo.getInstance().getAppId());

        // Trace of the calls below: the repeated load and the second "completed" add nothing; t0
        // to t7 each add an op-11 entry and t8 is dropped; the repeated top tag with endTag leave
        // one op-13 "t7" entry; ext gives ops 15 and 16; pauses go to postPause instead; the tag
        // begun while paused adds nothing; fin gives op 3; the null and empty names together add
        // one entry.
        apm.markLevelLoad("Lobby");             // the same open scene is filtered
        apm.markLevelLoadCompleted();
        apm.markLevelLoadCompleted();           // loaded once only
        for (int i = 0; i < 9; i++) apm.beginTag("t" + i);   // at most 8 nested
        apm.beginTag("t7");                     // equal to the top
        apm.endTag();
        apm.beginExtTag("ext");
        apm.endExtTag("ext");
        apm.markLevelPause();
        apm.markLevelPause();
        apm.beginTag("paused");
        apm.markLevelContinue();
        apm.markLevelFin();
        apm.markLevelLoad(null);
        apm.markLevelLoad("");

        levels = TApmNativeHelper.callsOf("levelControl");
        assertEquals(level(30000, 2, 0, "Lobby", ""), levels.get(1));
        for (int i = 0; i < 8; i++) assertEquals(level(30000, 11, 0, "t" + i, ""), levels.get(2 + i));
        assertEquals(level(30000, 13, 0, "t7", ""), levels.get(10));
        assertEquals(level(30000, 15, 0, "ext", ""), levels.get(11));
        assertEquals(level(30000, 16, 0, "ext", ""), levels.get(12));
        assertEquals(level(30000, 3, 0, "Lobby", ""), levels.get(13));
        // Finishing the level and loading another moves the level id from 30000 to 30001, and the
        // missing name is recorded as A_DEF_NULL_.
        assertEquals(30001, levels.get(14).get(0));
        assertEquals("A_DEF_NULL_", levels.get(14).get(3));
        assertEquals(15, levels.size());
        // Pause records 1 and continue records 2; the second markLevelPause records nothing.
        assertEquals(Arrays.asList(Arrays.<Object>asList(1), Arrays.<Object>asList(2)), TApmNativeHelper.callsOf("postPause"));
    }

    @Test
    public void settingsAndEventsReachTheNativeSide() {
        ApmManager apm = started();
        apm.setDeviceClass(2);
        apm.setTargetFramerate(30);
        apm.setOpenId("player1");
        // The open id is also persisted in the apm_cfg preferences under apm_user_name.
        assertEquals("player1", app.getSharedPreferences("apm_cfg", 0).getString("apm_user_name", null));
        apm.postEvent(5, " ");
        apm.postEvent(6, "NA");
        apm.postEvent(7, "meta");
        apm.postCoordinates(1, 2, 3, 4, 5, 6);
        apm.syncServerTime(1700000000000L);

        assertEquals(Arrays.<Object>asList(2), TApmNativeHelper.callsOf("setDeviceClass").get(0));
        assertEquals(Arrays.<Object>asList(30), TApmNativeHelper.callsOf("setTargetFramerate").get(0));
        assertEquals(Arrays.<Object>asList("player1"), TApmNativeHelper.callsOf("setOpenId").get(0));
        // A blank " " and "NA" both arrive at the native side as null, while other text passes
        // unchanged.
        assertEquals(Arrays.asList(Arrays.<Object>asList(5, null), Arrays.<Object>asList(6, null), Arrays.<Object>asList(7, "meta")),
                TApmNativeHelper.callsOf("postEvent"));
        assertEquals(Arrays.<Object>asList(1f, 2f, 3f, 4f, 5f, 6f), TApmNativeHelper.callsOf("postCoordinates").get(0));
        List<Object> sync = TApmNativeHelper.callsOf("syncServerTime").get(0);
        assertEquals(1700000000000L, sync.get(0));
        // The second argument is the local clock in seconds; the delta of 2 allows for the time
        // between the call and this check.
        assertEquals(System.currentTimeMillis() / 1000, (long) (Long) sync.get(1), 2);
        assertEquals("MarkLevelLoad, SceneName is null", apm.getErrorMsg(102));
        assertEquals("", apm.getErrorMsg(0));
        // Code 0 maps to an empty message, and a code with no message is answered as "unknown
        // error: " followed by the number.
        assertEquals("unknown error: 7", apm.getErrorMsg(7));

        // step events wait for the game to enable them, and carry the linked open id
        apm.postStepEvent("login", 1, 2, 3, "oper", "details", false, false);
        // Before enableStepEvent, a step event produces no packetAndSendByTDM call.
        assertTrue(TApmNativeHelper.callsOf("packetAndSendByTDM").isEmpty());
        apm.enableStepEvent();
        apm.linkStepEventSession("open-1");
        apm.postStepEvent("login", 1, 2, 3, "oper", "details", false, true);
        List<Object> step = TApmNativeHelper.callsOf("packetAndSendByTDM").get(0);
        assertEquals(Arrays.<Object>asList("login", 1, 2, 3, "oper"), step.subList(0, 5));
        // In the recorded packet, index 10 holds the linked open id and index 12 holds the details
        // text.
        assertEquals("open-1", step.get(10));
        assertEquals("details", step.get(12));
    }

    @Test
    public void dclsChecksAnswerFromCloudControl() {
        ApmManager apm = started();
        // Keys are "DCLS_" + vendor + "_" + version + "_" + id. checkDCLSByQcc returns the stored
        // int and 0 when the key is absent (version 1.3). checkDCLSByString answers 1 when the
        // stored text equals the given text and 0 when it does not.
        TApmNativeHelper.ccValues.put("DCLS_google_1.2_7", 1);
        TApmNativeHelper.ccValues.put("DCLS_google_1.2_8", "crash-id");
        assertEquals(1, apm.checkDCLSByQcc("google", "1.2", "7"));
        assertEquals(1, apm.checkDCLSByQccSync("google", "1.2", "7"));
        assertEquals(0, apm.checkDCLSByQcc("google", "1.3", "7"));
        assertEquals(1, apm.checkDCLSByString("google", "1.2", "8", "crash-id"));
        assertEquals(0, apm.checkDCLSByString("google", "1.2", "8", "other"));
        // With DEF_DCLS set to false, the same query that answered 1 now answers -1.
        TApmNativeHelper.ccValues.put("DEF_DCLS", false);
        assertEquals(-1, apm.checkDCLSByQcc("google", "1.2", "7"));
    }
}
