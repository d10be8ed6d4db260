/*
 * Builds the still image shown while a broadcast is paused for privacy: it loads a background
 * picture, stretches it to the capture size and draws a centered caption over it. When no picture
 * is given, a portrait or landscape drawable is picked by whether the width is less than the
 * height. When no caption is given, a string resource is used. Any exception, or running out of
 * memory while allocating, makes it return null, and the input stream is closed in the finally
 * block.
 */
package com.tencent.qgame.livesdk.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qgame.livesdk.R;

import java.io.IOException;
import java.io.InputStream;

public class PrivacyModelHelper {

    private static final String TAG = PrivacyModelHelper.class.getSimpleName();

    public static Bitmap getPrivacyBitmap(Context context, Uri privacyUri, String privacyNotice,
                                          int captureWidth, int captureHeight) {
        if (privacyNotice == null) {
            privacyNotice = context.getResources().getString(R.string
                    .default_privacy_notice);
        }
        if (privacyUri == null) {
            privacyUri = getDefaultPrivacyUri(context, captureWidth < captureHeight);
        }
        InputStream inputStream = null;
        try {
            // A URI with no scheme is treated as a path inside the app's assets. The default
            // drawable URI carries the android.resource scheme, so it goes through the content
            // resolver instead.
            if (privacyUri.getScheme() == null) {
                inputStream = context.getAssets().open(privacyUri.toString());
            } else {
                inputStream = context.getContentResolver().openInputStream(privacyUri);
            }
            Bitmap bitmap = null;
            Bitmap bg = null;
            try {
                bitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
                bg = BitmapFactory.decodeStream(inputStream);
            } catch (OutOfMemoryError ex) {
                Log.d(TAG, "init privacy bitmap outOfMemory");
                return null;
            }
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The whole source image is scaled into the full target rect, so its aspect ratio is
            // not kept.
            Rect src = new Rect(0, 0, bg.getWidth(), bg.getHeight());
            Rect dst = new Rect(0, 0, captureWidth, captureHeight);
            canvas.drawBitmap(bg, src, dst, paint);

            if (!TextUtils.isEmpty(privacyNotice)) {
                // 36px text at a 720px short side, scaled by integer steps
                float fontSize = 36 / (720 / Math.min(captureWidth,
                        captureHeight));

                // Worked example: a 360x640 capture gives 720 / 360 = 2 and 36 / 2 = 18px text,
                // while a 720x1280 capture gives 36px.
                paint.setTextSize(fontSize);
                float textWidth = paint.measureText(privacyNotice);
                paint.setColor(context.getResources().getColor(R.color.btn_caption));
                float textX = (captureWidth - textWidth) / 2;
                // textY is the baseline passed to drawText, which places it half a font size above
                // the vertical middle.
                float textY = (captureHeight - fontSize) / 2;
                canvas.drawText(privacyNotice, textX, textY, paint);
            }

            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds an android.resource URI from the package name and the numeric drawable id, which the
     * content resolver branch in getPrivacyBitmap can open.
     */
    private static Uri getDefaultPrivacyUri(Context context, boolean isPortrait) {
        int resourceId = isPortrait ? R.drawable.bg_privacy_portriat : R.drawable
                .bg_privacy_landscape;
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
    }
}
