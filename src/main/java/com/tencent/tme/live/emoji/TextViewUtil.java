/*
 * Changes how a TextView draws its text: it can shrink the text size until the text fits a pixel
 * width, or paint the text with a vertical colour gradient.
 */
package com.tencent.tme.live.emoji;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewUtil {

    public static void shrinkTextToFit(TextView textView, int maxTextWidth, int minTextSize) {
        float textWidth = textView.getPaint().measureText(textView.getText().toString());
        while (textWidth > maxTextWidth) {
            // A positive minTextSize is applied once, and the loop stops whether or not the text
            // then fits. Otherwise the size drops 1 px per pass: 20 px text measuring 120 against
            // a limit of 100 goes to 19, 18 and so on until it fits, stopping before 0.
            if (minTextSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                break;
            } else {
                int textSize = ((int) textView.getTextSize()) - 1;
                if (textSize > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {
                    break;
                }
            }
            textWidth = textView.getPaint().measureText(textView.getText().toString());
        }
    }

    public static void applyGradient(TextView textView, int startColor, int endColor) {
        // Runs top to bottom over one text-size height with CLAMP, so pixels below that height
        // keep the end colour.
        LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0,
                textView.getPaint().getTextSize(),
                startColor,
                endColor,
                Shader.TileMode.CLAMP
        );

        textView.getPaint().setShader(gradient);
    }
}
