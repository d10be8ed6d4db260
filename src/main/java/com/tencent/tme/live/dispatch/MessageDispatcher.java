package com.tencent.tme.live.dispatch;

import com.tencent.protocol.tme.expressmsg.ExpressMsg;

/**
 * Hands a pushed message on to the part of the SDK that shows it.
 */
public abstract class MessageDispatcher {
    public abstract void dispatch(ExpressMsg msg);
}
