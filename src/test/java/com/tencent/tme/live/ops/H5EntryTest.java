/*
 * Tests H5EntryView, the operation entry that fetches getOperationH5 from the fixture's backend. A
 * good answer makes the entry visible with its title, and a click opens the jump URL in a dialog.
 * The dialog is opaque when the URL has bgTransparent=0, and transparent otherwise. Refused or
 * failed answers, and an answer without a page, leave the entry hidden. One test runs the real
 * room page, which hides its entry list while an opaque page shows.
 */
package com.tencent.tme.live.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.tencent.tme.live.aov.activities.TMELiveActivity;
import com.tencent.tme.live.dialog.H5Dialog;
import com.tencent.tme.live.dialog.TransparentH5Dialog;
import com.tencent.tme.live.reward.h5.H5EntryDataListener;
import com.tencent.tme.live.reward.operation.H5EntryView;
import com.tencent.tme.live.shatter.LiveShatterView;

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

/** Job 3: the H5 operation entry shows the backend's icon and title and opens its page in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class H5EntryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final LiveOpsFixture fixture = new LiveOpsFixture();
    private H5EntryView entry;

    @Before
    public void setUp() throws Exception {
        fixture.start(tmp.getRoot());
        // The entry starts hidden, so becoming visible shows that the answer was applied.
        entry = new H5EntryView(fixture.activity);
        entry.setVisibility(View.GONE);
        fixture.activity.setContentView(entry);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Answers getOperationH5 with the title Cup, an empty logo and the given jump URL. It then
     * requests the entry and waits until the entry data is set.
     */
    private void request(String jumpUrl) throws Exception {
        fixture.backend.answer("getOperationH5", "{\"result\":0,\"entry_wording\":\"Cup\",\"entry_logo_url\":\"\",\"jump_url\":\"" + jumpUrl + "\"}");
        H5EntryView.requestEntry(new H5EntryDataListener(entry));
        LiveOpsFixture.waitFor(() -> entry.entry != null);
    }

    @Test
    public void theEntryOpensAnOpaquePage() throws Exception {
        request("https://127.0.0.1/event?bgTransparent=0");
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals("Cup", entry.titleView.getText().toString());
        // Showing the entry produces at least one dataReport request.
        LiveOpsFixture.waitFor(() -> fixture.count("dataReport") >= 1);

        entry.performClick();
        // With bgTransparent=0, the dialog is a plain H5Dialog and not the TransparentH5Dialog
        // subclass.
        assertTrue(entry.dialog instanceof H5Dialog);
        assertFalse(entry.dialog instanceof TransparentH5Dialog);
        assertTrue(entry.dialog.isShowing());
        WebView web = ((H5Dialog) entry.dialog).webView;
        assertEquals("https://127.0.0.1/event?bgTransparent=0", shadowOf(web).getLastLoadedUrl());

        // The dialog field is cleared only once the dismiss work has run on the main looper.
        entry.dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(entry.dialog);
    }

    @Test
    public void theRoomPageHidesItsEntriesWhileAnOpaquePageShows() throws Exception {
        // h5_switch true turns the H5 entry on in the room page.
        fixture.backend.answer("getLiveConfig", "{\"result\":0,\"data\":{\"h5_switch\":true}}");
        fixture.backend.answer("getOperationH5", "{\"result\":0,\"entry_wording\":\"Cup\",\"jump_url\":\"https://127.0.0.1/e?bgTransparent=0\"}");
        ActivityController<TMELiveActivity> screen = Robolectric.buildActivity(TMELiveActivity.class).setup();
        LiveShatterView room = screen.get().playerFragment;
        LiveOpsFixture.waitFor(() -> room.h5EntryView != null && room.h5EntryView.entry != null);
        View entries = room.entryListHolder.paddedView;
        room.h5EntryView.performClick();
        assertTrue(room.h5EntryView.dialog.isShowing());
        // While the opaque page shows, the room blocks showing and makes its entry list INVISIBLE;
        // dismissing the page restores both.
        assertFalse(room.showAllowed);
        assertEquals(View.INVISIBLE, entries.getVisibility());
        room.h5EntryView.dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(room.showAllowed);
        assertEquals(View.VISIBLE, entries.getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void aPageWithoutTheParameterIsTransparent() throws Exception {
        request("https://127.0.0.1/event");
        entry.performClick();
        assertTrue(entry.dialog instanceof TransparentH5Dialog);
    }

    @Test
    public void aFailedAnswerLeavesTheEntryHidden() throws Exception {
        // the backend's answers as the request hands them on: a refused result, then a failed request
        H5EntryView.handleEntryResponse(new H5EntryDataListener(entry), 200, "", new JSONObject("{\"result\":5}"));
        H5EntryView.handleEntryResponse(new H5EntryDataListener(entry), 401, "", null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(entry.entry);
        assertEquals(View.GONE, entry.getVisibility());
    }

    @Test
    public void anEntryWithoutAPageHidesItself() throws Exception {
        // An empty jump URL still sets the entry data, which request waits for, but the view stays
        // GONE.
        request("");
        assertEquals(View.GONE, entry.getVisibility());
    }
}
