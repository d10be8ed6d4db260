/*
 * Runs the SDK's long connection end to end against a local PushServer. The config file points
 * conn_conn_1 at the server, init starts the SDK, and a live screen is built so the connection
 * starts. One listener, subscribed to four NotificationCenter topics, records every event it hears
 * into a shared list that received() filters by name. The test checks the login sequence, then
 * pushes room info, chat and red packet messages and reads them back as typed beans. Last, it
 * checks the room hello and a login requested by the server. tearDown destroys the screen, closes
 * the server and unsubscribes the listener.
 */
package com.tencent.tme.live.connect;

import static org.junit.Assert.assertEquals;

import com.tencent.protocol.tme.broadcastMsg.NewRedPacketNotify;
import com.tencent.protocol.tme.broadcastMsg.RoomInfoUpdateNotify;
import com.tencent.protocol.tme.broadcastMsg.room_chatmsg;
import com.tencent.protocol.tme.commonschema.KV;
import com.tencent.protocol.tme.commonschema.MultiLang;
import com.tencent.protocol.tme.conn.conn_subcmd;
import com.tencent.protocol.tme.expressmsg.SystemNotifyType;
import com.tencent.tme.live.aov.api.SDKAPIImplement;
import com.tencent.tme.live.aov.api.SDKProcessService;
import com.tencent.tme.live.backend.PushServer;
import com.tencent.tme.live.event.EventListener;
import com.tencent.tme.live.framework.common.LiveScreenTest;
import com.tencent.tme.live.model.ChatMsgBean;
import com.tencent.tme.live.model.RedPacketBean;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.notify.NotificationCenter;
import com.tencent.tme.live.prefs.CacheKeys;
import com.tencent.tme.live.prefs.TicketStore;
import com.tencent.tme.live.ops.LiveOpsFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** Job 5: the screen's long connection logs in, and pushed messages become the room page's events. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * The topics the listener is subscribed to in the test and unsubscribed from in tearDown; a
     * topic added here is removed again along with the others.
     */
    private static final String[] TOPICS = {"connLogin", "updateRoomInfo", "receiverChatMsg", "redPacketMsg"};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PushServer pushServer;
    private ActivityController<LiveScreenTest.Screen> screen;
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Each event is kept as a pair {name, data}, in the order the listener heard it.
     */
    private final EventListener<Object> listener = (name, data) -> events.add(new Object[]{name, data});

    @After
    public void tearDown() throws Exception {
        // The screen goes through pause, stop and destroy before the server closes. Subscriptions
        // are made through static calls, so they outlive this test instance unless removed here.
        screen.pause().stop().destroy();
        pushServer.close();
        for (String topic : TOPICS) {
            NotificationCenter.unsubscribe(topic, listener);
        }
    }

    /**
     * Returns the data of each recorded event whose name equals topic, in arrival order; after the
     * re-login below, received("connLogin") has two entries.
     */
    private List<Object> received(String topic) {
        List<Object> data = new ArrayList<>();
        for (Object[] event : events) {
            if (event[0].equals(topic)) {
                data.add(event[1]);
            }
        }
        return data;
    }

    /**
     * Wraps a string in a MultiLang holding a single KV under key "ALL". The room and red packet
     * titles arrive in this form and come back as plain strings, such as "Final" and "Lucky".
     */
    private static MultiLang text(String value) {
        return new MultiLang.Builder().Lang(Collections.singletonList(new KV.Builder().key("ALL").value(value).build())).build();
    }

    @Test
    public void loginThenPushesBecomeRoomEvents() throws Exception {
        pushServer = new PushServer();
        // The interval the server hands out; the assertion on helloInterval later shows the
        // controller takes it from the server.
        pushServer.helloSeconds = 45;
        File resources = LiveOpsFixture.resources(tmp.getRoot(), "{\"conn_conn_1\":\"" + pushServer.address() + "\"}");
        com.tencent.tme.live.token.TokenStore.getInstance().clear();   // a new process has no login token
        SDKAPIImplement.getInstance().init("{\"openid\":\"u1\",\"resourcePath\":\"" + resources.getPath() + "\"}",
                Robolectric.setupService(SDKProcessService.class));
        for (String topic : TOPICS) {
            NotificationCenter.subscribe(topic, listener);
        }
        // The listener is subscribed before the screen is built, so the first connLogin event
        // cannot be missed.
        screen = Robolectric.buildActivity(LiveScreenTest.Screen.class).setup();

        // no login token yet: auth, connect again with the token, hello
        LiveOpsFixture.waitFor(() -> received("connLogin").size() == 1);
        // The login token the server handed out must be stored under the cache key built from
        // tme_ltoken.
        assertEquals("bHRva2Vu", TicketStore.getTicket(CacheKeys.buildKey("tme_ltoken")));
        assertEquals(45, ConnectController.getInstance().helloInterval);
        int auth = conn_subcmd.SUBCMD_CONN_AUTH.getValue();
        int hello = conn_subcmd.SUBCMD_CONN_HELLO.getValue();
        // The server must see exactly AUTH and then HELLO, compared as the subcommands' int
        // values.
        assertEquals(java.util.Arrays.asList(auth, hello), new ArrayList<>(pushServer.requests));

        pushServer.push(SystemNotifyType.BUSINESS_TYPE_ROOM_INFO_UPDATE.getValue(),
                new RoomInfoUpdateNotify.Builder().roomid("r1").room_title(text("Final")).online_num(9).build());
        pushServer.push(SystemNotifyType.BUSINESS_TYPE_CHAT_MSG.getValue(),
                new room_chatmsg.Builder().roomid("r1").user_nick("ann").msg_content("hi").msg_type(0).build());
        pushServer.push(SystemNotifyType.BUSINESS_TYPE_RED_PACKET.getValue(),
                new NewRedPacketNotify.Builder().id(5).timer(10).title(text("Lucky")).build());
        // Only the last push is waited for, so this relies on the three pushes arriving in the
        // order they were sent.
        LiveOpsFixture.waitFor(() -> received("redPacketMsg").size() == 1);
        RoomInfoBean.RoomInfo room = (RoomInfoBean.RoomInfo) received("updateRoomInfo").get(0);
        assertEquals("r1", room.roomId);
        assertEquals("Final", room.title);
        assertEquals(9, room.onlineNum);
        // The chat event's data is a LinkedList of ChatMsgBean, and its first element is the
        // message pushed above.
        ChatMsgBean chat = ((LinkedList<ChatMsgBean>) received("receiverChatMsg").get(0)).getFirst();
        assertEquals("hi", chat.content);
        RedPacketBean packet = (RedPacketBean) received("redPacketMsg").get(0);
        assertEquals(5, packet.id);
        assertEquals("Lucky", packet.title);

        // the room hello goes out while a room is shown
        HelloScheduler.getInstance().start("r1");
        // Waits until a ROOM_HELLO request reaches the server. The scheduler is then stopped so it
        // sends nothing more before tearDown.
        LiveOpsFixture.waitFor(() -> pushServer.requests.contains(conn_subcmd.SUBCMD_CONN_ROOM_HELLO.getValue()));
        HelloScheduler.getInstance().stop();

        // the server asks for a new login: a new token is fetched and the screens hear of it again
        pushServer.push(SystemNotifyType.BUSINESS_TYPE_RELOGIN_NOTIFY.getValue(), new RoomInfoUpdateNotify.Builder().build());
        LiveOpsFixture.waitFor(() -> received("connLogin").size() == 2);
        // Two AUTH requests in all: one from the first login and one from the re-login.
        assertEquals(2, Collections.frequency(pushServer.requests, auth));
    }
}
