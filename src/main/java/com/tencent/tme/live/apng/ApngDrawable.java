/*
 * A bitmap drawable that carries a running flag through Animatable: start sets it and asks for a
 * redraw, stop clears it, and fromImageView finds such a drawable in a view.
 */
package com.tencent.tme.live.apng;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The drawable that ApngLoader puts in an ImageView.
 */
public class ApngDrawable extends BitmapDrawable implements Animatable {

    public boolean running = false;

    public ApngDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /** The ApngDrawable that the view shows, or null. */
    public static ApngDrawable fromImageView(ImageView imageView) {
        // A null view, or a view showing any other drawable, yields null, so callers must check
        // the result.
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        return drawable instanceof ApngDrawable ? (ApngDrawable) drawable : null;
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
