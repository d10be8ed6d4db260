/*
 * Robolectric tests of the launcher screen INTLLivestreamMainActivity and the player screen
 * INTLLiveStreamPlayerActivity. setUp's create listener collects each ShadowMediaPlayer as it is
 * made, so the newest one shows which URL the screen loaded last. media registers a 10000 ms video
 * ready 100 ms after opening, and sourceType reads the screen's private mPlayer by reflection. The
 * first test follows each launcher button's intent into a player screen; the second steps the
 * simulated clock and checks that the loading overlay, play icon, times, seek bar and quality
 * button follow the playback.
 */
package com.fenvitix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player screens: the launcher's three buttons and the player with its controls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    /**
     * Shadows in creation order; the list is new for each test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The listener is set again before each test so it adds to this test's list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ShadowMediaPlayer.MediaInfo media(String url) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return info;
    }

    private static Object sourceType(Activity activity) throws Exception {
        Field field = INTLLiveStreamPlayerActivity.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        return ((INTLVideoPlayer) field.get(activity)).mSourceType;
    }

    @Test
    public void launcherButtonsOpenThePlayerWithTypeAndUrls() throws Exception {
        Activity main = Robolectric.buildActivity(INTLLivestreamMainActivity.class).setup().get();
        // Button i sends "type" extra i, which the player screen maps to LiveStream, OnlineVideo
        // and LocalVideo in that order.
        int[] buttons = {R.id.btn_play_livestream, R.id.btn_play_online, R.id.btn_play_local};
        Object[] types = {INTLVideoPlayer.SourceType.LiveStream, INTLVideoPlayer.SourceType.OnlineVideo,
                INTLVideoPlayer.SourceType.LocalVideo};
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(INTLLiveStreamPlayerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(i, next.getIntExtra("type", -1));
            // The extra keys are spelled "lowRUL" and so on; the low URL is registered so the
            // player screen can prepare it.
            media(next.getStringExtra("lowRUL"));
            ActivityController<INTLLiveStreamPlayerActivity> player =
                    Robolectric.buildActivity(INTLLiveStreamPlayerActivity.class, next).setup();
            assertEquals(types[i], sourceType(player.get()));
            // Each player screen is taken down before the next button is tried.
            player.pause().stop().destroy();
        }
    }

    @Test
    public void playerControlsFollowThePlayback() {
        String low = "http://127.0.0.1:8080/low.mp4";
        String mid = "http://127.0.0.1:8080/mid.mp4";
        String high = "http://127.0.0.1:8080/high.mp4";
        ShadowMediaPlayer.MediaInfo info = media(low);
        // Playback offsets: buffering starts at 1000 ms and ends at 1500 ms, which shows and then
        // hides the loading overlay.
        info.scheduleInfoAtOffset(1000, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        info.scheduleInfoAtOffset(1500, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        media(mid);
        media(high);
        Intent intent = new Intent().putExtra("type", 1)
                .putExtra("lowRUL", low).putExtra("midRUL", mid).putExtra("highRUL", high);
        ActivityController<INTLLiveStreamPlayerActivity> controller =
                Robolectric.buildActivity(INTLLiveStreamPlayerActivity.class, intent).setup();
        Activity activity = controller.get();
        View loading = activity.findViewById(R.id.fl_loading);
        ImageView play = activity.findViewById(R.id.iv_play_control_play);
        TextView total = activity.findViewById(R.id.tv_play_total_time);
        TextView current = activity.findViewById(R.id.tv_current);
        SeekBar seekBar = activity.findViewById(R.id.sb_progress);

        assertEquals(View.VISIBLE, loading.getVisibility());
        // After the 100 ms preparation the overlay hides, total time shows the raw 10000 ms, the
        // seek bar's max is 10000, and the pause icon shows the video playing.
        idle(150);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals("10000", total.getText().toString());
        assertEquals(10000, seekBar.getMax());
        assertEquals(R.drawable.ic_pause_circle_filled_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        // By about 1100 ms buffering has started and the overlay shows; by 1600 ms it has ended
        // and the current time is at least 1000.
        idle(1000);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(500);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertTrue(Long.parseLong(current.getText().toString()) >= 1000);

        // Each click toggles playback: the play icon while paused, the pause icon while playing.
        play.performClick();
        assertEquals(R.drawable.ic_play_circle_filled_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_pause_circle_filled_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());

        seekBar.setProgress(8000);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener as a
        // released drag would, which seeks to 8000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(300);
        assertTrue(Long.parseLong(current.getText().toString()) >= 8000);

        View quality = activity.findViewById(R.id.btn_quality_control);
        // Starting on low, each click moves one step, to mid, then high, then round to low, and
        // each switch makes a new MediaPlayer on that URL.
        String[] expected = {mid, high, low};
        for (String url : expected) {
            quality.performClick();
            idle(200);
            assertEquals(DataSource.toDataSource(url), players.get(players.size() - 1).getDataSource());
        }

        // The back control finishes the screen.
        activity.findViewById(R.id.iv_play_control_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
