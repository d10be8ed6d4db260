/*
 * Handles the heartbeat proxy result for a ConnectController. A response, whatever its code, logs
 * success and may update controller.helloInterval from the server's hello_time. Failures are only
 * logged.
 */
package com.tencent.tme.live.connect;

import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.prefs.IntUtils;
import com.tencent.tme.live.request.RequestManager;
import com.tencent.tme.live.util.LogBuilder;

// 心跳回调
public class HelloProxyCallback implements RequestManager.ProxyCallback {
    public final ConnectController controller;

    public HelloProxyCallback(ConnectController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(int code) {
        TmeLog.info("MinaConnectControl", "HelloProxy" + " success");
        if (this.controller.helloProxy.response != null) {
            // unboxOrZero turns a missing hello_time into 0, so a null or non-positive value keeps
            // the current interval. For example, 30 replaces the interval, while 0 leaves it
            // unchanged.
            int helloTime = IntUtils.unboxOrZero(this.controller.helloProxy.response.hello_time);
            if (helloTime > 0) {
                this.controller.helloInterval = helloTime;
            }
            TmeLog.info("MinaConnectControl", LogBuilder.begin("[TME_NET_LINK]HelloProxy success mHelloInterval: ").append(this.controller.helloInterval).toString());
        }
    }

    @Override
    public void onFailure(int code) {
        TmeLog.error("MinaConnectControl", "[TME_NET_LINK]HelloProxy onFail:" + code, null);
    }
}
