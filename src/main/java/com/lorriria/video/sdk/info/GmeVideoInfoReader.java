/*
 * Builds a GmeVideoMediaInfo for one path in three independent passes: file attributes and an MD5
 * of the bytes, then track formats through MediaExtractor, then a cover frame through
 * MediaMetadataRetriever. The MD5, track and cover passes each catch and log their own failure, so
 * the later passes still run and the fields a failed pass would fill keep their defaults.
 * getAudioDuration runs this whole read, digest and cover included, to return one field.
 */
package com.lorriria.video.sdk.info;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.lorriria.video.sdk.impl.GmeVideoLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Reads a media file's tracks (MediaExtractor), first frame (MediaMetadataRetriever), size, time
 * and MD5. What can't be read stays 0 or null.
 */
public class GmeVideoInfoReader {
    private static final String TAG = "GmeVideoInfoReader";

    public static GmeVideoMediaInfo getMediaInfo(String path) {
        GmeVideoMediaInfo info = new GmeVideoMediaInfo();
        info.mFileName = path;
        File file = new File(path);
        // File.length and lastModified return 0 for a missing file instead of throwing, so a bad
        // path still goes on to the extractor, whose failure is then logged.
        info.mFileSize = file.length();
        info.mCreateTimeStamp = file.lastModified();
        info.mFileMd5 = md5(file);
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // KEY_DURATION is in microseconds, so 3,500,000 becomes 3500 ms; a track without
                // the key gives 0.
                long durationMs = format.containsKey(MediaFormat.KEY_DURATION)
                        ? format.getLong(MediaFormat.KEY_DURATION) / 1000 : 0;
                if (mime == null) {
                    continue;
                }
                // With several audio or video tracks, the last track of each kind overwrites what
                // earlier ones set.
                if (mime.startsWith("audio/")) {
                    info.mAudioDuration = durationMs;
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        info.mAudioChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                } else if (mime.startsWith("video/")) {
                    info.mVideoDuration = durationMs;
                }
            }
        } catch (Exception e) {
            GmeVideoLog.e(TAG, "read tracks of %s failed", path, e);
        } finally {
            // In finally so the extractor's native resources are freed on failure as well.
            extractor.release();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A null frame leaves mCoverImage null, like a failed read.
            info.mCoverImage = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            GmeVideoLog.e(TAG, "read cover of %s failed", path, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    public static long getAudioDuration(String path) {
        return getMediaInfo(path).mAudioDuration;
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the file, which the > 0 test turns into the loop's
            // end.
            while ((len = in.read(buf)) > 0) {
                digest.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Formatter adds 256 to a negative Byte for %x, so each byte gives two lowercase
                // hex digits and the 16-byte digest a 32-character string.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            GmeVideoLog.e(TAG, "md5 of %s failed", file, e);
            // The empty string matches the field's default and marks a digest that could not be
            // computed.
            return "";
        }
    }
}
