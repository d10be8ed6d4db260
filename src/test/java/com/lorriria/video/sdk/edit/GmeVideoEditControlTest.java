/*
 * Robolectric tests of the SDK's edit control running against shadowed media classes. setUp
 * registers an AVC decoder that copies each input buffer to its output and takes the edit control
 * from the SDK singleton. It also installs a callback that records preview frames, checks their
 * size and releases a latch when the preview finishes. media() writes a temp file and registers
 * tracks for its path with the extractor. Each track holds 256 bytes, where every byte equals the
 * index of its 64-byte block. A frame's first byte therefore tells which block it came from, and
 * firstBytes() reads the delivery order from these bytes.
 */
package com.lorriria.video.sdk.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import com.lorriria.video.sdk.GmeVideoInfo;
import com.lorriria.video.sdk.IGmeVideoEditControl;
import com.lorriria.video.sdk.IGmeVideoEditControlCallback;
import com.lorriria.video.sdk.IGmeVideoSDK;
import com.lorriria.video.sdk.jni.GmeVideoCallbackJni;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Video editing: the SDK's edit control checks media, previews through the decoder and generates clips. */
@RunWith(RobolectricTestRunner.class)
public class GmeVideoEditControlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private IGmeVideoEditControl control;
    /**
     * Synchronized because the callback adds frames while the test thread reads them after
     * awaiting the latch or sleeping.
     */
    private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    /**
     * Replaced before each new preview run, because a CountDownLatch cannot be reset once it
     * reaches zero.
     */
    private CountDownLatch finished;
    /**
     * Volatile because the test thread sets it and the frame callback reads it.
     */
    private volatile boolean pauseOnFirstFrame;

    @Before
    public void setUp() {
        // the device's video decoder: hands each compressed sample on as the decoded frame
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        control = IGmeVideoSDK.getInstance().getEditControlInstance();
        finished = new CountDownLatch(1);
        control.setEditControlCallback(new IGmeVideoEditControlCallback() {
            @Override
            public void onPreviewBuffer(byte[] data, int width, int height, int format) {
                // The expected 64x36 comes from the track format in video(). The two 64s in the
                // codec config are input and output buffer sizes, which match the 64-byte blocks
                // that media() writes.
                assertEquals(64, width);
                assertEquals(36, height);
                frames.add(data);
                // Pausing from inside the first frame callback lets exactly one frame through
                // before the pause. previewPausesResumesAndStops checks this after its 300 ms
                // sleep.
                if (pauseOnFirstFrame && frames.size() == 1) {
                    control.pausePreview();
                }
            }

            @Override
            public void onPreviewProgress(long ts) {
            }

            @Override
            public void onPreviewFinished() {
                finished.countDown();
            }
        });
    }

    /** A file the device's extractor reads as the given tracks. */
    private String media(String name, MediaFormat... tracks) throws Exception {
        File file = tmp.newFile(name);
        // The extractor answers from the tracks registered for this path, so these bytes only give
        // the file some content. The file must exist, because a path with no file gets code 2 in
        // refusesWhatItCannotEdit.
        Files.write(file.toPath(), name.getBytes());
        for (MediaFormat format : tracks) {
            // Four blocks of 64 bytes each, one per expected frame.
            byte[] samples = new byte[64 * 4];
            for (int i = 0; i < samples.length; i++) {
                // Integer division gives bytes 0 to 63 the value 0, bytes 64 to 127 the value 1,
                // and so on up to 3 for bytes 192 to 255.
                samples[i] = (byte) (i / 64);
            }
            // With no formats, as in media("empty.mp4"), no track is registered, and setVideoPath
            // rejects that file with 2.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, samples);
        }
        return file.getPath();
    }

    private static MediaFormat video() {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 36);
        // The duration is in microseconds: 4,000,000 µs is the 4000 ms that getVideoInfo reports.
        format.setLong(MediaFormat.KEY_DURATION, 4000000L);
        return format;
    }

    private static MediaFormat audio(int channels, long durationUs) {
        // durationUs is in microseconds, so 60,000,000 is 60 s and 180,000,000 is the 180000 ms
        // checked by getBGMDuration.
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, channels);
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        return format;
    }

    /**
     * Returns one byte per delivered frame, in the order the callback received the frames.
     */
    private byte[] firstBytes() {
        byte[] first = new byte[frames.size()];
        for (int i = 0; i < first.length; i++) {
            first[i] = frames.get(i)[0];
        }
        return first;
    }

    @Test
    public void previewsTheVideoThroughTheDecoder() throws Exception {
        String clip = media("clip.mp4", video(), audio(2, 4000000L));
        assertEquals(0, control.setVideoPath(clip));
        GmeVideoInfo info = control.getVideoInfo(clip);
        assertEquals(4000, info.getDurationMs());
        assertEquals(2, info.getAudioChannelCount());

        // the background music plays beside the preview
        String song = media("song.wav", audio(2, 60000000L));
        // MediaInfo(60000, 0) gives the song a 60000 ms duration and no preparation delay, so the
        // player can open this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created from here on, so the test can inspect
        // the one created for the music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        assertEquals(0, control.setBGM(song));
        // The 5000 ms start is where the player's position is expected after the main looper has
        // run.
        control.setBGMTime(5000, 20000);
        control.startPreview(0, 4000);
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // All four blocks arrive in forward order when neither reverse nor repeat is set.
        assertArrayEquals(new byte[]{0, 1, 2, 3}, firstBytes());
        assertEquals(DataSource.toDataSource(song), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The player's position is read only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, players.get(0).getCurrentPositionRaw());
        control.stopPreview();
        // Stopping the preview releases the music player, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // backwards, the first second twice
        frames.clear();
        finished = new CountDownLatch(1);
        IGmeVideoEditControl.RepeatConfig twice = new IGmeVideoEditControl.RepeatConfig();
        twice.startTimeMs = 0;
        twice.endTimeMs = 1000;
        twice.repeatCount = 2;
        // The expected result has eight frames, which is the reversed four-frame sequence played
        // twice.
        control.setRepeatConfig(Collections.singletonList(twice));
        control.setReverse(true);
        control.startPreview(0, 4000);
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertArrayEquals(new byte[]{3, 2, 1, 0, 3, 2, 1, 0}, firstBytes());
        // The control comes from an SDK-wide instance, so the reverse and repeat settings are
        // cleared before the test ends.
        control.clearPreviewConfig();
    }

    @Test
    public void previewPausesResumesAndStops() throws Exception {
        assertEquals(0, control.setVideoPath(media("clip.mov", video())));
        // music that the player can't open: the preview goes on without it
        assertEquals(0, control.setBGM(media("broken.wav", audio(2, 60000000L))));
        pauseOnFirstFrame = true;
        control.startPreview(0, 4000);
        // This gives the preview time to deliver more frames. Only one frame is seen, so the pause
        // held.
        Thread.sleep(300);
        assertEquals(1, frames.size());
        control.resumePreview();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // After resuming, the total is four, so no frame was lost or delivered twice across the
        // pause.
        assertEquals(4, frames.size());

        frames.clear();
        finished = new CountDownLatch(1);
        control.startPreview(0, 4000);
        Thread.sleep(300);
        // Stopping after the first frame leaves one frame and an uncounted latch, so stopPreview
        // does not report the preview as finished.
        control.stopPreview();
        assertEquals(1, frames.size());
        assertEquals(1, finished.getCount());
    }

    @Test
    public void refusesWhatItCannotEdit() throws Exception {
        // Code 2 is returned for an empty path, a missing file, a file with no tracks and
        // 6-channel audio. Code 200 is returned for clip.avi and song.ogg, whose tracks are
        // otherwise accepted elsewhere in this class.
        assertEquals(2, control.setVideoPath(""));
        assertEquals(2, control.setVideoPath(new File(tmp.getRoot(), "missing.mp4").getPath()));
        assertEquals(200, control.setVideoPath(media("clip.avi", video())));
        assertEquals(2, control.setVideoPath(media("empty.mp4")));
        assertEquals(2, control.setVideoPath(media("surround.mp4", video(), audio(6, 4000000L))));
        assertEquals(200, control.setBGM(media("song.ogg", audio(2, 180000000L))));
        String song = media("song.mp3", audio(2, 180000000L));
        assertEquals(0, control.setBGM(song));
        // 180,000,000 µs of audio is reported as 180000 ms.
        assertEquals(180000, control.getBGMDuration(song));
    }

    @Test
    public void generatesAClipForTheNativeSide() throws Exception {
        // calls is a static list shared across tests, so it is emptied first.
        GmeVideoCallbackJni.calls.clear();
        ((GmeVideoEditControlNativeImpl) control).initJniCallback();
        String clip = media("clip.mp4", video());
        String out = new File(tmp.getRoot(), "out.mp4").getPath();
        ((GmeVideoEditControlNativeImpl) control).startGenerateJni(
                "{\"srcPath\":\"" + clip + "\",\"dstPath\":\"" + out + "\",\"timeList\":[{\"start\":0,\"end\":2000}]}");
        // Polls for up to 300 × 10 ms, which is 3 s, until both the progress and the completion
        // callbacks have arrived.
        for (int i = 0; i < 300 && GmeVideoCallbackJni.calls.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals("progress 100", GmeVideoCallbackJni.calls.get(0));
        assertEquals("complete 0  " + clip, GmeVideoCallbackJni.calls.get(1));
        // 256 bytes is the whole sample data that media() registered for the track.
        assertEquals(256, new File(out).length());

        ((GmeVideoEditControlNativeImpl) control).startGenerateJni("{\"srcPath\":");
        // This is read right after the call with no wait, so the completion with code 2 for
        // malformed JSON has already been reported by the time startGenerateJni returns.
        assertTrue(GmeVideoCallbackJni.calls.get(2).startsWith("complete 2 "));
    }
}
