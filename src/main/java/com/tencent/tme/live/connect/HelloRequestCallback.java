/*
 * Reschedules the repeating hello request after each reply. On success it takes the
 * server-configured interval if one is present, clears the retry count and posts the owner's
 * helloRunnable again. On failure it retries after the same interval until too many failures in a
 * row, then clears the owner's handler queue.
 */
package com.tencent.tme.live.connect;

import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.request.RequestManager;

public class HelloRequestCallback implements RequestManager.ProxyCallback {
    public final HelloScheduler owner;

    public HelloRequestCallback(HelloScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(final int code) {
        TmeLog.debug("j", String.format("reqHello成功 mRoomId = %s", owner.info.roomId));
        if (HelloScheduler.getState().config.hello != null && HelloScheduler.getState().config.hello.hello_timespan != null) {
            HelloScheduler.timespan = HelloScheduler.getState().config.hello.hello_timespan;
        } //更新上报间隔
        owner.retryCount = 0;
        // Removing first leaves at most one pending hello, even if a runnable is already queued.
        owner.handler.removeCallbacks(owner.helloRunnable);
        owner.handler.postDelayed(owner.helloRunnable, HelloScheduler.timespan);
    }

    @Override
    public void onFailure(int code) {
        TmeLog.debug("j", "reqHello失败 " + code);
        // Starting from 0 after a success, failures one to four each schedule a retry and raise
        // the count to 4; the fifth failure ends the cycle.
        if (owner.retryCount > 3) {
            owner.handler.removeCallbacks(owner.helloRunnable);
            owner.handler.removeCallbacksAndMessages(null);
        } else {
            owner.handler.removeCallbacks(owner.helloRunnable);
            owner.handler.postDelayed(owner.helloRunnable, HelloScheduler.timespan);//失败后间隔一段时间再重发
            owner.retryCount++;
        }
    }
}
