package com.tencent.tme.live.connect;

import com.tencent.tme.live.listener.ConnectListener;
import com.tencent.tme.live.logging.TmeLog;

/**
 * A failed login closes the connection and tells its listeners that it is down.
 */
public class ConnectListenerImpl implements ConnectListener {
    @Override
    public void onError(String message) {
        TmeLog.error("MinaConnectControl", "connect error: " + message, null);
        MinaManager.getInstance().close();
    }
}
