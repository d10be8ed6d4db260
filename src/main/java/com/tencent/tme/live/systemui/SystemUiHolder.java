/*
 * Holds a static slot for a shared instance; nothing in this class assigns it.
 */
package com.tencent.tme.live.systemui;

public class SystemUiHolder {

    public static SystemUiHolder instance;
}
