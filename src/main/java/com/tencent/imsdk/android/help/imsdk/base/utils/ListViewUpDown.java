package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The conversation list of the Message tab.
 */
public class ListViewUpDown extends ListView {
    public ListViewUpDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
