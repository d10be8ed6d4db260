package com.tencent.tme.live.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.tencent.tme.live.logging.TmeLog;

/**
 * Html image getter in which each img source is a numeric string-resource id that names a local
 * image file.
 */
public class ResourceImageGetter implements Html.ImageGetter {

    public final Context context;

    public final int dimenRes;

    public ResourceImageGetter(Context context, int dimenRes) {
        this.context = context;
        this.dimenRes = dimenRes;
    }

    @Override
    public Drawable getDrawable(String source) {

        int resourceId;
        try {
            resourceId = Integer.parseInt(source);
        } catch (NumberFormatException e) {
            TmeLog.error(e.getLocalizedMessage());
            return null;
        }

        Drawable res = ImageLoaderUtil.loadDrawable(context, resourceId);
        if (res == null) {
            return null;
        }

        // Height is the dimension times 1.2, and width is height times the aspect ratio. For
        // example, a 20px dimension gives height 24. A 300x100 image then gets width 72, and a
        // 150x100 image gets 36. A width that rounds to zero falls back to the intrinsic
        // width.
        final double scale = 1.2;
        int height = (int)(context.getResources().getDimension(dimenRes) * scale);
        int width = (int)(height * (res.getIntrinsicWidth() / (float)res.getIntrinsicHeight()));
        if (width == 0) {
            width = res.getIntrinsicWidth();
        }
        res.setBounds(0, 0, width, height);
        return res;
    }
}
