package com.tencent.tme.live.emoji;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the reports write them.
 */
public class TimeUtil {

    /** "yyyy-MM-dd HH:mm:ss" of the given time in ms; 0 means now. */
    public static String formatTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms == 0 ? System.currentTimeMillis() : ms));
    }

    /** The current time in ms, as text. */
    public static String nowString() {
        return String.valueOf(System.currentTimeMillis());
    }
}
