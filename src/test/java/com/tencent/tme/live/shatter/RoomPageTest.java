/*
 * Runs the full room activity against a local backend that answers named actions with canned JSON
 * and a push server that sends protocol messages, checking the room list, the binding of the first
 * room, stream playback, the room's pushes and the page's switches. setUp starts both servers,
 * writes a resources file that points the SDK at them, clears the cached auth manager and token
 * store, registers answers and fake media, reports a Wi-Fi connection and only then initialises
 * the SDK. tearDown takes any built activity through pause, stop and destroy and closes the
 * servers. Because loading and pushes run asynchronously, tests wait on conditions with
 * LiveOpsFixture.waitFor and read the backend's request log to check reports and parameters. A
 * test may replace an answer before its action is requested again, so the next room or activity
 * sees different data.
 */
package com.tencent.tme.live.shatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.wire.Message;
import com.tencent.protocol.tme.broadcastMsg.OperationMsg;
import com.tencent.protocol.tme.broadcastMsg.RoomInfoUpdateNotify;
import com.tencent.protocol.tme.broadcastMsg.room_chatmsg;
import com.tencent.protocol.tme.commonschema.KV;
import com.tencent.protocol.tme.commonschema.MultiLang;
import com.tencent.protocol.tme.expressmsg.RoomOnlineNumMsg;
import com.tencent.protocol.tme.expressmsg.SystemNotifyType;
import com.tencent.tme.live.aov.activities.TMELiveActivity;
import com.tencent.tme.live.aov.api.SDKAPIImplement;
import com.tencent.tme.live.aov.api.SDKProcessService;
import com.tencent.tme.live.aov.common.Constants;
import com.tencent.tme.live.backend.LiveBackend;
import com.tencent.tme.live.backend.PushServer;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.chat.GameDataView;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.framework.view.base.TMESwitchView;
import com.tencent.tme.live.http.HttpAuthManager;
import com.tencent.tme.live.model.OperationBean;
import com.tencent.tme.live.model.VideoTipsBean;
import com.tencent.tme.live.room.RoomController;
import com.tencent.tme.player.TMEPlayerState;
import com.tencent.tme.live.ops.LiveOpsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

/** Job 1: the room page loads its tabs, binds a room, plays its stream and reacts to the room's pushes; job 9: its switches. */
@RunWith(RobolectricTestRunner.class)
public class RoomPageTest {
    /**
     * Each address gets a 60 s media entry in setUp; R2_SD is served only after the test swaps the
     * stream answer for the second tab.
     */
    static final String HD = "https://127.0.0.1/live/r1_hd.flv";
    static final String SD = "https://127.0.0.1/live/r1_sd.flv";
    static final String R2_SD = "https://127.0.0.1/live/r2_sd.flv";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LiveBackend backend;
    private PushServer pushServer;
    private ActivityController<TMELiveActivity> screen;

    @Before
    public void setUp() throws Exception {
        backend = new LiveBackend("tmelive", Constants.Net.HTTP_KEY);
        pushServer = new PushServer();
        String host = backend.start(tmp.getRoot());
        // The resources give the SDK the host returned by start, the same path name the backend
        // was built with, and the push server's address, so requests and the push connection go to
        // these local servers.
        File resources = LiveOpsFixture.resources(tmp.getRoot(), "{\"conn_http_1\":\"" + host + "\",\"conn_path_1\":\"tmelive\",\"conn_conn_1\":\"" + pushServer.address() + "\"}");
        // The auth manager instance and the token store are static, so they are reset here so that
        // no token from an earlier test is reused.
        HttpAuthManager.instance = null;
        com.tencent.tme.live.token.TokenStore.getInstance().clear();
        // Answers keyed by action name: a token, a config with chat, danmaku and game data on, a
        // battle status with schedule s9, two tabs of one room each, two streams with hd as the
        // default, and an empty meme list.
        backend.answer("getTVToken", "{\"result\":0,\"data\":{\"tme_stoken\":\"s1\",\"expire_in\":600}}");
        backend.answer("getLiveConfig", "{\"result\":0,\"data\":{\"chat_switch\":true,\"danmu_visible\":true,\"game_data_switch\":true}}");
        backend.answer("getMatchBattleStatus", "{\"result\":0,\"show_data_tab\":true,\"schedule_id\":\"s9\","
                + "\"params\":[{\"key\":\"kills\",\"value\":\"3\"}]}");
        backend.answer("getRoomList", "{\"result\":0,\"data\":{\"tabs\":["
                + "{\"name\":\"Live\",\"rooms\":[{\"roomid\":\"r1\",\"room_title\":\"Final\",\"online_num\":1234,\"show_type\":1,\"room_type\":1}]},"
                + "{\"name\":\"Replays\",\"rooms\":[{\"roomid\":\"r2\",\"room_title\":\"Semi\",\"show_type\":1,\"room_type\":2}]}]}}");
        backend.answer("getStreamInfo", "{\"result\":0,\"data\":{\"streams\":["
                + "{\"definition\":\"hd\",\"name\":\"HD\",\"addr\":\"" + HD + "\",\"isdefault\":1},"
                + "{\"definition\":\"sd\",\"name\":\"SD\",\"addr\":\"" + SD + "\"}]}}");
        backend.answer("getMeme", "{\"result\":0,\"data\":[]}");
        // the game data switch as a loaded configuration leaves it (the room may bind before getLiveConfig answers)
        AppConfig.getConfig().gameDataEnabled = true;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HD), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SD), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(R2_SD), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A connected Wi-Fi network is reported so the room can play without the consent tap that
        // a mobile network needs.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // init runs last, once the answers and the network are in place, with the resources path,
        // user id and token as JSON and a service built by Robolectric.
        SDKAPIImplement.getInstance().init("{\"openid\":\"u1\",\"token\":\"gt\",\"resourcePath\":\"" + resources.getPath() + "\"}",
                Robolectric.setupService(SDKProcessService.class));
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that built the activity have one to tear down.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Releases the auth manager created during this test before the backend it talks to stops.
        HttpAuthManager.instance.release();
        backend.stop();
        pushServer.close();
    }

    /**
     * Builds a multi-language text with a single entry under key ALL, the shape the title and
     * notice pushes carry here.
     */
    private static MultiLang text(String value) {
        return new MultiLang.Builder().Lang(Collections.singletonList(new KV.Builder().key("ALL").value(value).build())).build();
    }

    private void push(SystemNotifyType type, Message message) throws Exception {
        // The message is tagged with the notify type's numeric value so the client can tell which
        // message type to decode.
        pushServer.push(type.getValue(), message);
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void theRoomPageBindsTheFirstRoomAndFollowsItsPushes() throws Exception {
        // setup takes the activity through create, start and resume; the room list, stream and
        // playback then follow asynchronously, so the test waits for the title and playback
        // together.
        screen = Robolectric.buildActivity(TMELiveActivity.class).setup();
        LiveShatterView page = screen.get().playerFragment;
        LiveOpsFixture.waitFor(() -> "Final".equals(page.titleText.getText().toString()) && page.playerWrapper.isPlaying());
        // two tabs on the left, the first room bound: title, online count, live label, its default stream playing
        assertEquals(2, page.leftSideBar.getChildCount());
        assertEquals(View.VISIBLE, page.leftSideBar.getVisibility());
        // online_num 1234 from the room list is shown with a grouping comma.
        assertEquals("1,234", page.onlineNumText.getText().toString());
        assertEquals("LIVE", page.liveLabelText.getText().toString());
        assertEquals(HD, page.playerWrapper.playInfo.addr);
        assertEquals("HD", page.roomViews.qualityText.getText().toString());
        // The selection follows the isdefault flag on hd, since nothing is saved under
        // live_quality yet in this test.
        assertEquals("hd", page.roomViews.qualityView.selectedQuality.definition);
        assertEquals(2, page.roomViews.qualityView.listLayout.getChildCount());
        assertEquals(View.GONE, page.playerWrapper.stateLayout.getVisibility());
        assertEquals("r1", AppConfig.currentRoom.roomId);
        // Both reports must appear in the request log as dataReport bodies: a playback monitor
        // event and an enter-room load time event.
        LiveOpsFixture.waitFor(() -> LiveOpsFixture.requests(backend).stream().filter(r -> r.action.equals("dataReport"))
                .anyMatch(r -> r.body.contains("VideoPlayMonitor_aov")) && LiveOpsFixture.requests(backend).stream()
                .anyMatch(r -> r.action.equals("dataReport") && r.body.contains("EnterRoomLoadTime_aov")));
        // job 8: the room's battle status shows the game data tab
        LiveOpsFixture.waitFor(() -> page.sideBarHolder.isGameDataVisible());
        assertEquals("s9", GameDataView.currentData.scheduleId);
        // The battle status request has to carry the id of the bound room.
        assertTrue(LiveOpsFixture.requests(backend).stream().anyMatch(r -> r.action.equals("getMatchBattleStatus") && r.body.contains("\"room_id\":\"r1\"")));

        // the pushes of the room: online count, a notice shown once per id, chat into danmaku and the side bar's chat
        LiveOpsFixture.waitFor(() -> pushServer.connections() > 0 && com.tencent.tme.live.token.TokenStore.getInstance().authKey != null);
        // The r2 count is sent first and must leave the page untouched; only the r1 count of 5678
        // shows, as 5,678.
        push(SystemNotifyType.BUSINESS_TYPE_ROOM_ONLINE_NUM, new RoomOnlineNumMsg.Builder().roomid("r2").real_online_num(1L).build());
        push(SystemNotifyType.BUSINESS_TYPE_ROOM_ONLINE_NUM, new RoomOnlineNumMsg.Builder().roomid("r1").real_online_num(5678L).build());
        LiveOpsFixture.waitFor(() -> "5,678".equals(page.onlineNumText.getText().toString()));
        // An info update replaces the title and the count together; 9 shows without grouping.
        push(SystemNotifyType.BUSINESS_TYPE_ROOM_INFO_UPDATE, new RoomInfoUpdateNotify.Builder().roomid("r1")
                .room_title(text("Grand Final")).online_num(9).show_type(1).room_type(1).build());
        LiveOpsFixture.waitFor(() -> "Grand Final".equals(page.titleText.getText().toString()) && "9".equals(page.onlineNumText.getText().toString()));
        push(SystemNotifyType.BUSINESS_TYPE_OPERATION_MSG, new OperationMsg.Builder().roomid("r1").msgid("m1")
                .msg_content(text("Welcome")).duration(5000).build());
        LiveOpsFixture.waitFor(() -> page.noticeLayout.getVisibility() == View.VISIBLE);
        assertEquals("Welcome", page.noticeText.getText().toString());
        // The notice is hidden by hand, then the same msgid m1 is pushed again; it must stay
        // hidden, and this is only checked after the later chat push has arrived, so the repeat
        // has been handled by then.
        page.noticeLayout.setVisibility(View.GONE);
        push(SystemNotifyType.BUSINESS_TYPE_OPERATION_MSG, new OperationMsg.Builder().roomid("r1").msgid("m1")
                .msg_content(text("Welcome")).duration(5000).build());
        // A chat with msg_type 0 is expected in the danmaku renderer and in the side bar's chat,
        // whose queue should then hold 2 entries.
        push(SystemNotifyType.BUSINESS_TYPE_CHAT_MSG, new room_chatmsg.Builder().roomid("r1").user_nick("ann")
                .msg_content("gg").msg_type(0).build());
        LiveOpsFixture.waitFor(() -> page.roomViews.danmuView.danmakuView.d.renderer.hasItems());
        assertEquals(View.GONE, page.noticeLayout.getVisibility());
        assertEquals("gg", page.roomViews.danmuView.danmakuView.d.renderer.items.get(0).text.toString());
        LiveOpsFixture.waitFor(() -> page.sideBarHolder.chatView.chatMessages.queue.size() == 2);

        // network changes and tips over the video
        EventBus.getInstance().post("netStateChange", 3);
        LiveOpsFixture.waitFor(() -> page.playerWrapper.stateLayout.getVisibility() == View.VISIBLE);
        assertEquals("No network connection.", page.playerWrapper.warnText.getText().toString());
        EventBus.getInstance().post("showTipOnVideoCenter", new VideoTipsBean(screen.get(), R.string.tme_chat_empty_warn));
        shadowOf(Looper.getMainLooper()).idle();
        // The tip is found by its view tag and shows the string resource passed in the bean.
        TextView tip = page.rootView.findViewWithTag("tme_video_toast");
        assertEquals("Please enter a message.", tip.getText().toString());

        // the quality picked in the panel, then another tab binds its first room and plays that room's stream
        page.roomViews.qualityView.listLayout.getChildAt(1).performClick();
        LiveOpsFixture.waitFor(() -> SD.equals(page.playerWrapper.playInfo.addr));
        // The stream answer is swapped before the second tab is clicked, so the room it binds gets
        // a single sd stream; waiting for one quality row shows that the new list replaced the old
        // one.
        backend.answer("getStreamInfo", "{\"result\":0,\"data\":{\"streams\":[{\"definition\":\"sd\",\"name\":\"SD\",\"addr\":\"" + R2_SD + "\"}]}}");
        page.leftSideBar.getChildAt(1).performClick();
        LiveOpsFixture.waitFor(() -> "Semi".equals(page.titleText.getText().toString()) && page.roomViews.qualityView.listLayout.getChildCount() == 1);
        // room_type 2 from the room list gives the replay label; live_quality still holds the sd
        // pick made above.
        assertEquals("REPLAY", page.liveLabelText.getText().toString());
        assertEquals(R2_SD, page.playerWrapper.playInfo.addr);
        assertEquals("sd", PrefsUtil.getString2(ConfigKeys.getKey("live_quality"), ""));
    }

    @Test
    public void aNoticeBeforeAnyRoomIsBoundIsIgnored() throws Exception {
        // An empty tab list leaves no room to bind, so currentRoom stays null.
        backend.answer("getRoomList", "{\"result\":0,\"data\":{\"tabs\":[]}}");
        screen = Robolectric.buildActivity(TMELiveActivity.class).setup();
        LiveShatterView page = screen.get().playerFragment;
        OperationBean notice = new OperationBean();
        notice.roomId = "r1";
        notice.msgId = "m1";
        notice.msgContent = "Welcome";
        notice.duration = 5000;
        // The notice is posted on the event bus directly, not through the push server; it names r1
        // but no room is bound, so it must not be shown.
        EventBus.getInstance().post("operationLiveMsg", notice);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.currentRoom);
        assertEquals(View.GONE, page.noticeLayout.getVisibility());
    }

    @Test
    public void theSwitchesGoFullScreenPauseAndHideTheDanmaku() throws Exception {
        screen = Robolectric.buildActivity(TMELiveActivity.class).setup();
        LiveShatterView page = screen.get().playerFragment;
        LiveOpsFixture.waitFor(() -> page.playerWrapper != null && page.playerWrapper.isPlaying());
        RoomController controller = page.roomViews;

        TMESwitchView scale = page.rootView.findViewById(R.id.scale_btn);
        // One tap on the scale switch enters landscape full screen, with doubled danmaku, hidden
        // right side bar and title bar, and the full-screen bar shown; a second tap returns to
        // portrait.
        tap(scale);
        assertTrue(AppConfig.isLandscape);
        assertTrue(controller.isFullScreen);
        assertTrue(controller.danmuView.doubleSize);
        assertEquals(View.GONE, page.rightSideBar.getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.titlebar).getVisibility());
        assertEquals(View.VISIBLE, controller.fullScreenBar.getVisibility());
        tap(scale);
        assertFalse(AppConfig.isLandscape);
        assertEquals(View.VISIBLE, page.rightSideBar.getVisibility());

        TMESwitchView play = page.rootView.findViewById(R.id.play_btn);
        // The play switch toggles between UserPaused, with the switch active, and Playing.
        tap(play);
        assertEquals(TMEPlayerState.UserPaused, page.playerWrapper.playerState);
        assertTrue(play.active);
        tap(play);
        assertEquals(TMEPlayerState.Playing, page.playerWrapper.playerState);

        TMESwitchView danmu = page.rootView.findViewById(R.id.danmu_switch);
        // The danmaku switch is waited on because its state follows the live config, which may
        // arrive after the page is built.
        LiveOpsFixture.waitFor(() -> danmu.active && controller.danmuView.getVisibility() == View.VISIBLE);
        tap(danmu);
        assertEquals(View.GONE, controller.danmuView.getVisibility());
        // Hiding the danmaku saves false under a key from buildKey, not getKey, and sends a
        // WordFlowSwitchInfo report.
        assertFalse(PrefsUtil.getBoolean2(ConfigKeys.buildKey("live_danmu_show"), true));
        LiveOpsFixture.waitFor(() -> LiveOpsFixture.requests(backend).stream().anyMatch(r -> r.action.equals("dataReport") && r.body.contains("WordFlowSwitchInfo")));
    }

    @Test
    public void theDanmakuLayerFollowsTheLiveConfigThatArrivesAfterTheRoomIsBuilt() throws Exception {
        screen = Robolectric.buildActivity(TMELiveActivity.class).setup();
        RoomController first = screen.get().playerFragment.roomViews;
        LiveOpsFixture.waitFor(() -> first.danmuSwitch.active && first.danmuView.getVisibility() == View.VISIBLE);
        // screen is replaced below, so this first activity is torn down here rather than in
        // tearDown.
        screen.pause().stop().destroy();

        // The new answer is set after the first activity is gone, so only the second activity's
        // config request gets danmu_visible false.
        backend.answer("getLiveConfig", "{\"result\":0,\"data\":{\"danmu_visible\":false}}");
        screen = Robolectric.buildActivity(TMELiveActivity.class).setup();
        RoomController next = screen.get().playerFragment.roomViews;
        // The second activity must turn the switch off and hide the layer once the later config
        // arrives.
        LiveOpsFixture.waitFor(() -> !next.danmuSwitch.active && next.danmuView.getVisibility() == View.GONE);
    }
}
