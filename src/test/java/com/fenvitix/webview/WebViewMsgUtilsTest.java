/*
 * Tests that WebViewMsgUtils.handleMsg, given a message type, a payload, a page URL and extra JSON
 * with an observer id and a sequence id, delivers a result that Sdk.last then reads for an
 * observer id. Most types answer the observer named in the extra JSON, while several go to fixed
 * observers whatever the extra says. The first test covers open and close events, the URL
 * whitelist for page messages, error and package checks, and forwarding to other observers; the
 * second covers share routing and the toast for a channel that is not installed.
 */
package com.fenvitix.webview;

import static org.junit.Assert.assertEquals;

import com.fenvitix.Sdk;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.webview.INTLWebViewRet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7: messages of the web view and its pages reach their observers. */
@RunWith(RobolectricTestRunner.class)
public class WebViewMsgUtilsTest {
    /**
     * Observer 301 with sequence s1, used by most calls below.
     */
    private static final String EXTRA = "{\"INTL_KEY_OBSERVER_ID\":301,\"INTL_KEY_SEQ_ID\":\"s1\"}";

    @Test
    public void windowEventsAndPageMessagesReachTheirObservers() throws Exception {
        // Starts the SDK with a whitelist holding example.org.
        Sdk.start("WEBVIEW_JS_WHITELIST", "example.org");
        // Type 20 gives observer 301 a result with msg_type 99 and method 300.
        WebViewMsgUtils.handleMsg(20, "", "", EXTRA);
        INTLWebViewRet open = (INTLWebViewRet) Sdk.last(301);
        assertEquals(99, open.msg_type_);
        assertEquals(300, open.method_id_);

        // A subdomain of the whitelisted domain passes: ret code 0, method 303, payload passed on
        // verbatim.
        WebViewMsgUtils.handleMsg(111, "{\"a\":1}", "https://pay.example.org/page", EXTRA);
        INTLWebViewRet allowed = (INTLWebViewRet) Sdk.last(301);
        assertEquals(303, allowed.method_id_);
        assertEquals(0, allowed.ret_code_);
        assertEquals("{\"a\":1}", allowed.msg_json_data_);
        // Here example.org is only the first labels of another host, so the check matches the
        // domain, not the start of the host.
        WebViewMsgUtils.handleMsg(113, "{\"a\":1}", "https://example.org.evil.test/page", EXTRA);
        assertEquals(19, Sdk.last(301).ret_code_); // a page outside the whitelist

        WebViewMsgUtils.handleMsg(21, "", "", "{\"INTL_KEY_OBSERVER_ID\":906,\"INTL_KEY_SEQ_ID\":\"s2\"}");
        // Type 21 for observer 906 returns 2; for 301 with INTL_KEY_METHOD_ID 310 it is a close
        // result, msg_type 100, carrying method 310.
        assertEquals(2, Sdk.last(906).ret_code_);
        WebViewMsgUtils.handleMsg(21, "", "", "{\"INTL_KEY_OBSERVER_ID\":301,\"INTL_KEY_METHOD_ID\":310,\"INTL_KEY_SEQ_ID\":\"s3\"}");
        INTLWebViewRet close = (INTLWebViewRet) Sdk.last(301);
        assertEquals(100, close.msg_type_);
        assertEquals(310, close.method_id_);

        // Type 24 returns 1501; type 114 for a package not on the device answers "false" in
        // ret_msg_.
        WebViewMsgUtils.handleMsg(24, "renderer gone", "", EXTRA);
        assertEquals(1501, Sdk.last(301).ret_code_);
        WebViewMsgUtils.handleMsg(114, "com.example.none", "", EXTRA);
        assertEquals("false", Sdk.last(301).ret_msg_);

        // Type 106 goes to observer 103, not 301: ret code 20, flag as third code and desc as
        // third message.
        WebViewMsgUtils.handleMsg(106, "{\"flag\":3,\"desc\":\"under age\"}", "", EXTRA);
        INTLResult realName = Sdk.last(103);
        assertEquals(20, realName.ret_code_);
        assertEquals(3, realName.third_code_);
        assertEquals("under age", realName.third_msg_);
        // Types 116, 117, 108, 122 and 123 go to observers 903, 906, 902, 307 and 309; 108 with
        // Status false returns -1, and 122 copies its payload into extra_json_.
        WebViewMsgUtils.handleMsg(116, "{\"ok\":1}", "", EXTRA);
        assertEquals(916, Sdk.last(903).method_id_);
        WebViewMsgUtils.handleMsg(117, "{\"ok\":1}", "", EXTRA);
        assertEquals(925, Sdk.last(906).method_id_);
        WebViewMsgUtils.handleMsg(108, "{\"Status\":false}", "", EXTRA);
        assertEquals(-1, Sdk.last(902).ret_code_);
        WebViewMsgUtils.handleMsg(122, "{\"to\":\"game\"}", "", EXTRA);
        assertEquals("{\"to\":\"game\"}", Sdk.last(307).extra_json_);
        WebViewMsgUtils.handleMsg(123, "{\"bound\":true}", "", EXTRA);
        assertEquals(309, Sdk.last(309).method_id_);
    }

    @Test
    public void sharesGoToAnInstalledChannelElseTheUserIsTold() throws Exception {
        Sdk.start();
        // Type 102 goes to observer 305 with fields renamed: from_key becomes fromType, desc
        // becomes description, and the message type becomes shareType.
        WebViewMsgUtils.handleMsg(102, "{\"channel\":\"VK\",\"from_key\":2,\"desc\":\"join\",\"type\":10001,\"link\":\"https://example.org\"}", "", EXTRA);
        JSONObject share = new JSONObject(Sdk.last(305).extra_json_);
        assertEquals("VK", share.getString("channel"));
        assertEquals(10001, share.getInt("type"));
        assertEquals("https://example.org", share.getString("link"));
        assertEquals(2, share.getInt("fromType"));
        assertEquals(102, share.getInt("shareType"));
        assertEquals("join", share.getString("description"));

        // An uninstalled channel returns 15 with method 304 to observer 301; with isToastShow the
        // user is also told, once Sdk.idle runs the posted toast.
        WebViewMsgUtils.handleMsg(103, "{\"channel\":\"Line\"}", "", EXTRA);
        INTLResult noChannel = Sdk.last(301);
        assertEquals(15, noChannel.ret_code_);
        assertEquals(304, noChannel.method_id_);
        WebViewMsgUtils.handleMsg(103, "{\"channel\":\"Line\",\"isToastShow\":true}", "", EXTRA);
        Sdk.idle();
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
    }
}
