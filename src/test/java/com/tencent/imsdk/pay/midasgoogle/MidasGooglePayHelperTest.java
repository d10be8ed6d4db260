/*
 * Drives MidasGooglePayHelper against the APMidasPayAPI singleton. The tests check what the helper
 * passes to Midas and what it reports back. setUp resets the singleton and sets the game id
 * meta-data. It then builds an activity, initialises IMConfig and the helper on channel "gwallet",
 * and installs both listeners. Every pay, mp and sku callback from either listener goes into
 * answers, in arrival order. Product callbacks go into products as "code message" strings. Both
 * tests read these lists by index, so each assertion depends on how many callbacks came before it
 * and in what order.
 */
package com.tencent.imsdk.pay.midasgoogle;

import static com.tencent.imsdk.LocalServer.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.midas.oversea.api.APMidasPayAPI;
import com.tencent.midas.oversea.api.APMidasResponse;
import com.tencent.midas.oversea.api.request.APMidasBaseRequest;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.api.request.APMidasGoodsRequest;
import com.tencent.midas.oversea.api.request.APMidasSubscribeRequest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Google Play payments through the Midas billing SDK (a stand-in that answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class MidasGooglePayHelperTest {
    private Activity activity;
    private MidasGooglePayHelper pay;
    private final List<Object> answers = new ArrayList<>();
    private final List<Object> products = new ArrayList<>();

    @Before
    public void setUp() {
        // Resetting first keeps anything a previous test recorded on the singleton, such as the
        // held activity, the last request or a queued answer, from carrying over.
        APMidasPayAPI.reset();
        // The value 23 comes back as the "-23-" segment of both pf strings checked at the end of
        // the first test.
        setMetaData("IMSDK_GAME_ID", 23);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMConfig.initialize(activity);
        pay = new MidasGooglePayHelper();
        // "gwallet" is the channel that later appears as mpInfo.payChannel on a default game
        // request.
        pay.init(activity, "gwallet");
        // This listener and the extend listener below add to the same answers list. So
        // answers.get(n) is the n-th pay, mp or sku callback, whichever listener delivered it.
        pay.setPayListener(new IMPayListener() {
            public void onLoginExpiry() {
            }

            public void onPayCallBack(IMPayResponseInfo response) {
                answers.add(response);
            }

            public void onGetMpCallBack(IMPayResponseInfo response) {
                answers.add(response);
            }

            public void onGetSkuCallBack(IMPayResponseInfo response) {
                answers.add(response);
            }
        });
        pay.setPayExtendListener(new IMPayExtendListener() {
            public void onLoginExpiry() {
            }

            public void onPayCallBack(Object response) {
                answers.add(response);
            }

            public void onGetMpCallBack(Object response) {
                answers.add(response);
            }

            // Code and message are joined by one space. The second test splits on the first space
            // to parse the message as a JSON array.
            public void onGetProductCallBack(int retCode, String retMsg, List<Object> responses) {
                products.add(retCode + " " + retMsg);
            }

            public void onPayUpdateCallBack(int retCode, String msg) {
            }
        });
    }

    /**
     * Only extend varies between requests. With null extend the helper takes its default path,
     * which sends an APMidasGameRequest.
     */
    private static IMPayRequestInfo request(String extend) {
        IMPayRequestInfo info = new IMPayRequestInfo();
        info.appId = "offer-1";
        info.openId = "player-1";
        info.zoneId = "1";
        info.productID = "gems_100";
        info.resId = "faqico_01";
        info.extend = extend;
        return info;
    }

    @Test
    public void paymentsGoToMidasAndUnpaidIsReported() {
        APMidasPayAPI midas = APMidasPayAPI.singleton();
        pay.setEnv("test");
        pay.setScreenType(true);
        // prepare hands Midas the activity, the env set above and the request's appId as offerId.
        // setScreenType(true) arrives as screenType 0.
        pay.prepare(request(null));
        assertSame(activity, midas.activity);
        assertEquals("test", midas.env);
        assertEquals(0, midas.screenType);
        assertEquals("offer-1", midas.initRequest.offerId);

        // No answer is queued yet, so this purchase comes back as PAYRESULT_ERROR, the first entry
        // in answers.
        pay.pay(request(null));
        APMidasBaseRequest sent = midas.lastRequest;
        assertTrue(sent instanceof APMidasGameRequest);
        assertEquals("gems_100", sent.mpInfo.productid);
        assertEquals("gwallet", sent.mpInfo.payChannel);
        assertEquals(activity.getResources().getIdentifier("faqico_01", "drawable", activity.getPackageName()), sent.resId);
        assertEquals(APMidasPayAPI.PAYRESULT_ERROR, ((IMPayResponseInfo) answers.get(0)).resultCode);

        // goods shown on every channel; the billing service's own answer
        APMidasResponse paid = new APMidasResponse();
        // The queued response with billno 77 is returned by this pay and also by the subscription
        // below. Both report billno 77.
        paid.billno = 77;
        APMidasPayAPI.answerPay(paid);
        // The extend JSON selects a goods request, and showChannel "all" leaves payChannel as the
        // empty string instead of "gwallet".
        pay.pay(request("{\"buyGameOrGoodsOrMonth\":\"Goods\",\"showChannel\":\"all\"}"));
        assertTrue(midas.lastRequest instanceof APMidasGoodsRequest);
        assertEquals("", midas.lastRequest.mpInfo.payChannel);
        assertEquals(0, ((IMPayResponseInfo) answers.get(1)).resultCode);
        assertEquals(77, ((IMPayResponseInfo) answers.get(1)).billno);

        // the JSON form: a subscription
        pay.realPayExtend("{\"offerId\":\"offer-1\",\"openId\":\"player-1\",\"productid\":\"vip\",\"buyGameOrGoodsOrMonth\":\"Month\"}");
        assertTrue(midas.lastRequest instanceof APMidasSubscribeRequest);
        assertEquals(77, ((GooglePayInfo.IMMidasPayResponseInfo) answers.get(2)).billno);

        // the sku query finds nothing without a billing service
        pay.realGetProduct("{\"offerId\":\"offer-1\",\"productid\":\"gems_100\"}");
        assertEquals(IMErrorDef.SYSTEM, ((IMPayResponseInfo) answers.get(3)).resultCode);

        // With empty arguments getPF fills defaults (2001, 2011, 1000000, AppCode). With
        // getPF("7","8","App","u1") the first argument follows iTOP, the second follows android,
        // the fourth follows the game id, and the third ends the string.
        assertEquals("IEG_iTOP-2001-android-2011-GU-23-1000000-AppCode", pay.getPF("", "", "", ""));
        assertEquals("IEG_iTOP-7-android-8-GU-23-u1-App", pay.getPF("7", "8", "App", "u1"));
        // deinit releases the activity that prepare handed to Midas.
        pay.deinit();
        assertNull(midas.activity);
    }

    @Test
    public void productsAreAskedOfMidasAndNormalised() throws Exception {
        GooglePayInfo.IMMidasGoogleGetProductRequestInfo product = new GooglePayInfo.IMMidasGoogleGetProductRequestInfo("{\"productid\":\"gems_100\"}");
        // With no product answer queued, the helper reports SYSTEM with the empty-response
        // message. The product id still reaches Midas in lastProductIds.
        pay.getProductExtend(Collections.<Object>singletonList(product));
        assertEquals(IMErrorDef.SYSTEM + " getProductExtend fail,response json info is empty", products.get(0));
        assertEquals(Collections.singletonList("gems_100"), APMidasPayAPI.singleton().lastProductIds);

        // Midas's keys are productId and currency. The helper renames them to productid and
        // currency_type, and adds country "default" when none is given.
        APMidasPayAPI.answerProductInfo("{\"ret\":\"0\",\"productInfo\":[{\"productId\":\"gems_100\",\"currency\":\"USD\",\"price\":\"$0.99\",\"microprice\":990000}]}");
        pay.getProductExtend(Collections.<Object>singletonList(product));
        String answer = (String) products.get(1);
        assertTrue(answer, answer.startsWith(IMErrorDef.SUCCESS + " "));
        JSONArray list = new JSONArray(answer.substring(answer.indexOf(' ') + 1));
        assertEquals("gems_100", list.getJSONObject(0).getString("productid"));
        assertEquals("USD", list.getJSONObject(0).getString("currency_type"));
        assertEquals("default", list.getJSONObject(0).getString("country"));

        // An empty request list is reported as SYSTEM with a message asking for exactly one
        // request.
        pay.getProductExtend(new ArrayList<Object>());
        assertEquals(IMErrorDef.SYSTEM + " getProductExtend need one IMMidasPayRequestInfo", products.get(2));
    }
}
