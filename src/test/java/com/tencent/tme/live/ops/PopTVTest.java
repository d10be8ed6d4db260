/*
 * Runs the live activity in its pop-up mode under Robolectric and checks the small player panel
 * and its hand-over to the full page. setUp sets the static AppConfig to the pop-up live type and
 * clears any room and pop config left from earlier tests. It then gives the fake backend replies
 * for the live config, room list and stream info, and registers the stream with ShadowMediaPlayer.
 * Finally it builds the activity and waits until the panel exists and its player is playing, so
 * every test starts from a playing pop-up. tearDown destroys the activity only when a test has not
 * already done so, and resets the live type.
 */
package com.tencent.tme.live.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.tme.live.aov.activities.TMELiveActivity;
import com.tencent.tme.live.aov.common.Constants;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.playback.PlaybackSource;
import com.tencent.tme.live.poptv.PopTVPanel;
import com.tencent.tme.live.util2.ThrottledClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Job 6: the live screen opened as the pop-up TV plays a room in its mini player and hands over to the main TV page. */
@RunWith(RobolectricTestRunner.class)
public class PopTVTest {
    /**
     * The same address goes into the stream reply and into the shadow player's media table, so the
     * source can load it and the first test can compare its videoUrl with it.
     */
    private static final String STREAM = "https://127.0.0.1/pop.flv";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A new fixture is started for each test on the rule's temporary folder and stopped in
     * tearDown.
     */
    private final LiveOpsFixture fixture = new LiveOpsFixture();
    private ActivityController<TMELiveActivity> screen;
    private PopTVPanel panel;
    private PlaybackSource source;

    @Before
    public void setUp() throws Exception {
        fixture.start(tmp.getRoot());
        // These AppConfig fields are static and outlive a test, so they are set here before the
        // screen is built. liveType is put back to 0 in tearDown.
        AppConfig.gameBean.liveType = Constants.Biz.GAME_TO_POP;
        AppConfig.currentRoom = null;
        AppConfig.popConfig = null;
        // The pop_tv text in this reply is what the first test expects on the score bar.
        fixture.backend.answer("getLiveConfig", "{\"result\":0,\"data\":{\"pop_tv\":{\"id\":\"c1\",\"pop_id\":\"p1\","
                + "\"text\":\"Red 2 : 1 Blue\",\"duration_sec\":15,\"pause_image\":true}}}");
        fixture.backend.answer("getRoomList", "{\"result\":0,\"data\":{\"tabs\":[{\"name\":\"Live\",\"rooms\":[{\"roomid\":\"r1\",\"vid\":\"v1\"}]}]}}");
        fixture.backend.answer("getStreamInfo", "{\"result\":0,\"data\":{\"streams\":[{\"definition\":\"hd\",\"addr\":\"" + STREAM + "\",\"isdefault\":1}]}}");
        // Registers the stream with the shadow player as 60000 ms long with no preparation delay.
        // This lets the source prepare it and start playing inside setUp.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
        screen = Robolectric.buildActivity(TMELiveActivity.class).setup();
        // The panel is created after setup returns, so its field is polled until it is set.
        LiveOpsFixture.waitFor(() -> screen.get().popPanel != null);
        panel = screen.get().popPanel;
        // The cast relies on the panel's player being a PlaybackSource; the tests read its URL,
        // pause flag and media player directly.
        source = (PlaybackSource) panel.playerView.player;
        LiveOpsFixture.waitFor(() -> source.mediaPlayer != null && source.mediaPlayer.isPlaying());
    }

    @After
    public void tearDown() {
        // A test may already have destroyed the activity, so it is only taken through pause, stop
        // and destroy when still alive.
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        AppConfig.gameBean.liveType = 0;
        fixture.stop();
    }

    /**
     * The state layout inside the player view holds the warning or pause text that the tests read
     * from txt_warn.
     */
    private View state() {
        return panel.playerView.findViewById(R.id.state_layout);
    }

    @Test
    public void thePopUpPlaysAndHandsOverToTheMainPage() throws Exception {
        // In pop-up mode the activity has no title bar; it only appears after the hand-over below.
        assertNull(screen.get().titleBar);
        assertEquals(STREAM, source.videoUrl);
        assertEquals(View.GONE, state().getVisibility());
        assertEquals("Red 2 : 1 Blue", panel.scoreBar.getText().toString());
        assertTrue(panel.countdownTimer.running);
        // Waits for at least two dataReport calls to reach the backend before the network is cut.
        LiveOpsFixture.waitFor(() -> fixture.count("dataReport") >= 2);

        // no network: the warning shows and playback pauses
        EventBus.getInstance().post("netStateChange", 3);
        // The event is delivered on the main looper, so idling runs it before the warning is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, state().getVisibility());
        assertEquals(fixture.activity.getString(R.string.tme_no_network_warn),
                ((TextView) state().findViewById(R.id.txt_warn)).getText().toString());
        assertFalse(source.mediaPlayer.isPlaying());

        // The jump image starts the hand-over. After one idle the title bar and player fragment of
        // the main page exist.
        panel.jumpImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().titleBar);
        assertNotNull(screen.get().playerFragment);
        // Lets 500 ms of delayed work run. After that the panel's view is detached and the media
        // player released, while the activity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(panel.view.getParent());
        assertNull(source.mediaPlayer);
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void aTapPausesWithTheStatesText() throws Exception {
        View border = panel.playerBorderContainer;
        // The first tap pauses playback and sets userPaused, and the state layout shows the pause
        // text instead of the network warning.
        border.performClick();
        assertTrue(source.userPaused);
        assertFalse(source.mediaPlayer.isPlaying());
        assertEquals(fixture.activity.getString(R.string.tme_play_pause),
                ((TextView) state().findViewById(R.id.txt_warn)).getText().toString());
        // the border takes a tap each 500 ms: the last one counts as 550 ms ago
        ((ThrottledClickListener) shadowOf(border).getOnClickListener()).lastClickTime -= 550;
        // With the throttle moved back 550 ms, this second tap is accepted and resumes playback.
        border.performClick();
        assertTrue(source.mediaPlayer.isPlaying());

        // The event carries a string resource id. The panel shows that text in a toast view tagged
        // tme_video_toast inside the border.
        EventBus.getInstance().post("poptvShowPauseImage", R.string.tme_no_video_warn);
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = border.findViewWithTag("tme_video_toast");
        assertEquals(fixture.activity.getString(R.string.tme_no_video_warn), toast.getText().toString());
        // Running 3100 ms of the looper's clock is past the toast's time on screen, so it is
        // hidden afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.GONE, toast.getVisibility());
    }

    @Test
    public void closingEndsThePopUpScreen() throws Exception {
        // The close button finishes the whole activity, not just the panel.
        panel.closeContainer.performClick();
        assertTrue(screen.get().isFinishing());
    }
}
