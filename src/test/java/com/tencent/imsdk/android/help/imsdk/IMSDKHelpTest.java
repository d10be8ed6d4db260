package com.tencent.imsdk.android.help.imsdk;

import static com.tencent.imsdk.LocalServer.setMetaData;
import static com.tencent.imsdk.LocalServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.imsdk.LocalServer;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.api.help.IMSDKHelpGetResult;
import com.tencent.imsdk.android.api.help.IMSDKHelpShowResult;
import com.tencent.imsdk.android.base.IMDSKDB4Login;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKFaqFragment;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKFeedbackConversationActivity;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKFeedbackFragment;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKFeedbackItemActivity;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKHelpActivity;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

/** The help module: start and settings, the help center, the FAQ, the messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IMSDKHelpTest.PlainTabHost.class, IMSDKHelpTest.PlainTabSpec.class})
public class IMSDKHelpTest {
    /** The platform's own TabHost (Robolectric's shadow calls the listener again for the current tab). */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    private LocalServer server;
    private Activity host;
    private final List<Object> results = new ArrayList<>();
    private final IMSDKResultListener listener = new IMSDKResultListener() {
        @Override
        public void onResult(Object result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        setMetaData("IMSDK_SERVER_HELP", server.address());
        setMetaData("IMSDK_GAME_ID", 23);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK core's part: it hands its context to the config before it creates the plug-ins
        IMSDKConfig.initialize(host);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String openId, long expireSeconds) {
        host.getSharedPreferences(IMDSKDB4Login.DB_NAME, Context.MODE_PRIVATE).edit().putString("5",
                "{\"imsdkRetCode\":1,\"openId\":\"" + openId + "\",\"channelId\":5,\"tokenExpireTime\":" + expireSeconds + "}").commit();
    }

    @Test
    public void helpStartsWithTheSettingsAndTheCachedLogin() {
        login("player-1", System.currentTimeMillis() / 1000 + 3600);
        IMSDKHelp help = new IMSDKHelp(host);
        help.setLanguage("French");
        help.setZone("EU");
        help.setCharacter("Knight");

        assertEquals("French", help.getLanguage());
        assertEquals("EU", help.getZone());
        assertEquals("Knight", help.getCharacter());
        assertEquals(23, IMSDKHelpInfo.getGameId());
        assertEquals("player-1", IMSDKHelpInfo.getOpenId());
        String params = IMSDKHelpInfo.buildSendFeedbackRequestParams("t", "c", 0, 0, 1, 1).toString();
        assertTrue(params, params.contains("sLanguage=fr") && params.contains("sArea=EU") && params.contains("sCharacter=Knight")
                && params.contains("iAppId=23") && params.contains("sChannel=5"));

        // an expired login counts as none
        login("player-1", System.currentTimeMillis() / 1000 - 1);
        assertEquals("0", IMSDKHelpInfo.getOpenId());
        assertEquals("Unknown", IMSDKHelpInfo.getChannel());
    }

    @Test
    public void helpCenterOpensWithTheFaqAndMessageTabs() {
        IMSDKHelp help = new IMSDKHelp(host);
        help.showHelpCenter(listener, "");

        assertEquals(1, ((IMSDKHelpShowResult) results.get(0)).retCode);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(IMSDKHelpActivity.class.getName(), started.getComponent().getClassName());
        IMSDKHelpActivity center = Robolectric.buildActivity(IMSDKHelpActivity.class, started).setup().get();
        FragmentTabHost tabs = center.findViewById(android.R.id.tabhost);
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals("FAQ", tabs.getCurrentTabTag());
        assertTrue(center.getSupportFragmentManager().findFragmentByTag("FAQ") instanceof IMSDKFaqFragment);
        tabs.setCurrentTabByTag("Message");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.getSupportFragmentManager().findFragmentByTag("Message") instanceof IMSDKFeedbackFragment);
        assertNotNull(center.findViewById(R.id.feedback_ticket_listview));

        // without a context nothing can start
        help.mCtx = null;
        help.showHelpCenter(listener, "");
        assertEquals(17, ((IMSDKHelpShowResult) results.get(1)).retCode);
    }
}
