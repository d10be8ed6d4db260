package com.tencent.imsdk.android.base.stat;

/**
 * User attributes for a stat plug-in; the AppsFlyer plug-in takes none.
 */
public class IMSDKStatUserAttribute {
}
