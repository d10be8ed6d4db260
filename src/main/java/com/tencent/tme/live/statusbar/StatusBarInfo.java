package com.tencent.tme.live.statusbar;

/**
 * Result passed to StatusBarCallback: the status bar height and whether the screen has a notch.
 */
public class StatusBarInfo {
    public int height;
    public boolean hasNotch;
}
