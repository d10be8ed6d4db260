package com.tencent.tme.live.util;

/**
 * Starts a log message.
 */
public class LogBuilder {
    public static StringBuilder begin(String text) {
        return new StringBuilder(text);
    }
}
