package com.tencent.tme.live.entity;

/**
 * One danmaku item: its text and style, and when it enters (time, in the engine's ms).
 */
public class DanmakuItem {
    public int type;
    public boolean live;
    public DanmakuDuration duration = new DanmakuDuration(7000);
    public int alpha = 255;
    public CharSequence text = "";
    public Object userData;
    public int textColor = 0xFFFFFFFF;
    public float textSize = 25;
    public int borderType, backgroundColor, borderColor, paddingHorizontal, paddingVertical, cornerRadius;
    public long time;
    /** The engine's time when the item was added. */
    public long timer;
    public int flags;
    /** Laid out by the renderer: width in px (-1 until measured) and line (-1 until placed). */
    public float width = -1;
    public int line = -1;
}
