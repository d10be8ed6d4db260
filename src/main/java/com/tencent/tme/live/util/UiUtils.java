package com.tencent.tme.live.util;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Html;
import android.widget.TextView;

import com.tencent.tme.live.emoji.ResourceImageGetter;

/**
 * Text helpers of the quiz windows: html text with local images, safe strings, gradient text.
 */
public class UiUtils {

    /** Html text whose img sources are string-resource ids of local images, sized by dimenRes. */
    public static void setHtmlText(TextView textView, String html, int dimenRes) {
        textView.setText(Html.fromHtml(html, new ResourceImageGetter(textView.getContext(), dimenRes), null));
    }

    public static String getString(Context context, int resId) {
        try {
            return context.getResources().getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    /** A vertical gradient from startColor to endColor over the text's height. */
    public static void setGradientColor(TextView textView, int startColor, int endColor) {
        float size = textView.getPaint().getTextSize();
        textView.getPaint().setShader(new LinearGradient(0, 0, 0, size, startColor, endColor, Shader.TileMode.CLAMP));
        textView.invalidate();
    }
}
