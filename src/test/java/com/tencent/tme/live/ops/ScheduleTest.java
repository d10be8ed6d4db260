/*
 * Opens the live screen the way the game does, through the launchLivePanel command of
 * SDKAPIImplement, and builds the activity from the intent Robolectric recorded. setUp gives
 * replies for a live config with a scoreboard, one treasure box and one day of matches. It waits
 * for the config and the reward entry, then opens the schedule tab and waits for its first page.
 * pull fakes a drag on the list: positive dy asks for earlier days, negative for later ones. The
 * tests check each request's direction and update_time, how pages join, and when paging stops,
 * along with the scoreboard dialog and which tab shows the entries.
 */
package com.tencent.tme.live.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.live.aov.activities.TMELiveActivity;
import com.tencent.tme.live.aov.api.SDKAPIImplement;
import com.tencent.tme.live.aov.ui.ScheduleView;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.shatter.LiveShatterView;
import com.tencent.tme.live.shatter.RightSideBar;

import org.json.JSONObject;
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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Job 1: the room's schedule tab pages through the backend's days and its scoreboard covers the room's player. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final LiveOpsFixture fixture = new LiveOpsFixture();
    private ActivityController<TMELiveActivity> screen;
    private ScheduleView schedule;
    private RightSideBar sideBar;

    /**
     * Builds one day's JSON with one group, one tag listing the match, and one Red against Blue
     * match at the day's time, in seconds. For example, day(1700000000L, "Spring", "Week 1", "m1",
     * 3, 2, 1) is a finished match scored 2 : 1.
     */
    private static String day(long time, String group, String tag, String match, int status, int left, int right) {
        return "{\"update_time\":" + time + ",\"groups\":[{\"group_name\":\"" + group + "\",\"tags\":[{\"label\":\"" + tag
                + "\",\"match_ids\":[\"" + match + "\"]}],\"matches\":[{\"match_id\":\"" + match + "\",\"match_time\":" + time
                + ",\"status\":" + status + ",\"left_score\":" + left + ",\"right_score\":" + right
                + ",\"left_team\":{\"team_name\":\"Red\"},\"right_team\":{\"team_name\":\"Blue\"}}]}]}";
    }

    @Before
    public void setUp() throws Exception {
        fixture.start(tmp.getRoot());
        // Clears the static scoreboard so that the wait below sees it set from this test's config
        // reply.
        AppConfig.getConfig().scoreBoard = null;
        fixture.backend.answer("getLiveConfig", "{\"result\":0,\"data\":{\"reward_switch\":true,\"score_board\":{\"enabled\":true,"
                + "\"title\":\"Finals\",\"content\":\"https://127.0.0.1/board\"}}}");
        fixture.backend.answer("getTreasureBox", "{\"result\":0,\"data\":{\"box_list\":[{\"boxid\":\"b1\",\"active_interval\":60}]}}");
        fixture.backend.answer("getMatchList", "{\"result\":0,\"data\":{\"is_end\":false,\"days\":["
                + day(1700000000L, "Spring", "Week 1", "m1", 3, 2, 1) + "]}}");
        // the game's command opens the live screen; the schedule is the room side bar's tab
        assertEquals(0, SDKAPIImplement.getInstance().sendCommand("launchLivePanel", "{}"));
        // The command starts the activity through an intent. Robolectric records it, and the
        // controller is built from that intent.
        screen = Robolectric.buildActivity(TMELiveActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // the treasure-box entry loaded before the screen closes, so that closing stops its count
        LiveOpsFixture.waitFor(() -> AppConfig.getInstance().scoreBoard != null && screen.get().playerFragment.rewardEnterView != null
                && screen.get().playerFragment.rewardEnterView.rewardInfo != null);
        sideBar = screen.get().playerFragment.sideBarHolder;
        sideBar.scheduleTab.performClick();
        schedule = sideBar.scheduleView;
        // Runs 300 ms of delayed work after the tab click before waiting for the first page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LiveOpsFixture.waitFor(() -> schedule.matches.size() == 1);
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        fixture.stop();
    }

    /**
     * Sends down, two moves and up over 150 ms at a fixed x. A positive dy drags downward, which
     * pages to earlier days.
     */
    private void pull(float dy) {
        View list = schedule.listView;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300 + dy / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
    }

    @Test
    public void theLatestDaysShowByDateAndSeason() throws Exception {
        // The first page is asked for with direction 0.
        assertEquals(0, new JSONObject(fixture.last("getMatchList").body).getInt("direction"));
        // Builds the first row through the adapter, with the list's inner view as parent.
        View row = schedule.adapter.getView(0, null, (ViewGroup) schedule.listView.getRefreshableView());
        Date date = new Date(1700000000000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int[] weekdays = {R.string.tme_sunday, R.string.tme_monday, R.string.tme_tuesday, R.string.tme_wednesday,
                R.string.tme_thursday, R.string.tme_friday, R.string.tme_saturday};
        // DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 indexes the array that starts
        // with Sunday.
        String weekday = fixture.activity.getString(weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        String expected = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date) + " " + weekday;
        assertEquals(expected, ((TextView) row.findViewById(R.id.text_date)).getText().toString());
        LinearLayout matches = row.findViewById(R.id.match_layout);
        // The row holds the season header first, then the match.
        assertEquals(2, matches.getChildCount());
        // Group name and tag label are joined by a space.
        assertEquals("Spring Week 1", ((TextView) matches.getChildAt(0).findViewById(R.id.txt_season)).getText().toString());
        View match = matches.getChildAt(1);
        assertEquals("2 : 1", ((TextView) match.findViewById(R.id.txt_match_score)).getText().toString());
        // Status 3 is shown as Over.
        assertEquals("Over", ((TextView) match.findViewById(R.id.text_match_state)).getText().toString());
        assertEquals("Red", ((TextView) match.findViewById(R.id.txt_match_left_team_name)).getText().toString());
    }

    @Test
    public void pullingPagesEarlierAndLaterDays() throws Exception {
        fixture.backend.answer("getMatchList", "{\"result\":0,\"data\":{\"is_end\":true,\"days\":["
                + day(1699900000L, "Spring", "", "m0", 3, 0, 1) + "]}}");
        // Dragging down asks for days before the oldest one known (update_time 1700000000). The
        // page is put at the head, and its is_end true marks the head as exhausted.
        pull(400);
        LiveOpsFixture.waitFor(() -> schedule.matches.size() == 2);
        JSONObject previous = new JSONObject(fixture.last("getMatchList").body);
        assertEquals(1, previous.getInt("direction"));
        assertEquals(1700000000L, previous.getLong("update_time"));
        assertEquals(1699900000L, schedule.matches.get(0).updateTime);
        assertTrue(schedule.headExhausted);
        assertFalse(schedule.listView.isRefreshing());

        fixture.backend.answer("getMatchList", "{\"result\":0,\"data\":{\"is_end\":false,\"days\":["
                + day(1700100000L, "Spring", "", "m2", 1, 0, 0) + "]}}");
        // Dragging up asks with direction 2, and the later day is added at the end, index 2.
        pull(-400);
        LiveOpsFixture.waitFor(() -> schedule.matches.size() == 3);
        assertEquals(2, new JSONObject(fixture.last("getMatchList").body).getInt("direction"));
        assertEquals(1700100000L, schedule.matches.get(2).updateTime);

        // a failed page keeps the days and ends the pull
        fixture.backend.answer("getMatchList", "{\"result\":500}");
        // The count before the pull lets the wait know when the failed request has been made.
        int before = fixture.count("getMatchList");
        pull(-400);
        LiveOpsFixture.waitFor(() -> fixture.count("getMatchList") == before + 1 && !schedule.listView.isRefreshing());
        assertEquals(3, schedule.matches.size());
        // A failed page does not mark the tail as exhausted, so later days can still be asked for.
        assertFalse(schedule.tailExhausted);

        // no request once the head is exhausted
        int requests = fixture.count("getMatchList");
        // The head was marked exhausted by the earlier page, so this pull sends no request.
        pull(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, fixture.count("getMatchList"));
    }

    @Test
    public void theScoreboardCoversThePlayerUntilDismissed() throws Exception {
        // the title follows the config refresh, also after a collection
        System.gc();
        // Posting the config refresh sets the scoreboard title from the config's title.
        EventBus.getInstance().post("enterLiveConfigRefresh", AppConfig.getConfig());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Finals", schedule.scoreText.getText().toString());
        View player = screen.get().playerFragment.playContainer;
        // Opening the scoreboard dialog hides the room's player: its container turns INVISIBLE and
        // the page's visible flag is false.
        schedule.findViewById(R.id.scoreboard_layout).performClick();
        assertTrue(schedule.dialog.isShowing());
        assertFalse(screen.get().playerFragment.visible);
        assertEquals(View.INVISIBLE, player.getVisibility());

        // Dismissing the dialog clears the reference to it and shows the player again.
        schedule.dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(schedule.dialog);
        assertTrue(screen.get().playerFragment.visible);
        assertEquals(View.VISIBLE, player.getVisibility());
    }

    @Test
    public void theEntriesShowOnlyBesideTheChat() throws Exception {
        LiveShatterView page = screen.get().playerFragment;
        // While the schedule tab is selected, the reward entry is hidden. Switching to chat shows
        // it and hides the schedule.
        sideBar.scheduleTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.rewardEnterView.getVisibility());
        sideBar.chatTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.rewardEnterView.getVisibility());
        assertEquals(View.GONE, schedule.getVisibility());
    }
}
