/*
 * Plain holder of an icon address, a title and a subtitle.
 */
package com.tencent.tme.live.model;

public class ExtraInfo {
    public String iconUrl;
    public String title;
    public String subtitle;
}
