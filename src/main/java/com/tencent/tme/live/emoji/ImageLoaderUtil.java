/*
 * Loads remote images through the shared ImageLoader and applies them to views: as an image
 * optionally clipped to rounded corners, as a background scaled to a given size, or with a
 * fallback to a local resource when loading fails. Every load returns silently on an empty url or
 * when the loader is not ready. Exceptions thrown by the loader call are logged through
 * ConnectErrorLog. Views are held through weak references, so a pending load does not keep them
 * alive, and a callback whose view has been collected leaves it alone. Local image files are
 * located from string resources via PathUtil.
 */
package com.tencent.tme.live.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.live.connect.ConnectErrorLog;
import com.tencent.tme.live.framework.view.base.TMEBaseImageView;
import com.tencent.tme.live.imageloader.ImageLoader;
import com.tencent.tme.live.imageloader.ImageOptions;
import com.tencent.tme.live.imageloader2.ImageLoadListener;
import com.tencent.tme.live.imageloader2.SimpleImageLoadListener;
import com.tencent.tme.live.imageloader.FailReason;
import com.tencent.tme.live.imagemodel.TextureSize;
import com.tencent.tme.live.imagerequest.ImageLoadRequest;
import com.tencent.tme.live.util.LogBuilder;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Random;

public class ImageLoaderUtil {

    /**
     * Created lazily by getInstance; it only carries the decode options shared by every load.
     */
    public volatile static ImageLoaderUtil instance;
    public ImageOptions loaderConfig;
    /**
     * Shared source for the random part of request ids.
     */
    public static final Random random =  new Random();

    /**
     * Built on the first call and reused afterwards; it honours EXIF orientation and decodes to
     * RGB_565, which has no alpha channel, so transparency in source images is not kept.
     */
    public ImageOptions getLoaderConfig() {
        if (loaderConfig == null) {
            ImageOptions.ImageOptionsBuilder imageOptionsBuilder = new ImageOptions.ImageOptionsBuilder();
            imageOptionsBuilder.considerExif = true;
            Bitmap.Config downloadPictureFormate = Bitmap.Config.RGB_565;
            if (downloadPictureFormate == null) {
                throw new IllegalArgumentException("bitmapConfig can't be null");
            }
            imageOptionsBuilder.decodingOptions.inPreferredConfig = downloadPictureFormate;
            this.loaderConfig = new ImageOptions(imageOptionsBuilder);
        }

        return loaderConfig;
    }

    public static synchronized ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    public static void loadImage(String url, ImageView imageView) {
        // Plain load with no rounding, no error image, a random request id and no listener.
        loadImageWithOptions(url, imageView, false, 0, 0, false, null);
    }

    public static void loadImageWithOptions(final String url, final ImageView imageView,
                                              final boolean isRound, final int roundRadius,
                                              final int errorResource, final boolean cachFixedSize,
                                              final SimpleImageLoadListener imageLoadListener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Weak, so a long load does not keep the view alive; each callback checks get() again
        // before touching it.
        Reference<ImageView> refView = new WeakReference<>(imageView);

        String requestId;
        // With cachFixedSize the id is the view's hash code, so repeated loads into the same view
        // reuse one id. Otherwise it is the current time plus a random long, a sum that may wrap
        // around but is only used as a string.
        if (cachFixedSize) {
            int assignId = imageView.hashCode();
            requestId = "" + assignId;
        } else {
            long time = System.currentTimeMillis();
            long randomTime = time + random.nextLong();
            requestId = "" + randomTime;
        }


        // Asks for a 500x500 texture; the last argument is 2 here and 1 in loadImageSized.
        final ImageLoadRequest requestParams = new ImageLoadRequest(requestId, new TextureSize(500, 500),
                2);
        // The request is built first but dropped without any callback when the loader is not
        // ready, so the caller's listener hears nothing.
        if (!ImageLoader.getInstance().isReady()) {
            return;
        }
        try {
            ImageLoader.getInstance().load(url, requestParams, getInstance().getLoaderConfig(), new ImageLoadListener() {
                @Override
                public void onLoadStart(String imageUri, View imageView) {

                }

                @Override
                public void onLoadFailed(String imageUrl, View view, FailReason failReason) {
                    // The error image is set only for a positive resource id and only while the
                    // view still exists; the caller's listener is told in either case.
                    if (refView.get() != null && errorResource > 0) {
                        refView.get().setImageResource(errorResource);
                    }
                    if (imageLoadListener != null) {
                        imageLoadListener.onLoadFailed(url, view, failReason);
                    }
                }

                @Override
                public void onLoadCancel(String imageUri, View imageView) {

                }

                @Override
                public void onLoadComplete(String loadedUrl, View view, Bitmap loadedBitmap) {
                    // The caller's listener hears of completion before the view is updated, and it
                    // receives the decoded bitmap as is, even when the view gets a rounded copy.
                    if (imageLoadListener != null) {
                        imageLoadListener.onLoadComplete(url, view, loadedBitmap);
                    }
                    if (TextUtils.isEmpty(url) && refView.get() != null) {
                        refView.get().setImageBitmap(null);
                        return;
                    }
                    if (loadedBitmap == null) {
                        return;
                    } else {
                        if (refView.get() != null) {
                            if (isRound) {
                                // The bitmap is scaled to a square roundRadius pixels on each
                                // side, and the same value is used as the corner radius; for
                                // example, roundRadius 80 gives an 80x80 image with 80-pixel
                                // corners. isRound therefore needs a positive roundRadius, because
                                // a zero size makes bitmap creation throw.
                                loadedBitmap = Bitmap.createScaledBitmap(loadedBitmap, roundRadius, roundRadius, false);
                            Bitmap output = Bitmap.createBitmap(loadedBitmap.getWidth(),
                                    loadedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(output);

                            final int color = 0xff424242;
                            final Paint paint = new Paint();
                            final Rect rect = new Rect(0, 0, loadedBitmap.getWidth(), loadedBitmap.getHeight());
                            final RectF rectF = new RectF(rect);

                            paint.setAntiAlias(true);
                            // Clears the output to fully transparent, so pixels outside the
                            // rounded shape stay see-through.
                            canvas.drawARGB(0, 0, 0, 0);
                            paint.setColor(color);

                            // Paints the rounded shape as a mask for the next draw.
                            canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);

                            // SRC_IN keeps the bitmap's pixels only where the mask already has
                            // alpha, and the mask's own colour does not show.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            canvas.drawBitmap(loadedBitmap, rect, rect, paint);

                            refView.get().setImageBitmap(output);
                            } else {
                                // Unrounded bitmaps are set as decoded, with no scaling.
                                refView.get().setImageBitmap(loadedBitmap);
                            }
                        }
                    }
                }
            }, null);
        } catch (Exception e) {
            ConnectErrorLog.logException(e, LogBuilder.begin("loadImageForViewGroup ImageLoader exception"), "ImageLoaderUitl", null);
        }

    }

    /**
     * Loads at the given texture size and passes every callback straight to the caller's listener;
     * nothing is applied to a view here.
     */
    public static void loadImageSized(String url, int width, int height, ImageLoadListener iml) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        long time = System.currentTimeMillis();
        long randomTime = time + random.nextLong();
        String requestId = "" + randomTime;
        final ImageLoadRequest requestParams = new ImageLoadRequest(requestId, new TextureSize(width, height),
                1);
        if (!ImageLoader.getInstance().isReady()) {
            return;
        }
        try {
            ImageLoader.getInstance().load(url, requestParams, getInstance().getLoaderConfig(), iml, null);
        } catch (Exception e) {
            ConnectErrorLog.logException(e, LogBuilder.begin("loadimage ImageLoader exception : "), "ImageLoaderUitl", null);
        }
    }

    public static Drawable loadDrawable(Context context, int resourceId) {
        // The string resource holds a file name that is resolved under the configured resource
        // path; a missing file yields null rather than an exception.
        String key = PathUtil.getImagePath(context.getResources().getString(resourceId));
        File file = new File(key);
        Drawable drawable = null;
        if (file.exists()) {
            drawable = Drawable.createFromPath(file.getAbsolutePath());
        }
        return drawable;
    }

    /**
     * Nothing is set when the target is null or the file is absent, so the previous background
     * stays.
     */
    public static void setBackgroundResource(int resourceId, View target) {
        if (target == null) {
            return;
        }
        Drawable drawable = loadDrawable(target.getContext(), resourceId);
        if (drawable != null) {
            target.setBackground(drawable);
        }
    }

    /**
     * Loads at width by height, and BackgroundSetListener sets the result as the target's
     * background scaled to that size; the optional listener still gets the completion and failure
     * callbacks.
     */
    public static void loadImageAsBackground(String url, int width, int height,
                                             View target, SimpleImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (target == null) {
            return;
        }

        Reference<View> viewReference = new WeakReference<>(target);

        loadImageSized(url, width, height, new BackgroundSetListener(viewReference, width, height, null, listener));
    }

    public static void setLocalUriFromResource(String url, final TMEBaseImageView target, final int resourceId) {
        // With no url the local resource is shown at once, and no network load happens.
        if (TextUtils.isEmpty(url)) {
            Context context = target.getContext();
            if (context == null) {
                return;
            }
            String localUri = context.getString(resourceId);
            if (TextUtils.isEmpty(localUri)) {
                return;
            }
            target.setLocalUri(localUri);
            return;
        }

        //load url
        final Reference<TMEBaseImageView> viewRef = new WeakReference<>(target);
        // On failure the same local resource is used as a fallback, provided the view and its
        // context still exist and the string is not empty.
        loadImageWithOptions(url, target, false, 0, 0,
                false, new SimpleImageLoadListener() {
            @Override
            public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                if (viewRef == null) {
                    return;
                }
                TMEBaseImageView imageView = viewRef.get();
                if (imageView == null) {
                    return;
                }
                Context context = imageView.getContext();
                if (context == null) {
                    return;
                }
                String localUri = context.getString(resourceId);
                if (TextUtils.isEmpty(localUri)) {
                    return;
                }
                imageView.setLocalUri(localUri);
            }
        });
    }

    /**
     * Forwards completion and failure to the delegate. On success it posts the background change
     * through View.post, so the change runs on the view's UI thread.
     */
    private static class BackgroundSetListener extends  SimpleImageLoadListener {

        private final Reference<View> viewReference;
        private final int height;
        private final int width;
        private final View view;
        private final SimpleImageLoadListener delegate;

        public BackgroundSetListener(Reference<View> viewReference,
                                     int width, int height,
                                     View view, SimpleImageLoadListener delegate) {
            this.viewReference = viewReference;
            this.width = width;
            this.height = height;
            this.view = view;
            this.delegate = delegate;
        }

        @Override
        public void onLoadComplete(String loadedUrl, View loadingView, Bitmap loadedBitmap) {
            // Nothing is posted when the bitmap is null or the view is gone. The delegate is
            // called in any case, right away, before the posted task runs.
            if (loadedBitmap != null && viewReference.get() != null) {
                viewReference.get().post(new SetBackgroundTask(this, loadedBitmap));
            }
            if (delegate != null) {
                delegate.onLoadComplete(loadedUrl, loadingView, loadedBitmap);
            }
        }


        @Override
        public void onLoadFailed(String imageUrl, View view, FailReason failReason) {
            if (delegate != null) {
                delegate.onLoadFailed(imageUrl, view, failReason);
            }
        }

        private class SetBackgroundTask implements Runnable {

            private final Bitmap source;

            private final BackgroundSetListener backgroundListener;

            public SetBackgroundTask(BackgroundSetListener backgroundListener, Bitmap source) {
                this.backgroundListener = backgroundListener;
                this.source = source;
            }

            @Override
            public void run() {
                // Checked again because the view can be collected between posting and running.
                View target = viewReference.get();
                if (target == null) {
                    return;
                }
                // Stretches the whole source into a width by height bitmap, ignoring aspect ratio;
                // width and height must be positive, or createBitmap throws.
                Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dest);
                canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                        new Rect(0, 0, dest.getWidth(), dest.getHeight()), null);
                BitmapDrawable background = new BitmapDrawable(target.getContext().getResources(),
                        dest);
                target.setBackground(background);
            }
        }

    }
}
