/*
 * Tests AndroidGallery's engine-facing calls under Robolectric, with a plain Activity set as
 * UnityPlayer.currentActivity. Each call is expected to start PickerProxyActivity. startedPicker
 * builds that activity from the started intent, and the test answers its album, crop and video
 * requests through receiveResult. The content behind picked URIs is registered on the shadow
 * content resolver by provide. Answers go to the engine as UnityPlayer messages and also to the
 * listener set in setUp. lastMessage checks that exactly one message went to the named object's
 * CallDelegateFromNative and that the listener heard the same single string.
 */
package com.rallaria.pandora.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The image picker as the engine calls it; the test plays the gallery and the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class AndroidGalleryTest {
    private Application app;
    private Activity game;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // sentMessages is static and keeps entries between tests.
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        AndroidGallery.InitUnityActivity();
        // Every answer string the gallery passes to the listener is added to heard.
        AndroidGallery.SetCallbackListener(heard::add);
    }

    /** The picker screen that the engine's call started, as the system starts it. */
    private PickerProxyActivity startedPicker() {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PickerProxyActivity.class.getName(), started.getComponent().getClassName());
        // The picker is built with the started intent so it sees the extras of the engine's call.
        return Robolectric.buildActivity(PickerProxyActivity.class, started).setup().get();
    }

    private String lastMessage(String gameObject) {
        assertEquals(1, UnityPlayer.sentMessages.size());
        String[] message = UnityPlayer.sentMessages.get(0);
        assertEquals(gameObject, message[0]);
        assertEquals("CallDelegateFromNative", message[1]);
        // Comparing heard with a one-element list proves the listener got the same string once and
        // nothing else.
        assertEquals(heard, java.util.Collections.singletonList(message[2]));
        return message[2];
    }

    private void provide(Uri uri, String content) {
        // The shadow content resolver hands back these bytes when the URI is opened.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void pickedImageIsCroppedAndAnsweredOnce() throws Exception {
        File out = new File(app.getCacheDir(), "avatar.jpg");
        AndroidGallery.OpenGallery("Avatar", 200, 100, 0, "", out.getPath(), true, true);
        PickerProxyActivity picker = startedPicker();

        ShadowActivity.IntentForResult album = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        assertEquals(ImageCropper.ALBUM_REQUEST_CODE, album.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        provide(picked, "original image");
        shadowOf(picker).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(ImageCropper.CROP_REQUEST_CODE, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        assertEquals(100, crop.intent.getIntExtra("outputY", 0));
        // The engine hears nothing until the crop result arrives.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // The crop screen's output is read from ImageCropper.outputUri, so the cropped bytes are
        // registered there.
        provide(ImageCropper.outputUri, "cropped image");
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The picked original is copied into the external cache under this name and reported
        // beside the cropped path.
        String original = new File(app.getExternalCacheDir(), "pandora_original_0001.jpg").getPath();
        assertEquals("{ \"path\":\"" + out.getPath() + "\", \"result\":\"0\", \"originalPath\":\"" + original + "\" }", lastMessage("Avatar"));
        assertEquals("cropped image", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertEquals("original image", new String(Files.readAllBytes(new File(original).toPath()), StandardCharsets.UTF_8));
        assertTrue(picker.isFinishing());
        // A second answer after the first one sends no further message.
        AndroidGallery.OpenGalleryFireCallback(0, "again", "");
        assertEquals(1, UnityPlayer.sentMessages.size());

        AndroidGallery.RefreshAlbum(out.getPath());
        // This takes the most recent broadcast sent through the application.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(out), scan.getData());
    }

    @Test
    public void videoPickAnswersCancelOrTheVideosData() throws Exception {
        AndroidGallery.PickVideo("Video", 640, 360);
        PickerProxyActivity picker = startedPicker();
        ShadowActivity.IntentForResult album = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("video/mp4", album.intent.getType());
        assertEquals(ImageCropper.VIDEO_ALBUM_REQUEST_CODE, album.requestCode);
        // A cancelled pick answers with result "1" and type "video".
        shadowOf(picker).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertTrue(lastMessage("Video").contains("\"result\":\"1\" , \"type\":\"video\""));

        UnityPlayer.sentMessages.clear();
        heard.clear();
        AndroidGallery.PickVideo("Video", 640, 360);
        picker = startedPicker();
        album = shadowOf(picker).getNextStartedActivityForResult();
        Uri video = Uri.parse("content://media/external/video/media/3");
        // Metadata is registered for this context and URI, the same data source the picker uses to
        // look up the picked video.
        DataSource source = DataSource.toDataSource(picker, video);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        provide(video, "video bytes");
        shadowOf(picker).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(video));
        String json = lastMessage("Video");
        File copied = new File(app.getExternalCacheDir(), "pandora_video_0001.mp4");
        // The video is copied into the external cache, and the answer starts with that copy's
        // path.
        assertTrue(json, json.startsWith("{ \"path\":\"" + copied.getPath() + "\", \"result\":\"0\" , \"type\":\"video\""));
        assertEquals("video bytes", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
        // Rotation, width and height are the retriever's metadata values, and uriPath is the
        // picked content URI.
        assertTrue(json, json.contains("\"rotation\":\"90\", \"width\":\"1280\", \"height\":\"720\", \"uriPath\":\"" + video + "\""));
        assertTrue(picker.isFinishing());
    }
}
