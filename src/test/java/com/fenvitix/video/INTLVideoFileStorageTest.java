/*
 * Tests the recorded-video library on a fresh activity per test, with storage initialised for
 * player1. Entries are made by video(), which writes a video file and a cover file into the
 * storage's external directory and then saves a JSON entry whose md5 is md5-<n>. n counts up from
 * 1 within each test, and the checks find entries by that md5 and look at the files on disk.
 */
package com.fenvitix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The recorded-video library: INTLVideoFileStorage and INTLVideoUtils. */
@RunWith(RobolectricTestRunner.class)
public class INTLVideoFileStorageTest {
    private Activity activity;
    private INTLVideoFileStorage storage;
    /**
     * Counts the entries made so far; JUnit builds a new instance for each test, so this starts at
     * 0 every time and the md5 values and file names don't clash.
     */
    private int made;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        storage = new INTLVideoFileStorage();
        storage.initialize(activity);
        // setOpenID picks whose list later calls read and write.
        storage.setOpenID("player1");
    }

    private File file(String name, String content) throws Exception {
        File file = new File(storage.getExternalStorageDirectory(false), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** An entry as the recorder saves it, with its video and cover files. */
    private JSONObject video(boolean normal) throws Exception {
        made++;
        JSONObject item = new JSONObject();
        item.put("url", file("v" + made + ".mp4", "video " + made).getPath());
        item.put("cover_image", file("c" + made + ".jpeg", "cover " + made).getPath());
        // The id, region and title fields start empty, and updateVideoTitle and saveFileID fill
        // them in later.
        item.put("cover_image_id", "");
        item.put("cover_image_region", "");
        item.put("is_normal", normal ? "1" : "0");
        item.put("md5", "md5-" + made);
        item.put("title", "");
        item.put("url_id", "");
        item.put("url_region", "");
        assertEquals(0, storage.saveVideoData(item));
        return item;
    }

    private JSONArray items() throws Exception {
        return new JSONObject(storage.getVideoList()).getJSONArray("items");
    }

    @Test
    public void keepsTheTenNewestVideosOfEachKind() throws Exception {
        // Twelve entries, eleven of them normal: the eleventh normal entry pushes out md5-1 and
        // deletes its files. That leaves ten normal entries plus the moment, which is 11 in total,
        // with the list in order moment md5-2 first and then md5-3.
        JSONObject oldest = video(true);
        JSONObject moment = video(false);
        for (int i = 0; i < 10; i++) {
            video(true);
        }
        assertEquals(11, storage.getVideoCount());
        assertEquals("", storage.getVideoInfo("md5-1"));
        assertFalse(new File(oldest.getString("url")).exists());
        assertFalse(new File(oldest.getString("cover_image")).exists());
        assertEquals(moment.toString(), storage.getVideoInfo("md5-2"));
        assertEquals("md5-3", items().getJSONObject(1).getString("md5"));
    }

    @Test
    public void titlesUploadIdsAndDeletion() throws Exception {
        JSONObject item = video(true);
        assertEquals(0, storage.updateVideoTitle("md5-1", "Triple kill"));
        // saveFileID finds the entry by the file's local path: the video path sets url_id, and the
        // cover path sets cover_image_id and cover_image_region.
        assertEquals(0, storage.saveFileID("cos-video", "eu", item.getString("url")));
        assertEquals(0, storage.saveFileID("cos-cover", "eu", item.getString("cover_image")));
        JSONObject info = new JSONObject(storage.getVideoInfo("md5-1"));
        assertEquals("Triple kill", info.getString("title"));
        assertEquals("cos-video", info.getString("url_id"));
        assertEquals("cos-cover", info.getString("cover_image_id"));
        assertEquals("eu", info.getString("cover_image_region"));

        // Deleting removes the entry and its video file, leaving the list empty.
        assertEquals(0, storage.deleteVideo("md5-1"));
        assertEquals("", storage.getVideoInfo("md5-1"));
        assertFalse(new File(item.getString("url")).exists());
        assertEquals(0, items().length());
    }

    @Test
    public void eachPlayerHasAListAndGoneFilesLeaveIt() throws Exception {
        JSONObject item = video(true);
        video(false);
        // Switching open id switches lists: player2 sees none, and player1 gets its two entries
        // back.
        storage.setOpenID("player2");
        assertEquals(0, items().length());
        storage.setOpenID("player1");
        assertEquals(2, items().length());
        // Deleting the video file by hand drops its entry from the count, and its cover file is
        // removed along with it.
        assertTrue(new File(item.getString("url")).delete());
        assertEquals(1, storage.getVideoCount());
        assertFalse(new File(item.getString("cover_image")).exists());

        // a player whose list can't be read sees no other player's videos, and the file is left as it is
        File broken = new File(activity.getExternalFilesDir("records/player3"), "video_list.json");
        Files.write(broken.toPath(), "{\"items\": [".getBytes(StandardCharsets.UTF_8));
        storage.setOpenID("player3");
        assertEquals(0, storage.getVideoCount());
        assertEquals("{\"items\": [", new String(Files.readAllBytes(broken.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void movedVideoIsCopiedToTheGallery() throws Exception {
        Gallery gallery = Gallery.install();
        File recorded = file("clip.mp4", "recorded frames");
        // Moving the file returns its path in the stored folder and removes the recorded file. A
        // copy is inserted into the media store under DCIM/Allstar-highlight-time, and the row
        // ends with IS_PENDING 0.
        String stored = storage.moveVideoToStoredFolder(recorded.getPath());
        assertEquals(storage.getStoredFolder() + "/clip.mp4", stored);
        assertFalse(recorded.exists());
        ContentValues row = gallery.rows.get(0);
        assertEquals("DCIM/Allstar-highlight-time", row.getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        assertEquals(0, (int) row.getAsInteger(MediaStore.Video.Media.IS_PENDING));
        assertEquals("recorded frames", new String(Files.readAllBytes(gallery.files.get(0).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void coversAreScaledOrCroppedToTheRequestedSize() {
        Bitmap frame = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        // Scaling 1920×1080 to width 960 keeps the aspect ratio, so the height is 1080 × 960 /
        // 1920 = 540.
        File scaled = storage.saveBitmapToLocal(frame, false, "cover_image", 100, 960);
        Bitmap scaledBitmap = BitmapFactory.decodeFile(scaled.getPath());
        assertEquals(960, scaledBitmap.getWidth());
        assertEquals(540, scaledBitmap.getHeight());
        // With crop set and both sizes given, the 1920×1080 frame comes out as exactly 800×800 and
        // is saved in a temp folder.
        File cropped = storage.saveBitmapToLocal(frame, true, "thumb", 90, 800, 800);
        assertTrue(cropped.getParent().endsWith("temp"));
        Bitmap croppedBitmap = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(800, croppedBitmap.getWidth());
        assertEquals(800, croppedBitmap.getHeight());
    }

    @Test
    public void deviceFactsAreLowerCasedWithoutSpaces() {
        ShadowBuild.setModel("Pixel 9 Pro");
        ShadowBuild.setBrand("Google Phones");
        assertEquals("pixel9pro", INTLVideoUtils.getDeviceModel());
        assertEquals("googlephones", INTLVideoUtils.getDeviceBrand());
        // 5 GiB free in 4 KiB blocks
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 1310720, 1310720);
        // 1310720 blocks × 4096 bytes = 5368709120 bytes, which is 5120 when counted in MiB.
        assertEquals(5120, INTLVideoUtils.getAvailableDeviceSpace());
    }
}
