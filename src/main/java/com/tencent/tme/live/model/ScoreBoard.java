/*
 * Holds a score board's on/off flag, title and content, defaulting to off and empty.
 */
package com.tencent.tme.live.model;

/**
 * 比分板数据结构
 */
public class ScoreBoard {
    public boolean enabled = false;
    public String title = "";
    public String content = "";
}
