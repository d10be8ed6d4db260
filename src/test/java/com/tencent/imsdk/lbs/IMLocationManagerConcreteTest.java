/*
 * Sends IMLocationManagerConcrete's location request to a LocalServer set as the SDK server in
 * metadata. A request with no listener is refused, a JSON answer reaches onSuccess, and a missing
 * answer or one that is not JSON reaches onError with NETWORK or SYSTEM.
 */
package com.tencent.imsdk.lbs;

import static com.tencent.imsdk.LocalServer.setMetaData;
import static com.tencent.imsdk.LocalServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.LocalServer;
import com.tencent.imsdk.lbs.base.IMLocationResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Location: the SDK server's location answer reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class IMLocationManagerConcreteTest {
    private LocalServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void locationIsAskedOfTheSdkServer() throws Exception {
        // The server is created inside the test, and tearDown stops it afterwards.
        server = new LocalServer();
        setMetaData("IMSDK_SERVER_SDK", "http://" + server.address());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMConfig.initialize(activity);
        // Synchronized because the callbacks come from the request's background work while the
        // test thread polls the list.
        final List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        IMLocationManagerConcrete location = new IMLocationManagerConcrete();
        assertTrue(location.initialize(activity));
        // no listener, no request
        assertFalse(location.requestLocationInfo(false));

        location.setLocationListener(new IMCallback<IMLocationResult>() {
            @Override
            public void onSuccess(IMLocationResult result) {
                answers.add(result);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(IMException error) {
                answers.add(error);
            }
        });
        // Language tag 2 is sent as iLanTag=2.
        location.setLanguageTag(2);
        server.answer("/lbs/getLbsInfo", "{\"ret\":0,\"country\":\"DE\"}");
        assertTrue(location.requestLocationInfo(false));
        waitUntil(() -> answers.size() == 1);
        assertEquals("DE", ((IMLocationResult) answers.get(0)).info.getString("country"));
        String query = server.requestsTo("/lbs/getLbsInfo").get(0);
        // The request also carries iTypeTag=1 and an sInnerToken parameter, whose value is not
        // checked.
        assertTrue(query, query.contains("iTypeTag=1") && query.contains("iLanTag=2") && query.contains("sInnerToken="));

        // Clearing every answer leaves the path unanswered, which reaches onError as NETWORK.
        server.answers.clear();
        location.requestLocationInfo(false);
        waitUntil(() -> answers.size() == 2);
        assertEquals(IMErrorDef.NETWORK, ((IMException) answers.get(1)).errorCode);

        // an answer that is no JSON is an error too
        server.answer("/lbs/getLbsInfo", "busy");
        location.requestLocationInfo(false);
        waitUntil(() -> answers.size() == 3);
        assertEquals(IMErrorDef.SYSTEM, ((IMException) answers.get(2)).errorCode);
    }
}
