package com.tencent.gsdk.utils;

/** The SDK's log, the same as the speed-test SDK's: logcat and the game's log observer. */
public class Logger extends com.tencent.mna.utils.Logger {
}
