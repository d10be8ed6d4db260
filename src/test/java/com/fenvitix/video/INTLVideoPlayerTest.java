/*
 * Robolectric tests drive an INTLVideoPlayer against ShadowMediaPlayer's scripted decoder, moving
 * the paused main looper forward by simulated milliseconds with idle, so that preparation,
 * progress ticks, completion and retries happen at fixed times without real waiting. Each test
 * builds its player with newPlayer, which wires an INTLVideoPlayerEventHandler carrying the same
 * id. The player's output lands in the static lists INTLVideoManager.events and
 * INTLVideoManager.progress, which setUp clears because they outlive each test. The assertions
 * read event ids in arrival order, progress entries as [playerId, position] pairs, and the integer
 * return codes of the player's calls.
 */
package com.fenvitix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Video playback for the game: INTLVideoPlayer over the play control, events to the native side. */
@RunWith(RobolectricTestRunner.class)
public class INTLVideoPlayerTest {
    /**
     * No server is contacted: setUp registers media info for these URLs, so ShadowMediaPlayer
     * serves them itself.
     */
    private static final String URL = "http://127.0.0.1:8080/clip.mp4";
    private static final String HD_URL = "http://127.0.0.1:8080/clip_hd.mp4";
    /**
     * Every event these players raise must carry this service id, and eventIds asserts it for each
     * one.
     */
    private static final int PLAYER = INTLServiceId.INTL_SERVICE_VIDEO_PLAYER.getValue();
    private Activity activity;

    @Before
    public void setUp() {
        // Clearing both static lists makes index 0 mean the first event of this test, not a
        // leftover from an earlier one.
        INTLVideoManager.events.clear();
        INTLVideoManager.progress.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the device's decoder: a 10 s video at each URL, ready 100 ms after it is opened
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HD_URL), new ShadowMediaPlayer.MediaInfo(10000, 100));
    }

    /** What the game's native side does: a player with its id, its events relayed by the handler. */
    private INTLVideoPlayer newPlayer(int id) {
        INTLVideoPlayer player = new INTLVideoPlayer();
        player.setPlayerId(id);
        player.setEventCallback(new INTLVideoPlayerEventHandler(id, player));
        return player;
    }

    /**
     * idleFor moves the main looper's clock ahead and runs every message due by then, so a 1000 ms
     * wait costs no real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the event ids in arrival order and fails at once if any event came from another
     * service.
     */
    private static List<Integer> eventIds() {
        List<Integer> ids = new ArrayList<>();
        for (INTLVideoManager.Event event : INTLVideoManager.events) {
            assertEquals(PLAYER, event.serviceId);
            ids.add(event.eventId);
        }
        return ids;
    }

    @Test
    public void playsPausesSeeksAndCompletes() throws Exception {
        INTLVideoPlayer player = newPlayer(7);
        FrameLayout container = new FrameLayout(activity);
        player.init(activity, container);
        assertEquals(1, container.getChildCount());
        player.setVideoUrl(0, URL);
        // A return of 0 means the call was accepted; preparation is asynchronous, so duration and
        // the first event appear only after idle.
        assertEquals(0, player.play());
        // 150 ms covers the 100 ms preparation delay from setUp with margin; the first event after
        // it is 12.
        idle(150);
        assertEquals(10000, player.getFileDuration());
        assertEquals(12, (int) eventIds().get(0));
        assertEquals(7, new JSONObject(INTLVideoManager.events.get(0).json).getInt("playerId"));

        idle(1000);
        // The last progress entry is [playerId, position in ms]; after 1000 ms of play the
        // position lies between 750 and 1100, allowing for tick spacing.
        long[] last = INTLVideoManager.progress.get(INTLVideoManager.progress.size() - 1);
        assertEquals(7, last[0]);
        assertTrue("played " + last[1], last[1] >= 750 && last[1] <= 1100);

        assertEquals(0, player.pause());
        // While paused, 2000 ms pass without a single new progress entry.
        int count = INTLVideoManager.progress.size();
        idle(2000);
        assertEquals(count, INTLVideoManager.progress.size());
        assertEquals(0, player.resume());
        // Seeking to 6000 right after resume makes the next progress entries, 500 ms later, report
        // at least 6000.
        assertEquals(0, player.seek(6000));
        idle(500);
        last = INTLVideoManager.progress.get(INTLVideoManager.progress.size() - 1);
        assertTrue("played " + last[1], last[1] >= 6000);

        // From about 6500 ms, another 5000 ms runs past the 10000 ms end, so the newest event is
        // 13.
        idle(5000);
        assertEquals(13, (int) eventIds().get(eventIds().size() - 1));
        // deInit takes away the one view that init put into the container.
        player.deInit();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void qualitySwitchResumesOnlineVideoWhereItWas() {
        INTLVideoPlayer player = newPlayer(1);
        player.init(activity, new FrameLayout(activity));
        player.setVideoUrl(0, URL);
        player.setVideoUrl(1, HD_URL);
        player.play();
        idle(3100);
        // After about 3000 ms on index 0, switching to index 1 loads HD_URL; 600 ms later the
        // position is still at least 3000, so the new source starts near the old position, not at
        // 0.
        player.setPlayQuality(1);
        idle(600);
        long[] last = INTLVideoManager.progress.get(INTLVideoManager.progress.size() - 1);
        assertTrue("played " + last[1], last[1] >= 3000);
    }

    @Test
    public void badUrlEndsInTheErrorEventAfterTheRetries() throws Exception {
        String bad = "http://127.0.0.1:9/missing.mp4";
        // setDataSource for this URL throws the IOException, so each attempt to open it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreachable"));
        INTLVideoPlayer player = newPlayer(2);
        player.init(activity, new FrameLayout(activity));
        player.setVideoUrl(0, bad);
        assertEquals(0, player.play());
        // After 1000 ms the retries are still running and no event has been raised; by 6000 ms
        // there is exactly one, event 14, with error code -1004.
        idle(1000);
        assertTrue(eventIds().isEmpty());
        idle(5000);
        assertEquals(1, eventIds().size());
        assertEquals(14, (int) eventIds().get(0));
        assertEquals(-1004, new JSONObject(INTLVideoManager.events.get(0).json).getInt("errorCode"));
    }

    @Test
    public void refusesWithoutInitUrlOrValidVolume() {
        INTLVideoPlayer player = newPlayer(3);
        // The player refuses play with 62 before init, and with 71 after init while no URL is set;
        // volume 1.5 also gets 71, while 0.5 is accepted.
        assertEquals(62, player.play());
        player.init(activity, new FrameLayout(activity));
        assertEquals(71, player.play());
        assertEquals(71, player.setPlayVolume(1.5f));
        assertEquals(0, player.setPlayVolume(0.5f));
    }

    @Test
    public void gameModePostsTheFirstFrameOnTheRenderThread() throws Exception {
        INTLVideoPlayer player = newPlayer(4);
        // Game mode: the surface is created before init and the container is null, so nothing is
        // added to a view; frames reach the game as a texture.
        player.createSurface();
        player.init(activity, null);
        player.setVideoUrl(0, URL);
        assertEquals(0, player.play());
        idle(150);
        // A frame arriving and then updateTexture, called here on the test thread as the render
        // thread would, raise event 16 for player 4 and leave a texture id other than -1.
        player.onFrameAvailable(null);
        player.updateTexture();
        INTLVideoManager.Event first = INTLVideoManager.events.get(INTLVideoManager.events.size() - 1);
        assertEquals(16, first.eventId);
        assertEquals(4, new JSONObject(first.json).getInt("playerId"));
        assertTrue(player.getTexture() != -1);
    }
}
