/*
 * Binds SDKProcessService under Robolectric and wraps its binder in SDKApiInterface.Stub.Proxy, so
 * calls go through transact as they would from another process. A HostListener stub registered
 * through the proxy receives each sendMessageToHost from the service until unRegisterListener.
 */
package com.tencent.tme.biz.api;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;

import com.tencent.tme.live.aov.api.SDKProcessService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 1 across processes: the host's calls cross the binder as parcels; a failure in the service comes back as 406. */
@RunWith(RobolectricTestRunner.class)
public class BinderTest {
    @Test
    public void callsCrossTheBinderAndAFailureAnswers406() throws Exception {
        SDKProcessService service = Robolectric.setupService(SDKProcessService.class);
        IBinder binder = service.onBind(null);
        SDKApiInterface remote = new SDKApiInterface.Stub.Proxy(binder);   // as another process sees it
        final List<String> messages = new ArrayList<>();
        HostListener host = new HostListener.Stub() {
            @Override
            public void onMessage(String type, String data) {
                messages.add(type + ":" + data);
            }
        };
        remote.registerListener(host);
        // A null command makes the service answer 406.
        assertEquals(406, remote.sendCommand(null, "{}"));

        service.sendMessageToHost("callHostEngine", "{}");
        assertEquals("[callHostEngine:{}]", messages.toString());
        remote.unRegisterListener();
        service.sendMessageToHost("callHostEngine", "{}");
        // Once unregistered, the second message is not delivered, so only the first stays
        // recorded.
        assertEquals(1, messages.size());
    }
}
