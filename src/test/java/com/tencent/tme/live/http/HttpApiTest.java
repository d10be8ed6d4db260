/*
 * Tests the SDK's HTTP layer against LiveOpsFixture's local backend. setUp subscribes to httpAuth
 * before fixture.start, because init fetches the session token right away, and each test first
 * waits for that event. The tests check the token exchange, the session token on later requests
 * and the layout of dataReport records. They also check three failures as the listener sees them:
 * a rejected sign, an unreadable body and a request that cannot be sent.
 */
package com.tencent.tme.live.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.tme.live.backend.LiveBackend;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.event.EventListener;
import com.tencent.tme.live.notify.NotificationCenter;
import com.tencent.tme.live.ops.LiveOpsFixture;
import com.tencent.tme.live.prefs.CacheKeys;
import com.tencent.tme.live.prefs.TicketStore;
import com.tencent.tme.live.report.EventReporter;
import com.tencent.tme.live.report.TmeReporter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Job 4: signed requests to the configured host, and the session token that they carry. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit makes a new instance for each test method, so each test gets its own fixture and
     * backend.
     */
    private final LiveOpsFixture fixture = new LiveOpsFixture();
    private final LiveBackend backend = fixture.backend;
    private final List<String> events = new ArrayList<>();
    private final EventListener<Object> authListener = (name, data) -> events.add(name);

    @Before
    public void setUp() throws Exception {
        // the game's resource path holds its config file, which points the SDK at the backend
        NotificationCenter.subscribe("httpAuth", authListener);
        // start writes the config, answers getTVToken and dataReport, and initialises the SDK with
        // openid u1 and game token gt.
        fixture.start(tmp.getRoot());
    }

    @After
    public void tearDown() {
        NotificationCenter.unsubscribe("httpAuth", authListener);
        fixture.stop();
    }

    @Test
    public void initFetchesTheTokenAndRequestsCarryIt() throws Exception {
        LiveOpsFixture.waitFor(() -> events.contains("httpAuth"));
        assertEquals("s1", AppConfig.stoken);
        assertEquals("r1", TicketStore.getTicket(CacheKeys.buildKey("tme_rtoken")));
        // The token request is the first one the backend receives after init, so it sits at index
        // 0.
        LiveBackend.Request auth = backend.requests.get(0);
        assertEquals("getTVToken", auth.action);
        assertEquals("gt", new JSONObject(auth.body).getString("game_token"));

        // Registers the reply the backend gives to the roomChat action.
        backend.answer("roomChat", "{\"result\":0,\"data\":{\"n\":7}}");
        AtomicReference<Object[]> reply = new AtomicReference<>();
        HttpProxy.requestJson("roomChat", new JSONObject().put("msg_content", "hi"),
                (status, msg, response) -> reply.set(new Object[]{status, response}));
        LiveOpsFixture.waitFor(() -> reply.get() != null);
        assertEquals(200, reply.get()[0]);
        assertEquals(7, ((JSONObject) reply.get()[1]).getJSONObject("data").getInt("n"));
        LiveBackend.Request chat = backend.requests.get(1);
        // The session token s1 from getTVToken travels in the body as tme_stoken. The query
        // carries openid=u1 followed by further parameters, and the query itself is the failure
        // message.
        assertEquals("s1", new JSONObject(chat.body).getString("tme_stoken"));
        assertTrue(chat.query, chat.query.contains("openid=u1&"));
    }

    /** Job 6: the report records go to the backend as dataReport, one request each. */
    @Test
    public void reportsAreSentAsDataReport() throws Exception {
        LiveOpsFixture.waitFor(() -> events.contains("httpAuth"));
        backend.answer("dataReport", "{\"result\":0}");
        TmeReporter.getInstance().report("EnterTVInfo", "1", null, "2");
        EventReporter.reportEmojiEntryClick(true);
        // Three requests in all: the token request and one dataReport for each of the two records.
        LiveOpsFixture.waitFor(() -> backend.requests.size() == 3);
        JSONObject tv = null;
        JSONObject common = null;
        // The two reports may arrive in either order, so each record is told apart by its key.
        for (LiveBackend.Request request : backend.requests.subList(1, 3)) {
            assertEquals("dataReport", request.action);
            JSONObject record = new JSONArray(request.body).getJSONObject(0);
            if (record.getString("key").equals("EnterTVInfo_aov")) {
                tv = record;
            } else {
                common = record;
            }
        }
        // The limit -1 keeps trailing empty fields, so the count of 9 includes them. Fields 7 and
        // 8 hold the "1" and "2" passed to report.
        String[] tvFields = tv.getString("value").split("\\|", -1);
        assertEquals("u1", tvFields[0]);
        assertEquals("aov", tvFields[2]);
        assertEquals("1|2", tvFields[7] + "|" + tvFields[8]);
        assertEquals(9, tvFields.length);
        // The emoji click goes out under the shared key CommonReport, with its own event name as
        // the first field.
        assertEquals("CommonReport", common.getString("key"));
        String[] fields = common.getString("value").split("\\|", -1);
        assertEquals("EmojiEntryClick_aov", fields[0]);
        assertEquals("u1", fields[1]);
    }

    @Test
    public void aRejectedSignReachesTheListenerAsAFailure() throws Exception {
        LiveOpsFixture.waitFor(() -> events.contains("httpAuth"));
        // With the wrong sign key the backend refuses the request. The listener gets status 401,
        // and the body's result is 401 too.
        AppConfig.signKey = "wrong key";
        AtomicReference<Object[]> reply = new AtomicReference<>();
        HttpProxy.requestJson("roomChat", new JSONObject(),
                (status, msg, response) -> reply.set(new Object[]{status, response}));
        LiveOpsFixture.waitFor(() -> reply.get() != null);
        assertEquals(401, reply.get()[0]);
        assertEquals(401, ((JSONObject) reply.get()[1]).getInt("result"));
        // The session token survives the rejected sign.
        assertNotNull(AppConfig.stoken);
    }

    @Test
    public void anUnreadableBodyReachesTheListenerAsAFailure() throws Exception {
        LiveOpsFixture.waitFor(() -> events.contains("httpAuth"));
        // For a body that is not JSON, the listener still gets a JSON object, whose result is 200.
        backend.answer("roomChat", "<html>busy</html>");
        AtomicReference<Object[]> reply = new AtomicReference<>();
        HttpProxy.requestJson("roomChat", new JSONObject(),
                (status, msg, response) -> reply.set(new Object[]{status, response}));
        LiveOpsFixture.waitFor(() -> reply.get() != null);
        assertEquals(200, ((JSONObject) reply.get()[1]).getInt("result"));
    }

    @Test
    public void aRequestThatCannotBeSentReachesTheListenerAsAFailure() throws Exception {
        LiveOpsFixture.waitFor(() -> events.contains("httpAuth"));
        AtomicReference<Object[]> reply = new AtomicReference<>();
        // An action containing a space yields a request that cannot be sent, and the listener gets
        // status 0.
        HttpProxy.requestJson("room chat", new JSONObject(),
                (status, msg, response) -> reply.set(new Object[]{status, response}));
        LiveOpsFixture.waitFor(() -> reply.get() != null);
        assertEquals(0, reply.get()[0]);
    }
}
