package com.tencent.tme.live.util2;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * A colour given as "#RRGGBB", "#AARRGGBB" or without the '#'; white when empty or not a colour.
 */
public class ColorParser {
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.WHITE;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }
}
