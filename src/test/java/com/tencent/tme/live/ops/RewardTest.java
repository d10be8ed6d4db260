/*
 * Tests the treasure-box entry view on its own in the fixture activity. Tests store the day's date
 * and watch-time count in preferences before openEntry builds the view. The view then loads the
 * boxes from the getTreasureBox reply set in setUp, which a test may replace first. The stored
 * date decides whether the stored count is kept, and the count against each box's active_interval
 * decides which boxes are ready. The tests cover receiving a box from the list dialog, a refusal,
 * a new day, hiding when all boxes are received, and the long-press tip.
 */
package com.tencent.tme.live.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.model.TreasureBoxBean;
import com.tencent.tme.live.reward.RewardDialog;
import com.tencent.tme.live.reward.RewardEnterView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Job 2: the treasure-box entry counts the day's watch time, lists the boxes and receives a ready one. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final LiveOpsFixture fixture = new LiveOpsFixture();
    private RewardEnterView entry;

    @Before
    public void setUp() throws Exception {
        fixture.start(tmp.getRoot());
        // Two unreceived boxes, ready after 60 s and after 120 s of watch time.
        fixture.backend.answer("getTreasureBox", "{\"result\":0,\"data\":{\"display_bg\":\"\",\"box_list\":["
                + "{\"boxid\":\"b1\",\"gift_name\":\"Gold\",\"gift_tip\":\"100 gold\",\"recv_state\":0,\"active_interval\":60},"
                + "{\"boxid\":\"b2\",\"gift_name\":\"Gem\",\"gift_tip\":\"a gem\",\"recv_state\":0,\"active_interval\":120}]}}");
    }

    @After
    public void tearDown() {
        // entry stays null when a test fails before openEntry. Otherwise dismiss ends the entry
        // before the fixture stops.
        if (entry != null) {
            entry.dismiss();
        }
        fixture.stop();
    }

    /**
     * Uses the same yyyy-MM-dd form as the stored reward_date, so a value written with it counts
     * as today.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    private RewardEnterView openEntry() throws Exception {
        entry = new RewardEnterView(fixture.activity);
        fixture.activity.setContentView(entry);
        // rewardInfo is set once the box reply is processed, so the entry is returned only then.
        LiveOpsFixture.waitFor(() -> entry.rewardInfo != null);
        return entry;
    }

    @Test
    public void aReadyBoxIsReceivedFromTheList() throws Exception {
        PrefsUtil.putString2(ConfigKeys.getKey("reward_date"), today());
        // With today's date a count of 65 is kept. 65 is at least 60, so box b1 is ready
        // (recvState 2); 65 is below 120, so b2 stays 0.
        PrefsUtil.putInt2(ConfigKeys.getKey("reward_count_time"), 65);
        openEntry();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(2, entry.rewardInfo.boxes.get(0).recvState);
        assertEquals(0, entry.rewardInfo.boxes.get(1).recvState);
        // The hot icon shows because one box is ready to receive.
        assertEquals(View.VISIBLE, entry.hotIcon.getVisibility());
        // the watch time goes on counting, a second a tick
        LiveOpsFixture.waitFor(() -> entry.count > 65);

        // The enter switch opens the list dialog with one row per box.
        entry.enterSwitch.performClick();
        RewardDialog dialog = entry.rewardDialog;
        assertTrue(dialog.isShowing());
        assertEquals(2, dialog.boxLayout.getChildCount());
        // the bar shows the count against the boxes' times: a little past the first of three parts
        int width = dialog.progressView.getLayoutParams().width;
        // The bar is 235 dp wide, so a third of it is density × 235 / 3 pixels, about 78 px at
        // density 1. A count just past 65 must give a width above 0 and below that.
        assertTrue(width > 0 && width < dialog.progressView.getResources().getDisplayMetrics().density * 235 / 3);
        View first = dialog.boxLayout.getChildAt(0);
        // An active_interval of 60 s is shown as 1min.
        assertEquals("1min", ((TextView) first.findViewById(R.id.text_time_content)).getText().toString());

        // the server confirms without naming the box: the clicked one is marked
        fixture.backend.answer("recvTreasureBox", "{\"result\":0,\"data\":{}}");
        // Tapping the ready box sends its boxid. After success the entry marks it received (1),
        // and the dialog shows the success toast and the received label.
        first.findViewById(R.id.img_box_icon).performClick();
        LiveOpsFixture.waitFor(() -> entry.rewardInfo.boxes.get(0).recvState == 1);
        assertEquals("b1", new JSONObject(fixture.last("recvTreasureBox").body).getString("boxid"));
        assertEquals(fixture.activity.getString(R.string.tme_receive_success), dialog.toastView.getText().toString());
        assertEquals(fixture.activity.getString(R.string.tme_received),
                ((TextView) first.findViewById(R.id.text_box_content)).getText().toString());
    }

    @Test
    public void aRefusedReceiveKeepsTheBoxReady() throws Exception {
        PrefsUtil.putString2(ConfigKeys.getKey("reward_date"), today());
        // A count of 130 makes both boxes ready. The second box, b2, is the one tapped, and its
        // row is index 1 in the dialog.
        PrefsUtil.putInt2(ConfigKeys.getKey("reward_count_time"), 130);
        openEntry();
        entry.enterSwitch.performClick();
        fixture.backend.answer("recvTreasureBox", "{\"result\":3}");
        TreasureBoxBean.TreasureBox box = entry.rewardInfo.boxes.get(1);
        entry.rewardDialog.boxLayout.getChildAt(1).findViewById(R.id.img_box_icon).performClick();
        // The box's networking flag is cleared when the request ends, so the refusal is checked
        // only after that.
        LiveOpsFixture.waitFor(() -> !box.networking);
        // Result 3 is a refusal, so the box stays ready (2), the failure toast shows and the entry
        // stays visible.
        assertEquals(2, box.recvState);
        assertEquals(fixture.activity.getString(R.string.tme_receive_failed), entry.rewardDialog.toastView.getText().toString());
        assertTrue(entry.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNewDayStartsTheCountAgain() throws Exception {
        // A stored date that is not today resets the count to 0 and writes today's date back, so
        // the first box is not ready.
        PrefsUtil.putString2(ConfigKeys.getKey("reward_date"), "2000-01-01");
        PrefsUtil.putInt2(ConfigKeys.getKey("reward_count_time"), 500);
        openEntry();
        assertEquals(0, entry.count);
        assertEquals(today(), PrefsUtil.getString2(ConfigKeys.getKey("reward_date"), ""));
        assertEquals(0, entry.rewardInfo.boxes.get(0).recvState);
    }

    @Test
    public void allBoxesReceivedHidesTheEntry() throws Exception {
        // The only box is already received, so the entry hides itself.
        fixture.backend.answer("getTreasureBox", "{\"result\":0,\"data\":{\"box_list\":["
                + "{\"boxid\":\"b1\",\"recv_state\":1,\"active_interval\":60}]}}");
        openEntry();
        assertEquals(View.GONE, entry.getVisibility());
    }

    @Test
    public void aLongPressShowsTheBoxTip() throws Exception {
        // Only the date is stored. The long press opens the tip window whatever the watch time.
        PrefsUtil.putString2(ConfigKeys.getKey("reward_date"), today());
        openEntry();
        entry.enterSwitch.performClick();
        View icon = entry.rewardDialog.boxLayout.getChildAt(1).findViewById(R.id.img_box_icon);
        // performLongClick returning true shows that the box icon handled the long press.
        assertTrue(icon.performLongClick());
        assertNotNull(entry.rewardDialog.tipWindow);
        assertTrue(entry.rewardDialog.tipWindow.isShowing());
        TextView name = entry.rewardDialog.tipWindow.getContentView().findViewById(R.id.text_tip_name);
        assertEquals("Gem", name.getText().toString());
    }
}
