/*
 * Robolectric tests of INTLVideoRecorder for normal and moment recordings, from the consent
 * request through storage, the library listing and moment clip generation. The GameAudio shadow
 * takes the place of the recorder's native methods: init hands back a handle, getAudioConfig calls
 * the private setAudioConfig with 2 channels, 48000 Hz and 16 bit, and getPCMData yields 10 ms
 * blocks only while switchPlugIn has turned recording on. setUp starts the SDK activity, makes the
 * consent screen resolvable, installs Gallery, prepares storage for one open id and initializes
 * the recorder. grantCapture plays the system's part in order: it relays the OK result through
 * INTLSDK.onActivityResult and then starts ScreenRecordService by hand. Encoding and clip
 * generation run on other threads, so events are read under a lock and await polls in real time.
 */
package com.fenvitix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import org.robolectric.shadows.ShadowSystem;

import com.fenvitix.Sdk;
import com.fenvitix.api.INTLSDK;
import com.lorriria.video.sdk.capture.ScreenRecordService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Screen recording and moment clips: INTLVideoRecorder over the screen recorder and the edit control. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = INTLVideoRecorderTest.GameAudio.class)
public class INTLVideoRecorderTest {
    /** The game's native audio source behind INTLVideoRecorder's native methods: 10 ms frames of stereo PCM. */
    @Implements(INTLVideoRecorder.class)
    public static class GameAudio {
        /**
         * The recorder instance this shadow stands for, so getAudioConfig can call its private
         * method on the right object.
         */
        @RealObject
        INTLVideoRecorder recorder;
        /**
         * Volatile because switchPlugIn writes it on the caller's thread while getPCMData reads it
         * on the thread pulling audio.
         */
        volatile boolean recording;

        @Implementation
        protected long init() {
            // Any nonzero handle will do; the other shadowed methods ignore it.
            return 1;
        }

        @Implementation
        protected void getAudioConfig() throws Exception {
            // setAudioConfig is private, so it is reached by reflection: 2 channels, 48000 Hz, 16
            // bits per sample.
            Method set = INTLVideoRecorder.class.getDeclaredMethod("setAudioConfig", int.class, int.class, int.class);
            set.setAccessible(true);
            set.invoke(recorder, 2, 48000, 16);
        }

        @Implementation
        protected int getPCMData(long handle, ByteBuffer buffer) throws InterruptedException {
            // Sleeping 10 ms paces the frames like live audio; -1 tells the caller there is no
            // data while recording is off.
            Thread.sleep(10);
            if (!recording) {
                return -1;
            }
            // 1920 bytes is one 10 ms frame: 48000 Hz × 0.01 s × 2 channels × 2 bytes; the
            // absolute put leaves the buffer's position unchanged.
            for (int i = 0; i < 1920; i++) {
                buffer.put(i, (byte) i);
            }
            return 1920;
        }

        @Implementation
        protected void unInit(long handle) {
        }

        @Implementation
        protected void switchPlugIn(long handle, boolean isStart) {
            recording = isStart;
        }
    }

    private Activity activity;
    private INTLVideoFileStorage storage;
    private INTLVideoRecorder recorder;
    private Gallery gallery;

    @Before
    public void setUp() throws Exception {
        INTLVideoManager.events.clear();
        activity = Sdk.start();
        // the system's screen-capture consent screen
        Intent consent = ((MediaProjectionManager) activity.getSystemService(Activity.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        // Registers the component of the screen-capture consent intent so the recorder's request
        // for it resolves.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(consent.getComponent());
        gallery = Gallery.install();
        storage = new INTLVideoFileStorage();
        storage.initialize(activity);
        storage.setOpenID("player1");
        recorder = new INTLVideoRecorder();
        // 0 means the recorder initialized.
        assertEquals(0, recorder.initialize(activity, storage));
    }

    /** The user allows the capture: the result goes through the SDK's relay, the system starts the service. */
    private void grantCapture() {
        // The recorder asks for consent with request code 101; the same code must come back
        // through the SDK's relay.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        INTLSDK.onActivityResult(101, Activity.RESULT_OK, new Intent());
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        // Starts the service with the intent the recorder sent, flags 0 and start id 1, as the
        // system would after consent.
        Robolectric.buildService(ScreenRecordService.class, service).create().startCommand(0, 1);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Locked because recording threads may append events while this loop reads; filtered because
     * one test sees several services.
     */
    private static List<Integer> events(INTLServiceId service) {
        List<Integer> ids = new ArrayList<>();
        synchronized (INTLVideoManager.events) {
            for (INTLVideoManager.Event event : INTLVideoManager.events) {
                if (event.serviceId == service.getValue()) {
                    ids.add(event.eventId);
                }
            }
        }
        return ids;
    }

    /**
     * Returns the payload of the last event with this id, or null when there is none.
     */
    private static JSONObject lastEvent(int eventId) throws Exception {
        JSONObject found = null;
        for (INTLVideoManager.Event event : INTLVideoManager.events) {
            if (event.eventId == eventId) {
                found = new JSONObject(event.json);
            }
        }
        return found;
    }

    /** What the device's decoder reads from a video file: a 4 s video track and its first frame. */
    private static void deviceKnowsVideo(String path) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // KEY_DURATION is in microseconds: 4000000 µs is 4 s, which the library later lists as
        // 4000 ms; the frame at time 0 serves for the cover image.
        format.setLong(MediaFormat.KEY_DURATION, 4000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[4096]);
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
    }

    private String recordingPath(boolean moment) {
        // The moment flag chooses the directory; exactly one .mp4 must be in it.
        File[] files = new File(storage.getExternalStorageDirectory(moment)).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, files.length);
        return files[0].getPath();
    }

    private static void await(INTLServiceId service, int eventId) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about 3 s of real time, because background threads do not
        // move with the simulated looper.
        for (int i = 0; i < 300 && !events(service).contains(eventId); i++) {
            Thread.sleep(10);
        }
        assertTrue("no event " + eventId + " in " + events(service), events(service).contains(eventId));
    }

    @Test
    public void normalRecordingIsStoredInTheLibrary() throws Exception {
        // The first call asks for consent and returns 3; a second call while it is pending returns
        // 2, and stopping before consent returns -1.
        assertEquals(3, recorder.startRecord(true));
        assertEquals(2, recorder.startRecord(true));
        assertEquals(-1, recorder.stopRecord(true));
        grantCapture();
        assertEquals(List.of(32), events(INTLServiceId.INTL_SERVICE_VIDEO_NORMAL_RECORD));
        assertTrue(recorder.isNormalRecording());
        String recorded = recordingPath(false);
        // the game's audio reaches the recording
        for (int i = 0; i < 300 && new File(recorded).length() == 0; i++) {
            Thread.sleep(10);
        }
        String stored = storage.getStoredFolder() + "/" + new File(recorded).getName();
        // The decoder must know the stored path before stopRecord, which reads the duration and
        // cover from it.
        deviceKnowsVideo(stored);

        assertEquals(0, recorder.stopRecord(true));
        assertEquals(List.of(32, 33), events(INTLServiceId.INTL_SERVICE_VIDEO_NORMAL_RECORD));
        assertEquals(0, lastEvent(33).getInt("errorCode"));
        // Stopping moves the file: event 33 with code 0, the recording gone from its first place,
        // a non-empty copy in the stored folder.
        assertFalse(new File(recorded).exists());
        assertTrue("the fed game audio", new File(stored).length() > 0);
        // The first item of the video list is this recording; is_normal is the string "1" for a
        // normal recording.
        JSONObject item = new JSONArray(new JSONObject(storage.getVideoList()).getJSONArray("items").toString()).getJSONObject(0);
        assertEquals(stored, item.getString("url"));
        assertEquals("1", item.getString("is_normal"));
        assertEquals(4000, item.getLong("duration"));
        assertTrue(new File(item.getString("cover_image")).exists());
        // The copy handed to Gallery has the same length as the stored file.
        assertEquals(new File(stored).length(), gallery.files.get(0).length());
        recorder.unInitialize();
    }

    @Test
    public void momentRecordingMakesAClipOfTheGivenRanges() throws Exception {
        assertEquals(3, recorder.startRecord(false));
        grantCapture();
        assertEquals(List.of(34), events(INTLServiceId.INTL_SERVICE_VIDEO_MOMENT_RECORD));
        String source = recordingPath(true);
        deviceKnowsVideo(source);
        assertEquals(0, recorder.stopRecord(false));
        // The stop event of a moment recording carries the 4000 ms duration read from the decoder.
        assertEquals(4000, lastEvent(35).getLong("duration"));

        // Malformed JSON is refused with -1, and a single 900 ms range with 71.
        assertEquals(-1, recorder.generateVideoForMoment("{\"timestamps\": [}"));
        assertEquals(71, recorder.generateVideoForMoment("{\"timestamps\":[{\"start\":0,\"end\":900}],\"title\":\"Ace\"}"));
        idle(1000);
        // The expected clip name uses the simulated clock, which stays put until the next idle, so
        // the recorder reads this same value when it names the clip.
        String clip = storage.getStoredFolder() + "/" + ShadowSystem.currentTimeMillis() + ".mp4";
        deviceKnowsVideo(clip);
        assertEquals(0, recorder.generateVideoForMoment(
                "{\"timestamps\":[{\"start\":0,\"end\":3000},{\"start\":3500,\"end\":3800}],\"title\":\"Ace\"}"));
        // Generation runs off the main thread; it raises 36 and then 37.
        await(INTLServiceId.INTL_SERVICE_VIDEO_MOMENT_GENERATION, 37);
        assertEquals(List.of(36, 37), events(INTLServiceId.INTL_SERVICE_VIDEO_MOMENT_GENERATION));
        JSONObject done = lastEvent(37);
        assertEquals(0, done.getInt("errorCode"));
        assertEquals(clip, done.getString("filePath"));
        assertTrue(new File(clip).exists());
        // Once the clip is made, the moment source recording is deleted.
        assertFalse("the moment source is cleared", new File(source).exists());
        JSONObject item = new JSONObject(storage.getVideoList()).getJSONArray("items").getJSONObject(0);
        assertEquals("0", item.getString("is_normal"));
        assertEquals("Ace", item.getString("title"));

        assertTrue(new File(clip).delete());
        // With the clip and the source both gone, an empty request returns 69, the code also
        // returned below before any moment recording exists.
        assertEquals(69, recorder.generateVideoForMoment("{\"timestamps\":[],\"title\":\"\"}"));
        recorder.unInitialize();
    }

    @Test
    public void refusedCaptureEndsTheRecordingWithCode13() throws Exception {
        assertEquals(3, recorder.startRecord(true));
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Cancelling consent ends the normal recording at once: event 33 with code 13 and no
        // recording under way.
        INTLSDK.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(33), events(INTLServiceId.INTL_SERVICE_VIDEO_NORMAL_RECORD));
        assertEquals(13, lastEvent(33).getInt("errorCode"));
        assertFalse(recorder.isNormalRecording());
        // Returns 3 again, not the 2 of a pending request, so the refusal cleared the pending
        // state.
        assertEquals(3, recorder.startRecord(true));
        recorder.unInitialize();
    }

    @Test
    public void aMomentWithoutARecordingEndsWithItsCode() throws Exception {
        // With no moment recording made yet, a valid request returns 69.
        assertEquals(69, recorder.generateVideoForMoment("{\"timestamps\":[{\"start\":0,\"end\":3000}],\"title\":\"Ace\"}"));
        assertEquals(3, recorder.startRecord(false));
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        INTLSDK.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(35), events(INTLServiceId.INTL_SERVICE_VIDEO_MOMENT_RECORD));
        assertEquals(13, lastEvent(35).getInt("errorCode"));
        recorder.unInitialize();
    }
}
