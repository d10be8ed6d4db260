package com.tencent.tme.live.poptvcontrol;

import com.tencent.tme.live.framework.model.PopTVCfgBean;

/**
 * The pop-up TV's consent to play over mobile data.
 */
public class PopController {
    public boolean mobileNetAllowed = false;
    public final PopTVCfgBean config;

    public PopController(PopTVCfgBean config) {
        this.config = config;
    }
}
