package com.tencent.ngame.utility;

/**
 * Stand-in for the game host's utility class (the host program is not part of this project):
 * the log buffer that the game writes and crash reports attach.
 */
public class SGameUtility {
    public static final StringBuffer g_logBuffer = new StringBuffer();
}
