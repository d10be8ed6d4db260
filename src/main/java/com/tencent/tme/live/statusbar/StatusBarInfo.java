package com.tencent.tme.live.statusbar;

/**
 * Result passed to StatusBarCallback: the status bar height and whether light mode is on.
 */
public class StatusBarInfo {
    public int height;
    public boolean lightMode;
}
