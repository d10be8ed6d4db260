/*
 * Drives one album pick from onCreate to finish through onActivityResult, which branches on the
 * request code: a video is measured and copied to the cache, a crop result is copied to
 * ImageCropper.imagePath from Android 11 on, and a plain image is either sent to cropping or
 * copied straight to imagePath. Options come from AndroidGallery's static fields and paths live in
 * ImageCropper's static fields, so they survive the round trips. Each branch that ends the pick
 * calls a FireCallback and then finish.
 */
package com.rallaria.pandora.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screen without a view that runs one pick for AndroidGallery: it asks the album for an image or
 * a video, has a picked image cropped when the request wants it, answers the request once and
 * finishes. Results: 0 done, 1 cancelled, 2 failed.
 */
public class PickerProxyActivity extends Activity {
    static final int RESULT_DONE = 0;
    static final int RESULT_CANCELLED = 1;
    static final int RESULT_FAILED = 2;
    private static final String Tag = "unity pandora picker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation opens the album; after a recreation such as a rotation the
        // pending result still arrives, and asking again would open a second picker.
        if (savedInstanceState == null) {
            ImageCropper.requestAlbum(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result on any request, crop included, answers as cancelled on the video or
        // image callback chosen by the request code.
        boolean video = requestCode == ImageCropper.VIDEO_ALBUM_REQUEST_CODE;
        if (resultCode != RESULT_OK) {
            answer(video, RESULT_CANCELLED, "", null);
        } else if (video) {
            answerVideo(data == null ? null : data.getData());
        } else if (requestCode == ImageCropper.CROP_REQUEST_CODE) {
            // Below Android 11 the cropper wrote imagePath itself; later, its MediaStore entry is copied there
            boolean ok = Build.VERSION.SDK_INT < Build.VERSION_CODES.R || copy(ImageCropper.outputUri, new File(ImageCropper.imagePath));
            answer(false, ok ? RESULT_DONE : RESULT_FAILED, ok ? ImageCropper.imagePath : "", null);
        } else {
            Uri picked = data == null ? null : data.getData();
            // On the request that filters GIFs, a picked GIF fails the pick instead of being
            // copied.
            if (picked == null || (requestCode == ImageCropper.ALBUM_REQUEST_CODE_FILTER_GIF
                    && "image/gif".equals(getContentResolver().getType(picked)))) {
                answer(false, RESULT_FAILED, "", null);
                return;
            }
            // Cleared first so that a failed copy, or the option being off, doesn't report the
            // original path of an earlier pick.
            ImageCropper.orgImagePath = "";
            if (AndroidGallery.needOriginalImage) {
                // A fixed cache name, so each pick overwrites the previous original.
                File original = new File(getExternalCacheDir(), "pandora_original_0001.jpg");
                if (copy(picked, original)) {
                    ImageCropper.orgImagePath = original.getPath();
                }
            }
            if (AndroidGallery.isOutputImageCutted) {
                // The activity stays open here; the cropped result comes back to onActivityResult
                // with CROP_REQUEST_CODE.
                ImageCropper.requestCrop(this, picked, AndroidGallery.outputImageWidth, AndroidGallery.outputImageHeight);
                return;
            }
            boolean ok = copy(picked, new File(ImageCropper.imagePath));
            answer(false, ok ? RESULT_DONE : RESULT_FAILED, ok ? ImageCropper.imagePath : "", null);
        }
    }

    private void answer(boolean video, int result, String path, Uri uri) {
        if (video) {
            // Answers from here carry no size, dimensions or rotation; only answerVideo reports
            // those.
            AndroidGallery.PickVideoFireCallback(result, path, 0, 0, 0, "0", uri == null ? "" : uri.toString());
        } else {
            AndroidGallery.OpenGalleryFireCallback(result, path, ImageCropper.orgImagePath);
        }
        finish();
    }

    private void answerVideo(Uri uri) {
        if (uri == null) {
            answer(true, RESULT_FAILED, "", null);
            return;
        }
        long size = 0;
        // The provider's SIZE column gives the byte size; a null cursor, no row or no column
        // leaves 0.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(OpenableColumns.SIZE);
            if (cursor.moveToFirst() && column >= 0) {
                size = cursor.getLong(column);
            }
            cursor.close();
        }
        int width = 0;
        int height = 0;
        String rotation = "0";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, uri);
            // parse gives 0 for a missing value; a non-numeric one throws into the catch, keeping
            // whatever was read before it, e.g. the width when the height fails.
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            rotation = r == null ? "0" : r;
        } catch (Exception e) {
            Log.d(Tag, "video metadata: " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.d(Tag, "video metadata release: " + e);
            }
        }
        // A fixed cache name, so each video pick replaces the previous copy.
        File video = new File(getExternalCacheDir(), "pandora_video_0001.mp4");
        boolean ok = copy(uri, video);
        // Size, dimensions and rotation are sent even when the copy fails; only the result and
        // path depend on it.
        AndroidGallery.PickVideoFireCallback(ok ? RESULT_DONE : RESULT_FAILED, ok ? video.getPath() : "", size, width, height, rotation, uri.toString());
        finish();
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    private boolean copy(Uri from, File to) {
        if (from == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Closing here lets an error while closing count as a failed copy; the closeQuietly
            // calls below then close again, which has no effect on a closed stream.
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            Log.d(Tag, "copy " + from + " failed: " + e);
            return false;
        } finally {
            // These run on every path, so a stream opened before an exception is still closed.
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            Log.d(Tag, "close failed: " + e);
        }
    }
}
