/*
 * A plain FrameLayout subclass with no behaviour of its own; it offers only the two constructors
 * that take XML attributes.
 */
package com.tencent.tmes.live.redpacket;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GrabPackageView extends FrameLayout {

    public GrabPackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrabPackageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
