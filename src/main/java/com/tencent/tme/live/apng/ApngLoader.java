package com.tencent.tme.live.apng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.tencent.tme.live.logging.TmeLog;

/**
 * Shows an animated PNG of the game's resources in an ImageView. An APNG's default image is its
 * first frame, which any PNG decoder reads; the drawable runs until it is stopped.
 */
public class ApngLoader {

    public static final ApngLoader instance = new ApngLoader();

    public static ApngLoader getInstance() {
        return instance;
    }

    public static class Options {
        public final int playCount;
        public final boolean autoPlay;
        public final boolean cacheFrames;

        public Options(int playCount, boolean autoPlay, boolean cacheFrames) {
            this.playCount = playCount;
            this.autoPlay = autoPlay;
            this.cacheFrames = cacheFrames;
        }
    }

    public void load(String uri, ImageView imageView, Options options) {
        if (uri == null || imageView == null) {
            return;
        }
        String path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            TmeLog.error("ApngLoader", "no image at " + uri);
            return;
        }
        ApngDrawable drawable = new ApngDrawable(imageView.getResources(), bitmap);
        imageView.setImageDrawable(drawable);
        if (options == null || options.autoPlay) {
            drawable.start();
        }
    }
}
