/*
 * Tests the red-packet entry in a bare FrameLayout, and once inside the full live activity. A
 * RedPacketEntry is built around an anchor view placed in parent. The host callback plays the
 * page's part: onEntryClick records the view in mounted and adds it to parent, and onEntryRemoved
 * takes it out. mountFromServer gives the backend a packet whose first sub-packet is running and
 * whose second starts later, then waits until the entry has its view. The tests follow the count,
 * open the dialog and grab, and cover a failed grab, a slot tap past the fifth packet, the pushed
 * intro, the event path in the room page, ended packets and a packet without a picture.
 */
package com.tencent.tme.live.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.aov.activities.TMELiveActivity;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.shatter.LiveShatterView;
import com.tencent.tme.live.emoji.ToastUtil;
import com.tencent.tme.live.model.RedPacketBean;
import com.tencent.tmes.live.redpacket.EntryMountCallback;
import com.tencent.tmes.live.redpacket.PackageViewHost;
import com.tencent.tmes.live.redpacket.PacketEntryView;
import com.tencent.tmes.live.redpacket.RedPacketDialog;
import com.tencent.tmes.live.redpacket.RedPacketEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/** Job 4: the red-packet entry is mounted, counts its sub-packets down, opens its panel and grabs one. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final LiveOpsFixture fixture = new LiveOpsFixture();
    private FrameLayout parent;
    private RedPacketEntry entry;
    private PacketEntryView mounted;
    /**
     * Stands in for the page hosting the entry. onInterceptClick returns true only while the entry
     * view is attached to a parent.
     */
    private final RedPacketEntry.ShowStateCallback host = new RedPacketEntry.ShowStateCallback() {
        @Override
        public void onEntryShown() {
        }

        @Override
        public void onRefreshed() {
        }

        @Override
        public boolean onInterceptClick(View entryView) {
            return entryView.getParent() != null;
        }

        @Override
        public void onEntryClick(View entryView) {
            mounted = (PacketEntryView) entryView;
            parent.addView(entryView);
        }

        @Override
        public void onEntryRemoved(View entryView) {
            parent.removeView(entryView);
        }
    };

    @Before
    public void setUp() throws Exception {
        fixture.start(tmp.getRoot());
        parent = new FrameLayout(fixture.activity);
        View anchor = new FrameLayout(fixture.activity);
        parent.addView(anchor);
        fixture.activity.setContentView(parent);
        // The entry gets the anchor, whose parent is the layout the host callback adds entry views
        // to.
        entry = new RedPacketEntry(anchor);
    }

    @After
    public void tearDown() {
        if (entry.entryView != null) {
            entry.entryView.reset();
        }
        fixture.stop();
    }

    /**
     * Builds one sub-packet with status 0, type 1 and num 3, with start and end in seconds. For
     * example, subPacket(1, now - 1, now + 60) has been open for a second and ends a minute later.
     */
    private static String subPacket(int id, long start, long end) {
        return "{\"id\":" + id + ",\"status\":0,\"type\":1,\"num\":3,\"gift_wording\":\"Skin\",\"start_timestamp\":" + start
                + ",\"end_timestamp\":" + end + "}";
    }

    private PacketEntryView mountFromServer() throws Exception {
        // Server timestamps are in seconds, so the clock is divided by 1000. Sub-packet 1 started
        // a second ago and ends in 60 s; sub-packet 2 runs from 30 s to 90 s from now.
        long now = System.currentTimeMillis() / 1000;
        fixture.backend.answer("getValidRedPacket", "{\"result\":0,\"packet_id\":7,\"entry_pic\":\"packet.png\",\"title\":\"Cup\",\"timer\":90,"
                + "\"sub_packet_group\":[" + subPacket(1, now - 1, now + 60) + "," + subPacket(2, now + 30, now + 90) + "]}");
        // The fetch result is handed to EntryMountCallback, which mounts the entry through host.
        entry.animState.fetchValidRedPacket(new EntryMountCallback(entry, host));
        LiveOpsFixture.waitFor(() -> entry.entryView != null);
        return entry.entryView;
    }

    @Test
    public void aMountedPacketIsGrabbedFromItsPanel() throws Exception {
        PacketEntryView view = mountFromServer();
        assertSame(parent, view.getParent());
        // The fetch request includes the client's timestamp.
        assertTrue(new JSONObject(fixture.last("getValidRedPacket").body).has("client_timestamp"));
        // the entry's timer starts the first sub-packet
        LiveOpsFixture.waitFor(() -> view.packetBean.packets.get(0).status == 1);
        // The entry's count and title are updated only after the first sub-packet has started, so
        // the count text is polled.
        LiveOpsFixture.waitFor(() -> "2".contentEquals(view.countView.getText()));
        assertEquals(fixture.activity.getString(R.string.grabing_packet), view.titleView.getText().toString());

        // Tapping the mounted entry opens its dialog, which the view keeps in its dialog field.
        view.performClick();
        RedPacketDialog dialog = view.dialog;
        assertTrue(dialog.isShowing());
        // Slots are numbered from 0. Two sub-packets fill sub0 and sub1, and sub2 stays hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sub1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.sub2).getVisibility());
        // Slot 0 gets its tag after the dialog is shown, so its host is used only once the tag is
        // there.
        LiveOpsFixture.waitFor(() -> dialog.findViewById(R.id.sub0).getTag() != null);

        PackageViewHost packetHost = (PackageViewHost) dialog.getPacketViewHost(0);
        assertEquals(View.VISIBLE, packetHost.timerPacketView.grabButton.getVisibility());
        // The grab reply marks sub-packet 1 with status 3. The entry's copy of it is expected to
        // change to that status.
        fixture.backend.answer("grabRedPacket", "{\"result\":0,\"sub_packet_group\":[{\"id\":1,\"status\":3}]}");
        packetHost.timerPacketView.grabButton.performClick();
        LiveOpsFixture.waitFor(() -> view.packetBean.packets.get(0).status == 3);
        // The grab request names packet 7 from the fetch reply and sub-packet 1, the one that was
        // running.
        JSONObject grab = new JSONObject(fixture.last("grabRedPacket").body);
        assertEquals(7, grab.getInt("packet_id"));
        assertEquals(1, grab.getInt("sub_packet_id"));
        View grabbed = packetHost.findViewById(R.id.ic_grabbed_packet);
        assertEquals(View.VISIBLE, grabbed.getVisibility());
        assertEquals(fixture.activity.getString(R.string.redpacket_grabbed_suc),
                ((TextView) grabbed.findViewById(R.id.tv_title)).getText().toString());
        // After a successful grab the grabbed view shows, not the finished view.
        assertTrue(packetHost.findViewById(R.id.ic_finish_packet).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aFailedGrabToastsAndKeepsThePacket() throws Exception {
        PacketEntryView view = mountFromServer();
        LiveOpsFixture.waitFor(() -> view.packetBean.packets.get(0).status == 1);
        view.performClick();
        PackageViewHost packetHost = (PackageViewHost) view.dialog.getPacketViewHost(0);
        // Result 500 is a failure. The error toast goes through the static ToastUtil.toast, and
        // the sub-packet keeps status 1.
        fixture.backend.answer("grabRedPacket", "{\"result\":500}");
        packetHost.timerPacketView.grabButton.performClick();
        LiveOpsFixture.waitFor(() -> ToastUtil.toast != null);
        assertEquals(fixture.activity.getString(R.string.tme_redpacket_receive_failed),
                ((TextView) ToastUtil.toast.getView()).getText().toString());
        assertEquals(1, view.packetBean.packets.get(0).status);
    }

    @Test
    public void aSlotTapWorksWhenTheOpenPacketIsPastTheFifthSlot() {
        long now = System.currentTimeMillis();
        RedPacketBean bean = new RedPacketBean();
        bean.id = 5;
        bean.entryPic = "packet.png";
        bean.title = "";
        bean.readyPopupBackground = "";
        bean.startButton = "";
        bean.deadlineButton = "";
        bean.packets = new ArrayList<>();
        // Seven sub-packets: the first five ended a second ago with status 2, and the last two run
        // for another minute with status 1. All times here are in milliseconds because the bean is
        // filled directly.
        for (int i = 0; i < 7; i++) {
            RedPacketBean.SubPacket sub = new RedPacketBean.SubPacket();
            sub.id = i + 1;
            sub.status = i < 5 ? 2 : 1;
            sub.startTime = now - 60000;
            sub.endTime = i < 5 ? now - 1000 : now + 60000;
            bean.packets.add(sub);
        }
        RedPacketDialog dialog = new RedPacketDialog(fixture.activity, bean, true);
        dialog.show();
        // The dialog opens on index 5, the first running sub-packet, which lies past the fifth
        // slot.
        assertEquals(5, dialog.currentIndex);
        // Tapping slot 0 must still move the dialog's current index back to 0.
        dialog.findViewById(R.id.sub0).performClick();
        assertEquals(0, dialog.currentIndex);
        dialog.dismiss();
    }

    @Test
    public void aPushedPacketPlaysItsIntroAndSettles() throws Exception {
        long now = System.currentTimeMillis();
        RedPacketBean bean = new RedPacketBean();
        bean.id = 9;
        bean.entryPic = "packet.png";
        bean.packets = new ArrayList<>();
        RedPacketBean.SubPacket sub = new RedPacketBean.SubPacket();
        sub.id = 1;
        // The only sub-packet starts 20 s from now and lasts 60 s, so it has not started when the
        // intro plays.
        sub.startTime = now + 20000;
        sub.endTime = now + 80000;
        bean.packets.add(sub);
        // Mounts the entry into parent with its intro animation; the view starts zoomed in.
        entry.playRedPacketAnim(parent, bean, true, host);
        PacketEntryView view = entry.entryView;
        assertNotNull(view);
        assertSame(parent, view.getParent());
        assertTrue(view.zoomedIn);
        // 3100 ms of looper time ends the intro. The view is back to scale 1 and the animator set
        // is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(view.zoomedIn);
        assertNull(entry.animParams.animatorSet);
        assertEquals(1f, view.getScaleX(), 0.001f);
    }

    @Test
    public void thePushedEventMountsTheEntryInTheRoomPage() throws Exception {
        // This test builds its own activity, so it also resets the entry and destroys the screen
        // itself at the end.
        ActivityController<TMELiveActivity> screen = Robolectric.buildActivity(TMELiveActivity.class).setup();
        LiveShatterView room = screen.get().playerFragment;
        RedPacketBean bean = new RedPacketBean();
        bean.id = 3;
        bean.entryPic = "packet.png";
        bean.packets = new ArrayList<>();
        RedPacketBean.SubPacket sub = new RedPacketBean.SubPacket();
        sub.startTime = System.currentTimeMillis() + 20000;
        sub.endTime = sub.startTime + 60000;
        bean.packets.add(sub);
        // A pushed packet arrives as a redPacketMsg event. The room page mounts its own entry into
        // the entry list holder's content layout.
        EventBus.getInstance().post("redPacketMsg", bean);
        LiveOpsFixture.waitFor(() -> room.redPacketEntry.entryView != null);
        assertSame(room.entryListHolder.contentLayout, room.redPacketEntry.entryView.getParent());
        assertTrue(room.redPacketEntry.isEntryMounted());
        room.redPacketEntry.entryView.reset();
        screen.pause().stop().destroy();
    }

    @Test
    public void anEntryWhosePacketsEndedHidesItself() throws Exception {
        // The only sub-packet ended 30 s ago. The host first gets the view, then the entry removes
        // it again.
        long now = System.currentTimeMillis() / 1000;
        fixture.backend.answer("getValidRedPacket", "{\"result\":0,\"packet_id\":8,\"entry_pic\":\"packet.png\","
                + "\"sub_packet_group\":[" + subPacket(1, now - 90, now - 30) + "]}");
        entry.animState.fetchValidRedPacket(new EntryMountCallback(entry, host));
        LiveOpsFixture.waitFor(() -> mounted != null && entry.entryView == null);
        PacketEntryView view = mounted;
        // The ended sub-packet has status 2, and the view is detached with its refresh timer
        // cleared.
        assertEquals(2, view.packetBean.packets.get(0).status);
        assertNull(view.getParent());
        assertNull(view.refreshTimer);
    }

    @Test
    public void aPacketWithoutPictureIsNotMounted() throws Exception {
        fixture.backend.answer("getValidRedPacket", "{\"result\":0,\"packet_id\":7,\"entry_pic\":\"\"}");
        // mountPending is set first, so its clearing shows that the fetch for the packet without a
        // picture has finished and nothing was mounted.
        entry.mountPending = true;
        entry.animState.fetchValidRedPacket(new EntryMountCallback(entry, host));
        LiveOpsFixture.waitFor(() -> !entry.mountPending);
        assertNull(entry.entryView);
    }
}
