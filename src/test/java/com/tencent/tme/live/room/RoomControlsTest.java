/*
 * Drives a player wrapper and its room controller on a plain Robolectric activity, with no
 * backend, to check the player's state overlay, the quality list, swipe gestures and the danmaku
 * settings panel. Each test starts from setUp, which registers fake media for the two stream
 * addresses, fills the global AppConfig fields and builds the wrapper in a bare FrameLayout under
 * a page whose own methods do nothing. Tests assign wrapper fields such as playInfo and netState
 * directly before calling its play methods. Delayed behaviour, such as the 1.2 s spinner or a
 * panel hiding itself, is checked by advancing the main looper's clock with idle and idleFor
 * instead of sleeping.
 */
package com.tencent.tme.live.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.danmu.DanmuSeekBar;
import com.tencent.tme.live.danmu.DanmuView;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.matcher.DanmakuEngine;
import com.tencent.tme.live.util2.DensityUtils;
import com.tencent.tme.live.framework.view.base.TMETabView;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.ui.PageModule;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

/** Jobs 2-5: the room's player with its state overlay, the quality pick, volume and brightness by swipe, the danmaku and its settings. */
@RunWith(RobolectricTestRunner.class)
public class RoomControlsTest {
    /**
     * Each address gets a 60 s media entry in setUp so the shadow media player can open it; any
     * other address, like the one in the failure test, has no entry.
     */
    static final String HD = "https://127.0.0.1/live/hd.flv";
    static final String SD = "https://127.0.0.1/live/sd.flv";
    private Activity activity;
    private FrameLayout container;
    private LivePlayerWrapper wrapper;
    private RoomController controller;

    @Before
    public void setUp() {
        // MediaInfo takes a duration of 60000 ms and a preparation delay of 0, so preparing
        // completes as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HD), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SD), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // setup() takes the activity through create, start and resume, so it has a window whose
        // attributes the brightness test reads later.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the SDK's init leaves them
        AppConfig.context = activity.getApplicationContext();
        AppConfig.gameBean = new GameBean();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // The page only passes the activity to the wrapper through its activity field; its layout
        // id is 0 and attachView and init do nothing.
        PageModule page = new PageModule() {
            @Override
            public void attachView(View contentView) {
            }

            @Override
            public void init() {
            }

            @Override
            public int getLayoutId() {
                return 0;
            }
        };
        page.activity = activity;
        wrapper = new LivePlayerWrapper(page, container, 1);
        // The controller is built over this same wrapper, so a pick in the controller's quality
        // panel is expected to change wrapper.playInfo.
        controller = new RoomController(wrapper);
    }

    /**
     * The display name is the definition in upper case, so "sd" shows as "SD" in the list row and
     * the quality label; roomType is fixed at 1.
     */
    private static RoomInfoBean.StreamInfo stream(String definition, String addr) {
        RoomInfoBean.StreamInfo info = new RoomInfoBean.StreamInfo();
        info.definition = definition;
        info.name = definition.toUpperCase();
        info.addr = addr;
        info.roomType = 1;
        return info;
    }

    @Test
    public void aStreamPlaysAfterTheMobileNetworkConsentAndShowsItsStates() throws Exception {
        wrapper.playInfo = stream("hd", HD);
        wrapper.netState = 1;
        // playRoomUrl is called only after playInfo and netState are assigned, since the test sets
        // up both beforehand.
        wrapper.playRoomUrl();
        // idle runs every message that is due now, so the overlay reflects the play request before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // on a mobile network the stream waits for a tap on the state image
        assertEquals(View.VISIBLE, wrapper.stateLayout.getVisibility());
        assertEquals("You are on a mobile network. Tap to play.", wrapper.warnText.getText().toString());
        assertFalse(wrapper.isPlaying());
        // The tap on the state image is the consent: the wrapper is asserted not to be playing
        // before it and playing, with the overlay gone, after it.
        wrapper.stateImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wrapper.isPlaying());
        assertEquals(View.GONE, wrapper.stateLayout.getVisibility());

        // a stall shows the spinner only after 1.2 s
        wrapper.playControlCallback.onEvent(TMEPlayerEvent.BufferingStart, Message.obtain());
        // 1000 ms is short of the 1200 ms delay, so the spinner is still hidden; the next 300 ms
        // brings the clock to 1300 ms, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, wrapper.progressBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, wrapper.progressBar.getVisibility());
        // BufferingEnd is expected to hide the whole state layout again, not just the spinner.
        wrapper.playControlCallback.onEvent(TMEPlayerEvent.BufferingEnd, Message.obtain());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, wrapper.stateLayout.getVisibility());

        // three stalls of 10 s within a minute: the warning to pick a lower quality (the stall's start is moved back)
        java.lang.reflect.Field stallStart = wrapper.playControlCallback.getClass().getDeclaredField("lastBufferingTime");
        // lastBufferingTime is private to the callback, so reflection opens it to let each stall
        // appear long without waiting.
        stallStart.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            wrapper.playControlCallback.onEvent(TMEPlayerEvent.BufferingStart, Message.obtain());
            // Written between BufferingStart and BufferingEnd, so each end sees a start 10000 ms
            // earlier; three such stalls in one loop fall inside the same minute.
            stallStart.setLong(wrapper.playControlCallback, System.currentTimeMillis() - 10000);
            wrapper.playControlCallback.onEvent(TMEPlayerEvent.BufferingEnd, Message.obtain());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The video keeps buffering. Try a lower quality.", wrapper.warnText.getText().toString());

        // going away stops a live stream, coming back starts it again
        wrapper.onAttached();
        shadowOf(Looper.getMainLooper()).idle();
        // The state has to be exactly Stopped here, not one of the paused states.
        assertEquals(TMEPlayerState.Stopped, wrapper.playerState);
        wrapper.onDetached();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wrapper.isPlaying());
    }

    @Test
    public void aStreamThatCannotBeOpenedShowsTheFailureAndAnEmptyUrlIsIgnored() {
        // An empty address leaves playerState at Unknown, the state of a wrapper that has never
        // played.
        wrapper.playUrl("");
        assertEquals(TMEPlayerState.Unknown, wrapper.playerState);
        // This address has no media entry from setUp, so the shadow player cannot open it; with
        // netState 2 the test expects no consent step before the failure text.
        wrapper.playInfo = stream("hd", "https://127.0.0.1/live/missing.flv");
        wrapper.netState = 2;
        wrapper.playRoomUrl();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Playback failed. Tap to retry.", wrapper.warnText.getText().toString());
        assertFalse(wrapper.isPlaying());
    }

    @Test
    public void theQualityPickIsSavedAndPlayed() throws Exception {
        PlayerQualitySetView qualityView = controller.qualityView;
        RoomInfoBean.StreamInfo hd = stream("hd", HD);
        RoomInfoBean.StreamInfo sd = stream("sd", SD);
        // as the room page fills it when the stream list arrives
        qualityView.selectedQuality = hd;
        qualityView.qualities.addAll(Arrays.asList(hd, sd));
        // refresh builds one row per entry in qualities, so two entries give two children, and the
        // row of selectedQuality is marked active.
        qualityView.qualityAdapter.refresh();
        assertEquals(2, qualityView.listLayout.getChildCount());
        View sdRow = qualityView.listLayout.getChildAt(1);
        assertTrue(((TMETabView) qualityView.listLayout.getChildAt(0).findViewById(R.id.img_select)).active);
        assertFalse(((TMETabView) sdRow.findViewById(R.id.img_select)).active);
        assertEquals("SD", ((TextView) sdRow.findViewById(R.id.txt_content)).getText().toString());

        // netState 2 lets the pick play at once; the panel is made visible first so its delayed
        // hide can be checked afterwards.
        wrapper.netState = 2;
        qualityView.setVisibility(View.VISIBLE);
        sdRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pick is saved under the live_quality key as its definition string, not as its
        // display name.
        assertEquals("sd", PrefsUtil.getString2(ConfigKeys.getKey("live_quality"), ""));
        assertEquals(SD, wrapper.playInfo.addr);
        assertTrue(wrapper.isPlaying());
        assertEquals("SD", controller.qualityText.getText().toString());
        assertTrue(((TMETabView) qualityView.listLayout.getChildAt(1).findViewById(R.id.img_select)).active);
        // After the pick, the panel is expected to hide itself within 500 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, qualityView.getVisibility());

        // the next stream list starts from the saved quality, not from its default
        RoomInfoBean.RoomInfo room = new RoomInfoBean.RoomInfo();
        // Element 1 of the parsed array is expected to be the sd stream even though hd carries
        // isdefault, because live_quality now holds sd.
        Object[] streams = RoomInfoBean.StreamInfo.parseStreams(room, new JSONObject("{\"streams\":["
                + "{\"definition\":\"hd\",\"addr\":\"" + HD + "\",\"isdefault\":1},{\"definition\":\"sd\",\"addr\":\"" + SD + "\"}]}"));
        assertEquals(SD, ((RoomInfoBean.StreamInfo) streams[1]).addr);
    }

    @Test
    public void swipesSetVolumeOnTheRightAndBrightnessOnTheLeft() {
        // The container is measured and laid out at 1000 by 600, so the top layer has a size by
        // which a swipe is split into left and right and scaled by height.
        FrameLayout layer = wrapper.getTopLayer();
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 600);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // x 800 lies in the right half of 1000; the swipe goes up from 500 to 200 and is expected
        // to change the music stream's volume.
        swipe(layer, 800, 500, 200);
        assertNotEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, controller.systemSettingView.settingRoot.getVisibility());
        assertEquals("Volume", controller.systemSettingView.titleText.getText().toString());

        // the system brightness (full when unset) less half the height swiped down
        swipe(layer, 200, 100, 400);
        // 100 to 400 is 300 px down, half of the 600 px height, so full brightness 1.0 less 0.5
        // gives the 0.5 checked here.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals("Brightness", controller.systemSettingView.titleText.getText().toString());
        // Within 1000 ms of looper time after the last swipe, the setting overlay is expected to
        // hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, controller.systemSettingView.settingRoot.getVisibility());
    }

    /**
     * Sends a down, three moves and an up 20 ms apart, all on a vertical line at x with down time
     * t: the first move goes 50 px up, the next to the midpoint, the last to toY, so the net
     * travel is toY minus fromY.
     */
    private static void swipe(View view, float x, float fromY, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, fromY - 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void theDanmakuSettingsAreSavedAndApplied() {
        DanmuView danmu = controller.danmuView;
        // Running the main looper first lets any posted preparation of the engine finish before
        // prepared is checked.
        shadowOf(Looper.getMainLooper()).idle();
        DanmakuEngine engine = danmu.danmakuView.d;
        assertTrue(engine.prepared);

        // the settings panel: lower lines, big text, lowest opacity
        View panel = controller.danmuSettingView;
        // The lower-screen button gets raw touch events; it is expected to save show type 2 and
        // limit the context to 4 lines drawn from the bottom.
        tap(panel.findViewById(R.id.img_down_screen));
        assertEquals(2, PrefsUtil.getInt2(ConfigKeys.getKey("live_danmu_show_type"), -1));
        assertEquals(4, danmu.danmakuContext.maxLines);
        assertTrue(danmu.danmakuContext.fromBottom);
        panel.findViewById(R.id.img_big).performClick();
        assertEquals(15, PrefsUtil.getInt2(ConfigKeys.getKey("live_danmu_size"), -1));
        // The saved size is 15, and the view's size is 15 dp converted to pixels at this
        // activity's density.
        assertEquals(DensityUtils.dp2px(activity, 15), danmu.size);
        DanmuSeekBar seekBar = panel.findViewById(R.id.danmu_seek_bar);
        seekBar.seekBar.setProgress(0);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
        // to make the panel save the value.
        seekBar.seekBarListener.onStopTrackingTouch(seekBar.seekBar);
        assertEquals(0, PrefsUtil.getInt2(ConfigKeys.getKey("live_danmu_alpha"), -1));
        // A saved opacity of 0 maps to a view alpha of 76, not 0.
        assertEquals(76, danmu.alpha);
    }

    private static void tap(View view) {
        // Dispatches a down and an up at (1,1) with zero times, so listeners that act on raw touch
        // events fire without a click being performed.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
