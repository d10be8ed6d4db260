/*
 * Adapts the SDK's generic pay interface to the Midas overseas pay API (APMidasPayAPI), with
 * Google Play as the target store. It accepts requests in two styles. The plain methods take an
 * IMPayRequestInfo and report to listener and listener2. The Extend methods take a
 * JsonSerializable or a JSON string, parse it into GooglePayInfo types and report mainly to
 * extendListener. init must run first: it stores the Activity that the pay, mp and sku calls and
 * the drawable lookups use, and it creates the statistics reporter that every reportEvent call
 * depends on. Two fields carry state between calls: buyGameOrGoodsOrMonth, written by
 * parserExtendInfo just before pay reads it, and mPayChannel, which the Extend converters keep
 * across requests.
 */
package com.tencent.imsdk.pay.midasgoogle;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.api.IMSDKApi;
import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.api.IMPayListener2;
import com.tencent.imsdk.pay.base.IMPayBase;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.json.JsonSerializable;
import com.tencent.midas.oversea.api.APMidasPayAPI;
import com.tencent.midas.oversea.api.APMidasResponse;
import com.tencent.midas.oversea.api.IAPMidasNetCallBack;
import com.tencent.midas.oversea.api.IAPMidasPayCallBack;
import com.tencent.midas.oversea.api.IAPPayUpdateCallBack;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.api.request.APMidasGoodsRequest;
import com.tencent.midas.oversea.api.request.APMidasSubscribeRequest;
import com.tencent.midas.oversea.api.request.IProductInfoCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds a single Activity and three listener slots, and every asynchronous Midas
 * callback created here reads those fields when it fires, not when the request was made, so
 * swapping a listener mid-request redirects that request's result.
 */
public class MidasGooglePayHelper extends IMPayBase
{
	private final static String INNER_STAT_EVENT_ID = "pay midasgoogle";
	/**
	 * Created at most once, by the first init call that receives a non-null activity; until then
	 * both reportEvent overloads silently do nothing.
	 */
	private IMInnerStat mInnerStat;
	/**
	 * Each entry point stores its own code here before working: prepare 11, pay 21, realPayExtend
	 * 22, getMp 31, realGetMpExtend 32, getSkuDetails 41, realGetProductExtend 42.
	 */
	private int mtaEventID = 0;
	/**
	 * Receives results of the Extend family and of getSkuDetails, prepare2 and their variants; set
	 * through setPayExtendListener and never checked for non-null before assignment, so callers
	 * may clear it with null.
	 */
	private IMPayExtendListener extendListener;
	/**
	 * Second plain listener; unlike listener it also receives the pay-update result from prepare2
	 * and realPrepare2Extend.
	 */
	private IMPayListener2 listener2;
	/**
	 * Set by init and read by nearly every request; the converters call getResources on it, so
	 * requests made before init have no drawable lookup to rely on.
	 */
	private Activity activity;
	/**
	 * Receives pay, login-expiry, mp and sku results for requests built from IMPayRequestInfo.
	 */
	private IMPayListener listener;
	/**
	 * Written by parserExtendInfo on every pay call and read right after it; any value other than
	 * "Goods" (ignoring case), including "" or the default "game", selects the game request path.
	 */
	private String buyGameOrGoodsOrMonth = "game";
	/**
	 * Persists across Extend requests: a converter overwrites it only when the incoming payChannel
	 * is non-empty, so one request with payChannel "all" makes later requests without a payChannel
	 * clear mpInfo too.
	 */
	private String mPayChannel = "gwallet";

	@Override
	public void init(final Activity activity, String channelID)
	{
		// The null-activity guard keeps stats off for a call like init(null, ...), and the
		// mInnerStat check ensures a second init does not create a second reporter or repeat the
		// "initialize" event.
		if (null != activity
				&& null == mInnerStat)
		{
			mInnerStat = new IMInnerStat(activity, getStatVersion());
			mInnerStat.reportEvent(getStatID(), true, "initialize", "create", "success", getStatOpenId(), IMInnerStat.convertProperties(activity));
		}
		// Assigned even when null, so a later init(null, ...) wipes the activity an earlier call
		// stored and the activity checks in pay, getMp and getSkuDetails will then return early.
		this.activity = activity;
		// The Midas API is a process-wide singleton; every method below talks to the instance
		// initialised here.
		APMidasPayAPI.singleton().init(this.activity);
	}

	@Override
	public void setPayListener(IMPayListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void setEnv(String string)
	{
		IMLogger.d("setEnv" + string + " start");
		// The environment string is passed through unchanged; this class neither validates it nor
		// remembers it.
		APMidasPayAPI.singleton().setEnv(string);
		IMLogger.d("setEnv" + string + " end");
	}

	@Override
	public void pay(IMPayRequestInfo payInfo)
	{

		IMLogger.d("googleplay IMPayRequestInfo start");
		// Reported before the activity and payInfo checks, so a "pay start" event appears even for
		// calls that return early with nothing sent.
		reportEvent("pay", "start", "success", new Properties());
		mtaEventID = 21;
		// Both early returns leave listener and listener2 uncalled, so the caller gets no callback
		// for a missing init or a null payInfo.
		if (activity == null)
		{
			IMLogger.e("activity is null,pls check init");
			return;
		}

		if (payInfo == null)
		{
			IMLogger.d("info is null");
			return;
		}
		reportEvent("pay", "check environment", "success", IMInnerStat.convertProperties(payInfo), true);
		// Must run before the branch below because it rewrites the shared buyGameOrGoodsOrMonth
		// field from payInfo.extend; for extend {"buyGameOrGoodsOrMonth":"goods"} the goods path
		// is taken, for extend "" the field becomes "Game" and the game path is taken.
		parserExtendInfo(payInfo);
		if (!TextUtils.isEmpty(buyGameOrGoodsOrMonth) && buyGameOrGoodsOrMonth.equalsIgnoreCase("Goods"))
		{
			// The goods and game branches build different request types but hand results to the
			// listeners the same way; only the stats event names differ.
			APMidasGoodsRequest goodsRequest = changeIMPayRequestInfoToAPMidasGoodsRequest(payInfo);
			APMidasPayAPI.singleton().pay(activity, goodsRequest, new IAPMidasPayCallBack()
			{
				// Fired by Midas when the session is no longer valid; both plain listeners are
				// told, and no pay result follows from this path in the shown code.
				@Override
				public void MidasPayNeedLogin()
				{
					reportEvent("pay", "buy goods callback needLogin", "error", new Properties());
					if (listener != null)
					{
						listener.onLoginExpiry();
					}

					if (listener2 != null)
					{
						listener2.onLoginExpiry();
					}
					reportEvent("pay", "buy goods callback needLogin end", "error", new Properties());
				}

				// Each listener gets its own call to the converter, so listener and listener2
				// receive two distinct IMPayResponseInfo objects and two "callback result" stats
				// events are sent for one payment.
				@Override
				public void MidasPayCallBack(APMidasResponse response)
				{
					reportEvent("pay", "buy goods callback pay", "success", new Properties());
					if (listener != null)
					{
						listener.onPayCallBack(changeAPMidasResponseToIMPayResponseInfo(response));
					}
					if (listener2 != null)
					{
						listener2.onPayCallBack(changeAPMidasResponseToIMPayResponseInfo(response));
					}
					reportEvent("pay", "buy goods callback pay end", "success", new Properties());
				}
			});
		}
		else
		{
			// Reached for every extend value except "Goods", including a missing key, because
			// parseFromjson returns "" in that case.
			APMidasGameRequest gameRequest = changeIMPayRequestInfoToAPMidasGameRequest(payInfo);
			APMidasPayAPI.singleton().pay(activity, gameRequest, new IAPMidasPayCallBack()
			{
				@Override
				public void MidasPayNeedLogin()
				{
					reportEvent("pay", "buy game callback needLogin", "error", new Properties());
					if (listener != null)
					{
						listener.onLoginExpiry();
					}
					if (listener2 != null)
					{
						listener2.onLoginExpiry();
					}
					reportEvent("pay", "buy game callback needLogin end", "error", new Properties());
				}

				@Override
				public void MidasPayCallBack(APMidasResponse response)
				{
					reportEvent("pay", "buy game callback pay", "success", new Properties());
					if (listener != null)
					{
						listener.onPayCallBack(changeAPMidasResponseToIMPayResponseInfo(response));
					}
					if (listener2 != null)
					{
						listener2.onPayCallBack(changeAPMidasResponseToIMPayResponseInfo(response));
					}
					reportEvent("pay", "buy game callback pay end", "success", new Properties());
				}
			});
		}

	}

	/**
	 * Turns the free-form extend JSON into the purchase kind for pay; the result lives in a field
	 * rather than a return value, so pay depends on calling this first.
	 */
	private void parserExtendInfo(IMPayRequestInfo payInfo)
	{
		IMLogger.d("parserExtendInfo start");
		if (!TextUtils.isEmpty(payInfo.extend))
		{
			IMLogger.d("info.extend:" + payInfo.extend);
			// parseFromjson returns "" when extend is not valid JSON or lacks the key, which still
			// falls into pay's game branch.
			buyGameOrGoodsOrMonth = parseFromjson(payInfo.extend, "buyGameOrGoodsOrMonth");
		}
		else
		{
			buyGameOrGoodsOrMonth = "Game";
		}
		IMLogger.d("parserExtendInfo end And buyGameOrGoodsOrMonth:" + buyGameOrGoodsOrMonth);
	}

	/**
	 * Copies identity, session, zone, pf, region and product fields into a Midas game request; any
	 * exception inside the try is only logged, so the caller always receives a request, possibly
	 * only partly filled.
	 */
	private APMidasGameRequest changeIMPayRequestInfoToAPMidasGameRequest(
			IMPayRequestInfo payInfo)
	{
		APMidasGameRequest gameRequest = new APMidasGameRequest();
		try
		{
			gameRequest.offerId = payInfo.appId;
			gameRequest.openId = payInfo.openId;
			gameRequest.openKey = payInfo.openKey;
			gameRequest.sessionId = payInfo.sessionId;
			gameRequest.sessionType = payInfo.sessionType;
			gameRequest.zoneId = payInfo.zoneId;
			// getIdentifier returns 0 when no drawable with that name exists in the app package;
			// the check below then leaves the request's own default resId in place.
			int resId = activity.getResources().getIdentifier(payInfo.resId,
					"drawable", activity.getPackageName());
			if (resId != 0)
			{
				gameRequest.resId = resId;
			}
			gameRequest.pf = payInfo.pf;
			gameRequest.country = payInfo.country;
			gameRequest.currency_type = payInfo.currencyType;
			gameRequest.pfKey = payInfo.pfKey;
			// Defaults the mp channel to "gwallet", and productid is copied only when non-empty,
			// so an empty productID keeps whatever default the request object has.
			gameRequest.mpInfo.payChannel = "gwallet";
			String tempProductId = payInfo.productID;
			if (!TextUtils.isEmpty(tempProductId))
			{
				gameRequest.mpInfo.productid = tempProductId;
			}
			// A showChannel of "all" (any case) in the extend JSON blanks both payChannel and
			// productid; for extend {"showChannel":"ALL"} the request is sent with payChannel ""
			// and productid "".
			String showChannel = parseFromjson(payInfo.extend, "showChannel");
			if (!TextUtils.isEmpty(showChannel)
					&& showChannel.equalsIgnoreCase("all"))
			{
				gameRequest.mpInfo.payChannel = "";
				gameRequest.mpInfo.productid = "";
			}
			IMLogger.d("offerId:" + gameRequest.offerId);
			IMLogger.d("openId:" + gameRequest.openId);
			// Secrets are logged only as "******" or "", so the log shows whether openKey and
			// pfKey were present without their values.
			IMLogger.d("openKey:" + (TextUtils.isEmpty(gameRequest.openKey) ? "" : "******"));
			IMLogger.d("sessionId:" + gameRequest.sessionId);
			IMLogger.d("sessionType:" + gameRequest.sessionType);
			IMLogger.d("zoneId:" + gameRequest.zoneId);
			IMLogger.d("resId:" + gameRequest.resId);
			IMLogger.d("pf:" + gameRequest.pf);
			IMLogger.d("country:" + gameRequest.country);
			IMLogger.d("currency_type:" + gameRequest.currency_type);
			IMLogger.d("pfKey:" + (TextUtils.isEmpty(gameRequest.pfKey) ? "" : "******"));
			IMLogger.d("mpInfo.payChannel:" + gameRequest.mpInfo.payChannel);
			IMLogger.d("mpInfo.productid:" + gameRequest.mpInfo.productid);

			reportEvent("changeIMPayRequestInfoToAPMidasGameRequest", "check parameter", "success", IMInnerStat.convertProperties(payInfo), true);
		}
		catch (Exception e)
		{
			// The exception is logged and swallowed; the request built so far is still returned
			// and still passed to Midas by the caller.
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
		return gameRequest;
	}

	/**
	 * Same field mapping and showChannel rule as the game converter, producing a goods request for
	 * pay's "Goods" branch.
	 */
	private APMidasGoodsRequest changeIMPayRequestInfoToAPMidasGoodsRequest(
			IMPayRequestInfo payInfo)
	{
		APMidasGoodsRequest goodsRequest = new APMidasGoodsRequest();
		try
		{
			goodsRequest.offerId = payInfo.appId;
			goodsRequest.openId = payInfo.openId;
			goodsRequest.openKey = payInfo.openKey;
			goodsRequest.sessionId = payInfo.sessionId;
			goodsRequest.sessionType = payInfo.sessionType;
			goodsRequest.zoneId = payInfo.zoneId;
			int resId = activity.getResources().getIdentifier(payInfo.resId,
					"drawable", activity.getPackageName());
			if (resId != 0)
			{
				goodsRequest.resId = resId;
			}
			goodsRequest.pf = payInfo.pf;
			goodsRequest.country = payInfo.country;
			goodsRequest.currency_type = payInfo.currencyType;
			goodsRequest.pfKey = payInfo.pfKey;
			goodsRequest.mpInfo.payChannel = "gwallet";
			String tempProductId = payInfo.productID;
			if (!TextUtils.isEmpty(tempProductId))
			{
				goodsRequest.mpInfo.productid = tempProductId;
			}

			String showChannel = parseFromjson(payInfo.extend, "showChannel");
			if (!TextUtils.isEmpty(showChannel)
					&& showChannel.equalsIgnoreCase("all"))
			{
				goodsRequest.mpInfo.payChannel = "";
				goodsRequest.mpInfo.productid = "";
			}
			IMLogger.d("offerId:" + goodsRequest.offerId);
			IMLogger.d("openId:" + goodsRequest.openId);
			IMLogger.d("openKey:" + (TextUtils.isEmpty(goodsRequest.openKey) ? "" : "******"));
			IMLogger.d("sessionId:" + goodsRequest.sessionId);
			IMLogger.d("sessionType:" + goodsRequest.sessionType);
			IMLogger.d("zoneId:" + goodsRequest.zoneId);
			IMLogger.d("resId:" + goodsRequest.resId);
			IMLogger.d("pf:" + goodsRequest.pf);
			IMLogger.d("country:" + goodsRequest.country);
			IMLogger.d("currency_type:" + goodsRequest.currency_type);
			IMLogger.d("pfKey:" + (TextUtils.isEmpty(goodsRequest.pfKey) ? "" : "******"));
			IMLogger.d("mpInfo.payChannel:" + goodsRequest.mpInfo.payChannel);
			IMLogger.d("mpInfo.productid:" + goodsRequest.mpInfo.productid);

			reportEvent("changeIMPayRequestInfoToAPMidasGoodsRequest", "check parameter", "success", IMInnerStat.convertProperties(payInfo), true);
		}
		catch (Exception e)
		{
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
		return goodsRequest;
	}

	/**
	 * Copies the twelve result fields one by one; if response is null the first access throws, the
	 * exception is printed, and an empty IMPayResponseInfo is still returned to the listener.
	 */
	private IMPayResponseInfo changeAPMidasResponseToIMPayResponseInfo(
			APMidasResponse response)
	{
		IMPayResponseInfo responseInfo = new IMPayResponseInfo();
		try
		{
			responseInfo.resultCode = response.resultCode;
			responseInfo.resultInerCode = response.resultInerCode;
			responseInfo.billno = response.billno;
			responseInfo.realSaveNum = response.realSaveNum;
			responseInfo.payChannel = response.payChannel;
			responseInfo.payState = response.payState;
			responseInfo.provideState = response.provideState;
			responseInfo.resultMsg = response.resultMsg;
			responseInfo.extendInfo = response.extendInfo;
			responseInfo.payReserve1 = response.payReserve1;
			responseInfo.payReserve2 = response.payReserve2;
			responseInfo.payReserve3 = response.payReserve3;
			reportEvent("changeAPMidasResponseToIMPayResponseInfo", "callback result", "success", IMInnerStat.convertProperties(responseInfo), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return responseInfo;
	}

	/**
	 * Warms up Midas with a reduced game request: only identity, session, pf and zone fields, with
	 * no resId, country, currency or mpInfo.
	 */
	@Override
	public void prepare(IMPayRequestInfo payInfo)
	{
		IMLogger.d("java prepare start");
		reportEvent("prepare", "prepare start", "success", new Properties());
		mtaEventID = 11;
		// A null payInfo throws on the first field copy and lands in the catch below, so the Midas
		// init call is skipped in that case.
		APMidasGameRequest gameRequest = new APMidasGameRequest();
		try
		{
			gameRequest.offerId = payInfo.appId;
			gameRequest.openId = payInfo.openId;
			gameRequest.openKey = payInfo.openKey;
			gameRequest.sessionId = payInfo.sessionId;
			gameRequest.sessionType = payInfo.sessionType;
			gameRequest.pf = payInfo.pf;
			gameRequest.pfKey = payInfo.pfKey;
			gameRequest.zoneId = payInfo.zoneId;
			IMLogger.d("offerId:" + gameRequest.offerId);
			IMLogger.d("openId:" + gameRequest.openId);
			IMLogger.d("openKey:" + (TextUtils.isEmpty(gameRequest.openKey) ? "" : "******"));
			IMLogger.d("sessionId:" + gameRequest.sessionId);
			IMLogger.d("sessionType:" + gameRequest.sessionType);
			IMLogger.d("pf:" + gameRequest.pf);
			IMLogger.d("pfKey:" + (TextUtils.isEmpty(gameRequest.pfKey) ? "" : "******"));
			IMLogger.d("zoneId:" + gameRequest.zoneId);
			reportEvent("prepare", "check parameter", "success", IMInnerStat.convertProperties(payInfo), true);
			// Without an activity the Midas init is skipped but the "prepare end" event is still
			// reported as success.
			if (activity != null)
			{
				IMLogger.d("java prepare do");
				reportEvent("prepare", "call midas prepare", "success", new Properties());
				APMidasPayAPI.singleton().init(activity, gameRequest);
				reportEvent("prepare", "call midas prepare end", "success", new Properties());
			}
			reportEvent("prepare", "prepare end", "success", new Properties());
			IMLogger.d("java prepare end");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			IMLogger.e(e.getMessage());
		}
	}


	@Override
	public void setScreenType(boolean isLandscape)
	{
		// 0 = landscape, 1 = portrait
		if (isLandscape)
		{
			APMidasPayAPI.singleton().setScreenType(0);
		}
		else
		{
			APMidasPayAPI.singleton().setScreenType(1);
		}
	}

	@Override
	public void dispose()
	{
		// Does nothing beyond logging a warning; no Midas resources are released here, deinit is
		// the call that reaches Midas.
		IMLogger.w("midasgoogle not support dispose");
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
										Intent data)
	{
		// Always returns false without looking at the result, so no activity result is consumed by
		// this pay channel.
		return false;
	}

	@Override
	public void restorePay(String channelID)
	{
		// Only logs a warning; no restore request is sent and no listener is called.
		IMLogger.w("midasgoogle not support restorePay");
	}

	@Override
	public void setDebugLog(boolean isDebugLog)
	{
		// Forwards the flag to Midas, enabling or disabling its own logging; IMLogger output from
		// this class is not affected.
		APMidasPayAPI.singleton().setLogEnable(isDebugLog);
	}

	/**
	 * Asks Midas for mp data with a network request of type "mp" and reports the outcome to both
	 * plain listeners through onGetMpCallBack.
	 */
	@Override
	public void getMp(IMPayRequestInfo payInfo)
	{
		reportEvent("getMP", "getMP start", "success", new Properties());
		mtaEventID = 31;
		IMLogger.d("googleplay getMp start");
		if (activity == null)
		{
			IMLogger.e("activity is null,pls check init");
			return;
		}

		if (payInfo == null)
		{
			IMLogger.d("info is null");
			return;
		}
		reportEvent("getMP", "check environment", "success", IMInnerStat.convertProperties(payInfo), true);
		APMidasGameRequest gameRequest = changeIMPayRequestInfoToAPMidasGameRequest(payInfo);
		// Set after conversion so the mp query always targets "gwallet", even when a showChannel
		// of "all" blanked it in the converter; productid stays blank in that case.
		gameRequest.mpInfo.payChannel = "gwallet";
		APMidasPayAPI.singleton().net("mp", activity,
				gameRequest, new IAPMidasNetCallBack()
				{
					@Override
					public void MidasNetError(String reqType, int resultCode,
											  String resultMsg)
					{
						reportEvent("getMP", "getmp callback midasneterror", "error", new Properties());
						IMPayResponseInfo responseInfo = new IMPayResponseInfo();
						// Midas network errors and stops are both reported as IMErrorDef.SYSTEM;
						// the Midas resultCode itself is not passed on, only resultMsg.
						responseInfo.resultCode = IMErrorDef.SYSTEM;
						responseInfo.resultMsg = resultMsg;
						if (listener != null)
						{
							listener.onGetMpCallBack(responseInfo);
						}
						if (listener2 != null)
						{
							listener2.onGetMpCallBack(responseInfo);
						}
						reportEvent("getMP", "getmp callback midasneterror end", "error", IMInnerStat.convertProperties(resultMsg), true);
					}

					@Override
					public void MidasNetFinish(String reqType,
											   String respInfo)
					{
						reportEvent("getMP", "getmp callback midasnetfinish", "success", new Properties());
						IMPayResponseInfo responseInfo = new IMPayResponseInfo();
						responseInfo.resultCode = IMErrorDef.SUCCESS;
						// On success the raw Midas response string becomes resultMsg unchanged;
						// callers must parse it themselves.
						responseInfo.resultMsg = respInfo;
						if (listener != null)
						{
							listener.onGetMpCallBack(responseInfo);
						}
						if (listener2 != null)
						{
							listener2.onGetMpCallBack(responseInfo);
						}
						reportEvent("getMP", "getmp callback midasnetfinish end", "success", IMInnerStat.convertProperties(respInfo), true);
					}

					@Override
					public void MidasNetStop(String reqType)
					{
						reportEvent("getMP", "getmp callback midasnetstop", "error", new Properties());
						IMPayResponseInfo responseInfo = new IMPayResponseInfo();
						responseInfo.resultCode = IMErrorDef.SYSTEM;
						// A stopped request has no message from Midas, so a fixed text is
						// supplied.
						responseInfo.resultMsg = "Stop pull to get mp data";
						if (listener != null)
						{
							listener.onGetMpCallBack(responseInfo);
						}
						if (listener2 != null)
						{
							listener2.onGetMpCallBack(responseInfo);
						}
						reportEvent("getMP", "getmp callback midasnetstop end", "error", new Properties());
					}

				});

	}

	/**
	 * Issues the same "mp" network request as getMp but extracts the product_list from the reply,
	 * reporting to listener, listener2 and, when set, extendListener through onGetProductCallBack.
	 */
	@Override
	public void getSkuDetails(final IMPayRequestInfo payInfo)
	{
		reportEvent("getSkuDetails", "getskudetails start", "success", new Properties());
		mtaEventID = 41;
		IMLogger.d("googleplay getSkuDetails start");
		if (activity == null)
		{
			IMLogger.e("activity is null,pls check init");
			return;
		}

		if (payInfo == null)
		{
			IMLogger.d("info is null");
			return;
		}
		reportEvent("getSkuDetails", "check environment", "success", IMInnerStat.convertProperties(payInfo), true);
		// The list and the response object are created once per call and captured by the
		// callbacks; extendListener receives this list holding payResponseInfo, whose code and
		// message mirror those given to the plain listeners.
		final List<Object> list = new ArrayList<Object>();
		GooglePayInfo.IMMidasPayResponseInfo payResponseInfo = new GooglePayInfo.IMMidasPayResponseInfo();
		APMidasGameRequest gameRequest = changeIMPayRequestInfoToAPMidasGameRequest(payInfo);
		gameRequest.mpInfo.payChannel = "gwallet";
		APMidasPayAPI.singleton().net("mp", activity,
				gameRequest, new IAPMidasNetCallBack()
				{
					@Override
					public void MidasNetError(String reqType, int resultCode,
											  String resultMsg)
					{
						reportEvent("getSkuDetails", "getSkuDetails callback midasneterror", "error", new Properties());
						IMPayResponseInfo responseInfo = new IMPayResponseInfo();
						responseInfo.resultCode = IMErrorDef.SYSTEM;
						responseInfo.resultMsg = resultMsg;
						if (listener != null)
						{
							listener.onGetSkuCallBack(responseInfo);
						}
						if (listener2 != null)
						{
							listener2.onGetSkuCallBack(responseInfo);
						}
						IMLogger.d("listener MidasNetError resultCode:"
								+ resultCode + " resultMsg:" + resultMsg);
						// extendListener gets the code and message twice, as arguments and inside
						// the list's single element, matching the shape realGetProductExtend uses.
						if (extendListener != null)
						{
							payResponseInfo.resultCode = IMErrorDef.SYSTEM;
							payResponseInfo.resultMsg = resultMsg;
							list.add(payResponseInfo);
							extendListener.onGetProductCallBack(payResponseInfo.resultCode, payResponseInfo.resultMsg, list);
							IMLogger.d("extendListener MidasNetError resultCode:"
									+ resultCode + " resultMsg:" + resultMsg);
						}
						reportEvent("getSkuDetails", "getSkuDetails callback midasneterror end", "error", IMInnerStat.convertProperties(resultMsg), true);
					}

					@Override
					public void MidasNetFinish(String reqType, String respInfo)
					{
						try
						{
							reportEvent("getSkuDetails", "getSkuDetails callback midasnetfinish", "success", new Properties());
							JSONObject jsonData = null;
							IMPayResponseInfo responseInfo = new IMPayResponseInfo();
							// respInfo must be a JSON object; a reply that fails to parse throws
							// into the catch below, and none of the three listeners is called for
							// it.
							jsonData = new JSONObject(respInfo);
							// isNull is true both for a missing key and for an explicit JSON null,
							// and either case is reported as SYSTEM with "sku result is null".
							if (jsonData.isNull("product_list"))
							{
								responseInfo.resultCode = IMErrorDef.SYSTEM;
								responseInfo.resultMsg = "sku result is null";
								payResponseInfo.resultCode = IMErrorDef.SYSTEM;
								payResponseInfo.resultMsg = "sku result is null";
							}
							else
							{
								responseInfo.resultCode = IMErrorDef.SUCCESS;
								// The product_list value is passed on as its JSON text, for
								// example an array value becomes a string like "[{...}]" in
								// resultMsg.
								responseInfo.resultMsg = jsonData.get(
										"product_list")
										.toString();
								payResponseInfo.resultCode = IMErrorDef.SUCCESS;
								payResponseInfo.resultMsg = jsonData.get(
										"product_list")
										.toString();
							}
							if (listener != null)
							{
								listener.onGetSkuCallBack(responseInfo);
								IMLogger.d("listener MidasNetFinish");
							}
							if (listener2 != null)
							{
								listener2.onGetSkuCallBack(responseInfo);
								IMLogger.d("listener MidasNetFinish");
							}
							if (extendListener != null)
							{
								list.add(payResponseInfo);
								extendListener.onGetProductCallBack(payResponseInfo.resultCode, payResponseInfo.resultMsg, list);
								IMLogger.d("extendListener MidasNetFinish");
							}
							reportEvent("getSkuDetails", "getSkuDetails callback midasnetfinish end", "success", IMInnerStat.convertProperties(respInfo), true);
						}
						catch (Exception e)
						{
							// Only logged; the sku callbacks are not invoked once an exception
							// occurs here.
							IMLogger.e(e.getMessage());
							e.printStackTrace();
						}
					}

					@Override
					public void MidasNetStop(String reqType)
					{
						reportEvent("getSkuDetails", "getSkuDetails callback midasnetstop", "error", new Properties());
						IMPayResponseInfo responseInfo = new IMPayResponseInfo();
						responseInfo.resultCode = IMErrorDef.SYSTEM;
						responseInfo.resultMsg = "Stop pull to get sku data";
						if (listener != null)
						{
							listener.onGetSkuCallBack(responseInfo);
							IMLogger.d("listener MidasNetStop");
						}
						if (listener2 != null)
						{
							listener2.onGetSkuCallBack(responseInfo);
							IMLogger.d("listener MidasNetStop");
						}
						if (extendListener != null)
						{
							payResponseInfo.resultCode = IMErrorDef.SYSTEM;
							payResponseInfo.resultMsg = "Stop pull to get sku data";
							list.add(payResponseInfo);
							extendListener.onGetProductCallBack(payResponseInfo.resultCode, payResponseInfo.resultMsg, list);
							IMLogger.d("extendListener MidasNetStop");
						}
						reportEvent("getSkuDetails", "getSkuDetails callback midasnetstop end", "error", new Properties());
					}
				});

	}

	/**
	 * Requires init to have stored an activity and a non-empty value; either check failing returns
	 * after a log line without reaching Midas.
	 */
	@Override
	public void setReleaseIDC(String isIDC)
	{
		if (activity == null)
		{
			IMLogger.e("activity is null,pls check init");
			return;
		}

		if (TextUtils.isEmpty(isIDC))
		{
			IMLogger.d("idc is null");
			return;
		}

		APMidasPayAPI.singleton().setReleaseIDC(isIDC);
	}

	/**
	 * Accepts objects that implement JsonSerializable, serialises each one, and passes the
	 * non-empty JSON strings to realGetProductExtend.
	 */
	@Override
	public void getProductExtend(List<Object> list)
	{
		IMLogger.d("java getProductExtend start");
		List<Object> responseList = new ArrayList<Object>();
		GooglePayInfo.IMMidasPayResponseInfo responseInfo;
		responseInfo = new GooglePayInfo.IMMidasPayResponseInfo();

		// An empty input list is the only case reported from here, as SYSTEM inside a one-element
		// response list.
		if (list.size() < 1)
		{
			IMLogger.e("list size is 0");
			responseInfo.resultCode = IMErrorDef.SYSTEM;
			responseInfo.resultMsg = "getProductExtend need one IMMidasPayRequestInfo";
			responseList.add(responseInfo);
			if (extendListener != null)
			{
				extendListener.onGetProductCallBack(IMErrorDef.SYSTEM,
						responseInfo.resultMsg, responseList);
				IMLogger.d("getProductExtend");
			}
		}
		else
		{
			List<String> tempList = new ArrayList<String>();
			try
			{
				// A ClassCastException or JSONException on any element stops the loop and is
				// caught, but the strings collected before it stay in tempList and are still sent
				// on.
				for(Object object: list)
				{
					JsonSerializable JsonObject = (JsonSerializable)object;
					if(JsonObject != null)
					{
						String jsonstr = JsonObject.toJSONString();
						if(!TextUtils.isEmpty(jsonstr))
						{
							// Serialises the object a second time rather than reusing jsonstr;
							// both calls must give the same text for the emptiness check to apply
							// to what is stored.
							tempList.add(JsonObject.toJSONString());
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				IMLogger.e(e.getMessage());
			}

			// When nothing usable was collected the method ends here with no listener call.
			if (tempList.size() > 0)
			{
				realGetProductExtend(tempList);
			}
		}
		IMLogger.d("java getProductExtend end");
	}
	/*
	 * 读取商品信息
	 */
	@Override
	public void realGetProductExtend(List<String> list)
	{
		// Extracts the product id from each JSON request string, queries Midas product info on the
		// "gwallet" channel and reshapes the reply into the product list format given to
		// extendListener.
		IMLogger.d("java realGetProductExtend start");
		reportEvent("realGetProductExtend", "realGetProductExtend start", "success", new Properties());
		mtaEventID = 42;
		try
		{
			List<Object> responseList = new ArrayList<Object>();
			GooglePayInfo.IMMidasPayResponseInfo responseInfo = new GooglePayInfo.IMMidasPayResponseInfo();
			IMLogger.d("productList size:" + list.size());
			List<String> productList = new ArrayList<String>();
			reportEvent("realGetProductExtend", "check environment", "success", IMInnerStat.convertProperties(responseInfo), true);
			// A string that fails to parse throws into the outer catch, which abandons the whole
			// batch, including products already read.
			for(String jsonStr: list)
			{
				GooglePayInfo.IMMidasGoogleGetProductRequestInfo requestInfo = new GooglePayInfo.IMMidasGoogleGetProductRequestInfo(jsonStr);
				productList.add(requestInfo.productid);
				IMLogger.d( "productId:" + requestInfo.productid);
			}
			reportEvent("realGetProductExtend", "check environment end", "success", new Properties());
			if (productList.size() > 0)
			{
				// getProductInfo is called on the class, not on the singleton; the callback
				// reports only to extendListener, so plain listeners get nothing from this path.
				APMidasPayAPI.getProductInfo("gwallet",
						productList, new IProductInfoCallback()
						{
							@Override
							public void onProductInfoResp(String resp)
							{
								reportEvent("realGetProductExtend", "realGetProductExtend callback onproductinforesp", "success", new Properties());
								IMLogger.d("resp is:" + resp);
								// An empty reply is reported only when extendListener is set;
								// otherwise the callback just records the stats event and returns.
								if (TextUtils.isEmpty(resp))
								{
									if (extendListener != null)
									{
										responseInfo.resultCode = IMErrorDef.SYSTEM;
										responseInfo.resultMsg = "getProductExtend fail,response info is empty";
										responseList.add(responseInfo);
										extendListener.onGetProductCallBack(responseInfo.resultCode, responseInfo.resultMsg, responseList);
										IMLogger.d("extendListener resultCode:"
												+ responseInfo.resultCode
												+ " resultMsg:"
												+ responseInfo.resultMsg);
										reportEvent("realGetProductExtend", "realGetProductExtend callback onproductinforesp end", "error", new Properties());
									}
								}
								else
								{
									JSONObject json = null;
									try
									{
										json = new JSONObject(resp);
										// ret is compared as the string "0"; any other value is
										// reported as SYSTEM with a fixed failure message.
										if (json.getString("ret").equals("0"))
										{
											if (extendListener != null)
											{
												responseInfo.resultCode = IMErrorDef.SUCCESS;
												// A missing productInfo key throws here and ends in
												// the catch below with no listener call; an empty
												// array yields SUCCESS with resultMsg "[]".
												JSONArray numberList = json.getJSONArray("productInfo");
												JSONArray jsonarray = new JSONArray();
												if (numberList.length() > 0)
												{
													for (int i = 0; i < numberList.length(); i++) {
														JSONObject numberObject = (JSONObject) numberList.get(i);
														JSONObject resultObject = new JSONObject();
														// Each entry is renamed into the plain product
														// format: currency becomes currency_type, productId
														// becomes productid, price and microprice are
														// copied, num and name are blank and country is
														// "default".
														resultObject.put("currency_type",numberObject.get("currency"));
														resultObject.put("num","");
														resultObject.put("price",numberObject.get("price"));
														resultObject.put("productid",numberObject.get("productId"));
														resultObject.put("name","");
														resultObject.put("microprice",numberObject.get("microprice"));
														resultObject.put("country","default");
														jsonarray.put(resultObject);
													}
												}
												// For productInfo
												// [{"currency":"USD","price":"0.99","productId":"p1","microprice":990000}]
												// the message is a JSON array with one object
												// holding currency_type "USD", price "0.99",
												// productid "p1", microprice 990000, num "", name ""
												// and country "default".
												responseInfo.resultMsg = jsonarray.toString();
												responseList.add(responseInfo);
												extendListener.onGetProductCallBack(responseInfo.resultCode, responseInfo.resultMsg, responseList);
												reportEvent("realGetProductExtend", "realGetProductExtend callback onproductinforesp end", "success", IMInnerStat.convertProperties(resp), true);
												IMLogger.d("extendListener resultCode:"
														+ responseInfo.resultCode
														+ " resultMsg:"
														+ responseInfo.resultMsg);
											}
										}
										else
										{
											if (extendListener != null)
											{
												responseInfo.resultCode = IMErrorDef.SYSTEM;
												responseInfo.resultMsg = "getProductExtend fail,response json info is empty";
												responseList.add(responseInfo);
												extendListener.onGetProductCallBack(responseInfo.resultCode, responseInfo.resultMsg, responseList);
												IMLogger.d("extendListener resultCode:"
														+ responseInfo.resultCode
														+ " resultMsg:"
														+ responseInfo.resultMsg);
												reportEvent("realGetProductExtend", "realGetProductExtend callback onproductinforesp end", "error", new Properties());
											}
										}
									}
									catch (Exception e)
									{
										// Only printed; a reply that is not JSON or lacks ret ends
										// here without a listener call.
										e.printStackTrace();
									}
								}
							}
						});
			}
			else
			{
				// Reached when the input list was empty, since every string that parses adds a
				// product id, possibly null or empty.
				responseInfo.resultCode = IMErrorDef.SYSTEM;
				responseInfo.resultMsg = "getProductExtend fail,productList is empty";
				responseList.add(responseInfo);
				if (extendListener != null)
				{
					extendListener.onGetProductCallBack(IMErrorDef.SYSTEM,
							responseInfo.resultMsg, responseList);
					IMLogger.d("extendListener resultCode:"
							+ responseInfo.resultCode + " resultMsg:"
							+ responseInfo.resultMsg);
					reportEvent("realGetProductExtend", "realGetProductExtend callback productList is empty", "error", new Properties());
				}
			}
		}catch(Exception e)
		{
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
		IMLogger.d("java realGetProductExtend end");
	}

	/**
	 * Serialises the given object and hands the JSON to realPayExtend; a null object is skipped
	 * after the start log.
	 */
	@Override
	public void payExtend(Object o)
	{
		try
		{
			IMLogger.d("java payExtend start");
			// Casting null succeeds, which is why the null check can come after it; a
			// non-JsonSerializable object throws ClassCastException, which this catch does not
			// handle.
			JsonSerializable JsonObject = (JsonSerializable)o;
			if(o != null)
			{
				realPayExtend(JsonObject.toJSONString());
			}
			IMLogger.d("java payExtend end");
		}
		catch(JSONException e)
		{
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Parses a JSON pay request and picks the Midas request kind from buyGameOrGoodsOrMonth:
	 * "Goods" for goods, "Month" for a subscription, anything else for game; results go only to
	 * extendListener.
	 */
	@Override
	public void realPayExtend(String payInfo)
	{
		reportEvent("realPayExtend", "realPayExtend start", "success", new Properties());
		mtaEventID = 22;
		IMLogger.d("realPayExtend start");
		try
		{
			// A malformed JSON string throws JSONException here, which is only printed by the
			// catch at the end, so no pay starts and no listener is called.
			GooglePayInfo.IMMidasPayRequestInfo requestInfo = new GooglePayInfo.IMMidasPayRequestInfo(payInfo);
			reportEvent("realPayExtend", "check environment", "success", IMInnerStat.convertProperties(requestInfo), true);
			// Unlike pay, this reads the purchase kind from the parsed request and leaves the
			// shared buyGameOrGoodsOrMonth field untouched.
			if (!TextUtils.isEmpty(requestInfo.buyGameOrGoodsOrMonth)
					&& requestInfo.buyGameOrGoodsOrMonth
					.equalsIgnoreCase("Goods"))
			{
				// The converter may also update mPayChannel from this request, which affects later
				// Extend requests.
				APMidasGoodsRequest goodsRequest = changeIMMidasPayRequestInfoToAPMidasGoodsRequest(requestInfo);
				APMidasPayAPI.singleton().pay(activity, goodsRequest, new IAPMidasPayCallBack()
				{
					@Override
					public void MidasPayNeedLogin()
					{
						reportEvent("realPayExtend", "buy goods callback midaspayneedlogin", "error", new Properties());
						if (extendListener != null)
						{
							extendListener.onLoginExpiry();
						}
						reportEvent("realPayExtend", "buy goods callback midaspayneedlogin end", "error", new Properties());
					}

					@Override
					public void MidasPayCallBack(APMidasResponse response)
					{
						reportEvent("realPayExtend", "buy goods callback pay", "success", new Properties());
						if (extendListener != null)
						{
							extendListener.onPayCallBack(changeAPMidasResponseToIMMidasPayResponseInfo(response));
						}
						reportEvent("realPayExtend", "buy goods callback pay end", "success", new Properties());
					}
				});
			}
			else if (!TextUtils.isEmpty(requestInfo.buyGameOrGoodsOrMonth)
					&& requestInfo.buyGameOrGoodsOrMonth
					.equalsIgnoreCase("Month"))
			{
				// Subscription requests use the same field mapping as the other kinds but go
				// through their own converter.
				APMidasSubscribeRequest subscribeRequest = changeIMMidasPayRequestInfoToAPMidasSubscribeRequest(requestInfo);
				APMidasPayAPI.singleton().pay(activity, subscribeRequest, new IAPMidasPayCallBack()
				{
					@Override
					public void MidasPayNeedLogin()
					{
						reportEvent("realPayExtend", "buy month callback midaspayneedlogin", "error", new Properties());
						if (extendListener != null)
						{
							extendListener.onLoginExpiry();
						}
						reportEvent("realPayExtend", "buy month callback midaspayneedlogin end", "error", new Properties());
					}

					@Override
					public void MidasPayCallBack(APMidasResponse response)
					{
						reportEvent("realPayExtend", "buy month callback pay", "success", new Properties());
						if (extendListener != null)
						{
							extendListener.onPayCallBack(changeAPMidasResponseToIMMidasPayResponseInfo(response));
						}
						reportEvent("realPayExtend", "buy month callback pay end", "success", new Properties());
					}
				});
			}
			else
			{
				// Also taken when buyGameOrGoodsOrMonth is empty or any unrecognised text, e.g.
				// "game" or "Coins".
				APMidasGameRequest gameRequest = changeIMMidasPayRequestInfoToAPMidasGameRequest(requestInfo);
				APMidasPayAPI.singleton().pay(activity, gameRequest, new IAPMidasPayCallBack()
				{
					@Override
					public void MidasPayNeedLogin()
					{
						reportEvent("realPayExtend", "buy game callback midaspayneedlogin", "error", new Properties());
						if (extendListener != null)
						{
							extendListener.onLoginExpiry();
						}
						reportEvent("realPayExtend", "buy game callback midaspayneedlogin end", "error", new Properties());
					}

					@Override
					public void MidasPayCallBack(APMidasResponse response)
					{
						reportEvent("realPayExtend", "buy game callback pay", "success", new Properties());
						if (extendListener != null)
						{
							extendListener.onPayCallBack(changeAPMidasResponseToIMMidasPayResponseInfo(response));
						}
						reportEvent("realPayExtend", "buy game callback pay end", "success", new Properties());
					}
				});
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		IMLogger.d("realPayExtend end");
	}

	/**
	 * Serialises the given object and hands the JSON to realPrepareExtend; the logic is the same
	 * as in payExtend.
	 */
	@Override
	public void prepareExtend(Object o)
	{
		try
		{
			IMLogger.d("java prepareExtend start");
			JsonSerializable JsonObject = (JsonSerializable)o;
			if(o != null)
			{
				realPrepareExtend(JsonObject.toJSONString());
			}
			IMLogger.d("java prepareExtend end");

		}
		catch(JSONException e)
		{
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Same Midas warm-up as prepare, but the fields come from a JSON string parsed into
	 * GooglePayInfo.IMMidasPayRequestInfo.
	 */
	@Override
	public void realPrepareExtend(String prepareInfo)
	{
		IMLogger.d("java realPrepareExtend start");
		reportEvent("realPrepareExtend", "realPrepareExtend start", "success", new Properties());
		try
		{
			// Parsing failure jumps to the outer JSONException catch, skipping both the field copy
			// and the Midas init.
			GooglePayInfo.IMMidasPayRequestInfo requestInfo = new GooglePayInfo.IMMidasPayRequestInfo(prepareInfo);
		APMidasGameRequest gameRequest = new APMidasGameRequest();

		// The inner try only guards the field copy; even if it fails, the partly filled request
		// still goes to the Midas init below.
		try
		{
			gameRequest.offerId = requestInfo.offerId;
			gameRequest.openId = requestInfo.openId;
			gameRequest.openKey = requestInfo.openKey;
			gameRequest.sessionId = requestInfo.sessionId;
			gameRequest.sessionType = requestInfo.sessionType;
			gameRequest.pf = requestInfo.pf;
			gameRequest.pfKey = requestInfo.pfKey;
			gameRequest.zoneId = requestInfo.zoneId;
			IMLogger.d("offerId:" + gameRequest.offerId);
			IMLogger.d("openId:" + gameRequest.openId);
			IMLogger.d("openKey:" + (TextUtils.isEmpty(gameRequest.openKey) ? "" : "******"));
			IMLogger.d("sessionId:" + gameRequest.sessionId);
			IMLogger.d("sessionType:" + gameRequest.sessionType);
			IMLogger.d("pf:" + gameRequest.pf);
			IMLogger.d("pfKey:" + (TextUtils.isEmpty(gameRequest.pfKey) ? "" : "******"));
			IMLogger.d("zoneId:" + gameRequest.zoneId);
			reportEvent("realPrepareExtend", "check parameter", "success", IMInnerStat.convertProperties(requestInfo), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			IMLogger.e(e.getMessage());
		}
		// Unlike prepare, a missing activity is logged as an error here, though the end event is
		// still reported as success.
		if (activity != null)
		{
			reportEvent("realPrepareExtend", "call midas prepare", "success", new Properties());
			APMidasPayAPI.singleton().init(activity, gameRequest);
			reportEvent("realPrepareExtend", "call midas prepare end", "success", new Properties());
		}
		else
		{
			IMLogger.e("realPrepareExtend fail,activity is null");
		}
		reportEvent("realPrepareExtend", "realPrepareExtend end", "success", new Properties());
		IMLogger.d("java realPrepareExtend end");
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setPayExtendListener(IMPayExtendListener listener)
	{
		extendListener = listener;
	}

	/**
	 * Serialises the given object and hands the JSON to realGetMpExtend; null is skipped.
	 */
	@Override
	public void getMpExtend(Object o)
	{
		try
		{
			IMLogger.d("java payExtend start");
			JsonSerializable JsonObject = (JsonSerializable)o;
			if(o != null)
			{
				realGetMpExtend(JsonObject.toJSONString());
			}
			IMLogger.d("java payExtend end");
		}
		catch(JSONException e)
		{
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Same "mp" network query as getMp, but built from a JSON string and reported only to
	 * extendListener with GooglePayInfo response objects.
	 */
	@Override
	public void realGetMpExtend(String payInfo)
	{
		reportEvent("realGetMpExtend", "realGetMpExtend start", "success", new Properties());
		mtaEventID = 32;
		try{
			GooglePayInfo.IMMidasPayRequestInfo requestInfo = new GooglePayInfo.IMMidasPayRequestInfo(payInfo);
		reportEvent("realGetMpExtend", "check environment", "success", IMInnerStat.convertProperties(requestInfo), true);
		APMidasGameRequest gameRequest = changeIMMidasPayRequestInfoToAPMidasGameRequest(requestInfo);
		// The mp query always uses "gwallet" even if mPayChannel was "all"; the converter's
		// productid blanking still stands in that case.
		gameRequest.mpInfo.payChannel = "gwallet";
		APMidasPayAPI.singleton().net("mp", activity,
				gameRequest, new IAPMidasNetCallBack()
				{
					@Override
					public void MidasNetError(String reqType, int resultCode,
											  String resultMsg)
					{
						reportEvent("realGetMpExtend", "callback midasneterror", "error", new Properties());
						// When extendListener is null the callbacks report only the opening stats
						// event and drop the result.
						if (extendListener != null)
						{
							GooglePayInfo.IMMidasPayResponseInfo responseInfo = new GooglePayInfo.IMMidasPayResponseInfo();
							responseInfo.resultCode = IMErrorDef.SYSTEM;
							responseInfo.resultMsg = resultMsg;
							extendListener.onGetMpCallBack(responseInfo);
							reportEvent("realGetMpExtend", "callback midasneterror end", "error", IMInnerStat.convertProperties(resultMsg), true);
						}
					}

					@Override
					public void MidasNetFinish(String reqType,
											   String respInfo)
					{
						reportEvent("realGetMpExtend", "callback midasnetfinish", "success", new Properties());
						if (extendListener != null)
						{
							GooglePayInfo.IMMidasPayResponseInfo responseInfo = new GooglePayInfo.IMMidasPayResponseInfo();
							responseInfo.resultCode = IMErrorDef.SUCCESS;
							responseInfo.resultMsg = respInfo;
							extendListener.onGetMpCallBack(responseInfo);
							reportEvent("realGetMpExtend", "callback midasnetfinish end", "success", IMInnerStat.convertProperties(respInfo), true);
						}
					}

					@Override
					public void MidasNetStop(String reqType)
					{
						reportEvent("realGetMpExtend", "callback midasnetstop", "error", new Properties());
						if (extendListener != null)
						{
							GooglePayInfo.IMMidasPayResponseInfo responseInfo = new GooglePayInfo.IMMidasPayResponseInfo();
							responseInfo.resultCode = IMErrorDef.SYSTEM;
							responseInfo.resultMsg = "Stop pull to get mp data";
							extendListener.onGetMpCallBack(responseInfo);
							reportEvent("realGetMpExtend", "callback midasnetstop end", "error", new Properties());
						}
					}

				});
		}
		catch(Exception e)
		{
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds the pf string from eight dash-separated parts, filling defaults for empty inputs and
	 * taking the login type from the current login result.
	 */
	@Override
	public String getPF(String accountProvider, String partnerProvider,
						String appCode, String userid)
	{
		String accountProviderTemp = accountProvider;
		String partnerProviderTemp = partnerProvider;
		String appCodeTemp = appCode;
		String userIdTemp = userid;

		// Defaults apply to null and "" alike, since TextUtils.isEmpty treats both as empty.
		if (TextUtils.isEmpty(accountProvider))
		{
			accountProviderTemp = "2001";
		}

		if (TextUtils.isEmpty(partnerProvider))
		{
			partnerProviderTemp = "2011";
		}
		if (TextUtils.isEmpty(appCode))
		{
			appCodeTemp = "AppCode";
		}

		String os = "android";

		// The game id from IMConfig is turned into text here; it is not taken from the arguments.
		String offerTemp = String.valueOf(IMConfig.getGameId());

		if (TextUtils.isEmpty(userid))
		{
			userIdTemp = "";
		}

		// getLoginResult is read again below for openId and channel, so both must come from the
		// same login state as this check.
		IMLoginResult loginResult = IMSDKApi.Login.getLoginResult();
		String loginType;

		// retCode 1 means a logged-in user; otherwise the pf is built as guest
		if (loginResult.retCode == 1)
		{
			String openId = IMSDKApi.Login.getLoginResult().openId;
			String accountTypeTemp = IMSDKApi.Login.getLoginResult().channel;

			// An explicit userid wins; otherwise the logged-in openId is used, and "1000000" when
			// that too is empty.
			if (TextUtils.isEmpty(userIdTemp))
			{
				if (TextUtils.isEmpty(openId))
				{
					userIdTemp = "1000000";
				}
				else
				{
					userIdTemp = openId;
				}
			}

			if (TextUtils.isEmpty(accountTypeTemp))
			{
				loginType = "UnknowChannel";
			}
			else
			{
				loginType = accountTypeTemp;
			}

		}
		else
		{
			// Guests keep a given userid and otherwise get "1000000", with "guest" as the raw
			// login type.
			if (TextUtils.isEmpty(userIdTemp))
			{
				userIdTemp = "1000000";
			}
			loginType = "guest";
		}

		// Shortens known channel names; an unknown channel such as "UnknowChannel" passes through
		// unchanged.
		loginType = matchLoginType(loginType);

		// With empty inputs, no login and game id 123, the result is
		// "IEG_iTOP-2001-android-2011-GU-123-1000000-AppCode".
		String retPFUnparsed = "IEG_iTOP" + "-" + accountProviderTemp
				+ "-" + os + "-" + partnerProviderTemp + "-" + loginType + "-"
				+ offerTemp + "-" + userIdTemp + "-" + appCodeTemp;
		return retPFUnparsed;
	}

	/**
	 * Each check runs independently against the original text, so only the last match would win,
	 * but no two checks accept the same input; matching ignores case, e.g. "WeChat" gives "WX".
	 */
	private String matchLoginType(String accountType)
	{
		// A null accountType would throw on the first comparison; getPF always passes a non-empty
		// value.
		String retType = accountType;
		if (accountType.equalsIgnoreCase("facebook"))
			retType = "FB";

		if (accountType.equalsIgnoreCase("weixin")
				|| accountType.equalsIgnoreCase("wechat"))
			retType = "WX";

		if (accountType.equalsIgnoreCase("guest"))
			retType = "GU";

		if (accountType.equalsIgnoreCase("google"))
			retType = "GG";

		if (accountType.equalsIgnoreCase("zalo"))
			retType = "ZL";

		if (accountType.equalsIgnoreCase("zing")
				|| accountType.equalsIgnoreCase("zm"))
			retType = "ZM";

		if (accountType.equalsIgnoreCase("sqw"))
			retType = "SQW";

		if (accountType.equalsIgnoreCase("link"))
			retType = "Lk";

		// "FLKK" maps to itself, so only its letter case is normalised.
		if (accountType.equalsIgnoreCase("FLKK"))
			retType = "FLKK";

		return retType;
	}

	/**
	 * Extend counterpart of the plain game converter: the same field mapping, but the "all" rule
	 * reads the persisted mPayChannel instead of showChannel, and drmInfo is copied when present.
	 */
	private APMidasGameRequest changeIMMidasPayRequestInfoToAPMidasGameRequest(
			GooglePayInfo.IMMidasPayRequestInfo requestInfo)
	{
		APMidasGameRequest gameRequest = new APMidasGameRequest();
		try
		{
			// Only a non-empty payChannel replaces the stored value, so the field keeps whatever
			// the last request supplied; it starts as "gwallet".
			if (!TextUtils.isEmpty(requestInfo.payChannel))
			{
				mPayChannel = requestInfo.payChannel;
			}
			IMLogger.d("payChannel:" + mPayChannel);
			gameRequest.offerId = requestInfo.offerId;
			gameRequest.openId = requestInfo.openId;
			gameRequest.openKey = requestInfo.openKey;
			gameRequest.sessionId = requestInfo.sessionId;
			gameRequest.sessionType = requestInfo.sessionType;
			gameRequest.zoneId = requestInfo.zoneId;
			int resId = activity.getResources().getIdentifier(requestInfo.resId,
					"drawable", activity.getPackageName());
			if (resId != 0)
			{
				gameRequest.resId = resId;
			}
			gameRequest.pf = requestInfo.pf;
			gameRequest.country = requestInfo.country;
			gameRequest.currency_type = requestInfo.currency_type;
			gameRequest.pfKey = requestInfo.pfKey;
			gameRequest.mpInfo.payChannel = "gwallet";
			String tempProductId = requestInfo.productid;
			if (!TextUtils.isEmpty(tempProductId))
			{
				gameRequest.mpInfo.productid = tempProductId;
			}
			// For a request with payChannel "all", both payChannel and productid in mpInfo become
			// "", and every later Extend request without a payChannel does the same.
			if (!TextUtils.isEmpty(mPayChannel)
					&& mPayChannel.equalsIgnoreCase("all"))
			{
				gameRequest.mpInfo.payChannel = "";
				gameRequest.mpInfo.productid = "";
			}

			// drmInfo is copied only when non-null, leaving the request's default otherwise.
			if (requestInfo.drmInfo != null)
			{
				gameRequest.mpInfo.drmInfo = requestInfo.drmInfo;
				IMLogger.d("mpInfo.drmInfo:" + gameRequest.mpInfo.drmInfo);
			}
			IMLogger.d("offerId:" + gameRequest.offerId);
			IMLogger.d("openId:" + gameRequest.openId);
			IMLogger.d("openKey:" + (TextUtils.isEmpty(gameRequest.openKey) ? "" : "******"));
			IMLogger.d("sessionId:" + gameRequest.sessionId);
			IMLogger.d("sessionType:" + gameRequest.sessionType);
			IMLogger.d("zoneId:" + gameRequest.zoneId);
			IMLogger.d("resId:" + gameRequest.resId);
			IMLogger.d("pf:" + gameRequest.pf);
			IMLogger.d("country:" + gameRequest.country);
			IMLogger.d("currency_type:" + gameRequest.currency_type);
			IMLogger.d("pfKey:" + (TextUtils.isEmpty(gameRequest.pfKey) ? "" : "******"));
			IMLogger.d("mpInfo.payChannel:" + gameRequest.mpInfo.payChannel);
			IMLogger.d("mpInfo.productid:" + gameRequest.mpInfo.productid);
			IMLogger.d("mpInfo.drmInfo:" + gameRequest.mpInfo.drmInfo);
			reportEvent("changeIMMidasPayRequestInfoToAPMidasGameRequest", "check environment", "success", IMInnerStat.convertProperties(requestInfo), true);
		}
		catch (Exception e)
		{
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
		return gameRequest;
	}

	/**
	 * Same mapping and mPayChannel rule as the Extend game converter, producing the goods request
	 * used by realPayExtend.
	 */
	private APMidasGoodsRequest changeIMMidasPayRequestInfoToAPMidasGoodsRequest(
			GooglePayInfo.IMMidasPayRequestInfo requestInfo)
	{
		APMidasGoodsRequest goodsRequest = new APMidasGoodsRequest();
		try
		{
			if (!TextUtils.isEmpty(requestInfo.payChannel))
			{
				mPayChannel = requestInfo.payChannel;
			}
			IMLogger.d("payChannel:" + mPayChannel);
			goodsRequest.offerId = requestInfo.offerId;
			goodsRequest.openId = requestInfo.openId;
			goodsRequest.openKey = requestInfo.openKey;
			goodsRequest.sessionId = requestInfo.sessionId;
			goodsRequest.sessionType = requestInfo.sessionType;
			goodsRequest.zoneId = requestInfo.zoneId;
			int resId = activity.getResources().getIdentifier(requestInfo.resId,
					"drawable", activity.getPackageName());
			if (resId != 0)
			{
				goodsRequest.resId = resId;
			}
			goodsRequest.pf = requestInfo.pf;
			goodsRequest.country = requestInfo.country;
			goodsRequest.currency_type = requestInfo.currency_type;
			goodsRequest.pfKey = requestInfo.pfKey;
			goodsRequest.mpInfo.payChannel = "gwallet";
			String tempProductId = requestInfo.productid;
			if (!TextUtils.isEmpty(tempProductId))
			{
				goodsRequest.mpInfo.productid = tempProductId;
			}
			if (!TextUtils.isEmpty(mPayChannel)
					&& mPayChannel.equalsIgnoreCase("all"))
			{
				goodsRequest.mpInfo.payChannel = "";
				goodsRequest.mpInfo.productid = "";
			}

			if (requestInfo.drmInfo != null)
			{
				goodsRequest.mpInfo.drmInfo = requestInfo.drmInfo;
				IMLogger.d("mpInfo.drmInfo:" + goodsRequest.mpInfo.drmInfo);
			}
			IMLogger.d("offerId:" + goodsRequest.offerId);
			IMLogger.d("openId:" + goodsRequest.openId);
			IMLogger.d("openKey:" + (TextUtils.isEmpty(goodsRequest.openKey) ? "" : "******"));
			IMLogger.d("sessionId:" + goodsRequest.sessionId);
			IMLogger.d("sessionType:" + goodsRequest.sessionType);
			IMLogger.d("zoneId:" + goodsRequest.zoneId);
			IMLogger.d("resId:" + goodsRequest.resId);
			IMLogger.d("pf:" + goodsRequest.pf);
			IMLogger.d("country:" + goodsRequest.country);
			IMLogger.d("currency_type:" + goodsRequest.currency_type);
			IMLogger.d("pfKey:" + (TextUtils.isEmpty(goodsRequest.pfKey) ? "" : "******"));
			IMLogger.d("mpInfo.payChannel:" + goodsRequest.mpInfo.payChannel);
			IMLogger.d("mpInfo.productid:" + goodsRequest.mpInfo.productid);
			IMLogger.d("mpInfo.drmInfo:" + goodsRequest.mpInfo.drmInfo);
			reportEvent("changeIMMidasPayRequestInfoToAPMidasGoodsRequest", "check environment", "success", IMInnerStat.convertProperties(requestInfo), true);
		}
		catch (Exception e)
		{
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
		return goodsRequest;
	}

	/**
	 * Same mapping and mPayChannel rule as the other Extend converters, producing the subscription
	 * request for the "Month" kind.
	 */
	private APMidasSubscribeRequest changeIMMidasPayRequestInfoToAPMidasSubscribeRequest(
			GooglePayInfo.IMMidasPayRequestInfo requestInfo)
	{
		APMidasSubscribeRequest subscribeRequest = new APMidasSubscribeRequest();
		try
		{
			if (!TextUtils.isEmpty(requestInfo.payChannel))
			{
				mPayChannel = requestInfo.payChannel;
			}
			IMLogger.d("payChannel:" + mPayChannel);
			subscribeRequest.offerId = requestInfo.offerId;
			subscribeRequest.openId = requestInfo.openId;
			subscribeRequest.openKey = requestInfo.openKey;
			subscribeRequest.sessionId = requestInfo.sessionId;
			subscribeRequest.sessionType = requestInfo.sessionType;
			subscribeRequest.zoneId = requestInfo.zoneId;
			int resId = activity.getResources().getIdentifier(requestInfo.resId,
					"drawable", activity.getPackageName());
			if (resId != 0)
			{
				subscribeRequest.resId = resId;
			}
			subscribeRequest.pf = requestInfo.pf;
			subscribeRequest.country = requestInfo.country;
			subscribeRequest.currency_type = requestInfo.currency_type;
			subscribeRequest.pfKey = requestInfo.pfKey;
			subscribeRequest.mpInfo.payChannel = "gwallet";
			String tempProductId = requestInfo.productid;
			if (!TextUtils.isEmpty(tempProductId))
			{
				subscribeRequest.mpInfo.productid = tempProductId;
			}
			if (!TextUtils.isEmpty(mPayChannel)
					&& mPayChannel.equalsIgnoreCase("all"))
			{
				subscribeRequest.mpInfo.payChannel = "";
				subscribeRequest.mpInfo.productid = "";
			}

			if (requestInfo.drmInfo != null)
			{
				subscribeRequest.mpInfo.drmInfo = requestInfo.drmInfo;
				IMLogger.d("mpInfo.drmInfo:"
						+ subscribeRequest.mpInfo.drmInfo);
			}
			IMLogger.d("offerId:" + subscribeRequest.offerId);
			IMLogger.d("openId:" + subscribeRequest.openId);
			IMLogger.d("openKey:" + (TextUtils.isEmpty(subscribeRequest.openKey) ? "" : "******"));
			IMLogger.d("sessionId:" + subscribeRequest.sessionId);
			IMLogger.d("sessionType:" + subscribeRequest.sessionType);
			IMLogger.d("zoneId:" + subscribeRequest.zoneId);
			IMLogger.d("resId:" + subscribeRequest.resId);
			IMLogger.d("pf:" + subscribeRequest.pf);
			IMLogger.d("country:" + subscribeRequest.country);
			IMLogger.d("currency_type:" + subscribeRequest.currency_type);
			IMLogger.d("pfKey:" + (TextUtils.isEmpty(subscribeRequest.pfKey) ? "" : "******"));
			IMLogger.d("mpInfo.payChannel:"
					+ subscribeRequest.mpInfo.payChannel);
			IMLogger.d("mpInfo.productid:" + subscribeRequest.mpInfo.productid);
			IMLogger.d("mpInfo.drmInfo:" + subscribeRequest.mpInfo.drmInfo);
			reportEvent("changeIMMidasPayRequestInfoToAPMidasSubscribeRequest", "check environment", "success", IMInnerStat.convertProperties(requestInfo), true);
		}
		catch (Exception e)
		{
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
		return subscribeRequest;
	}

	/**
	 * Copies the same twelve fields as the plain response converter into a GooglePayInfo response
	 * for extendListener; a null response yields an empty object after the printed exception.
	 */
	private GooglePayInfo.IMMidasPayResponseInfo changeAPMidasResponseToIMMidasPayResponseInfo(
			APMidasResponse response)
	{
		GooglePayInfo.IMMidasPayResponseInfo responseInfo = new GooglePayInfo.IMMidasPayResponseInfo();
		try
		{
			responseInfo.resultCode = response.resultCode;
			responseInfo.resultInerCode = response.resultInerCode;
			responseInfo.billno = response.billno;
			responseInfo.realSaveNum = response.realSaveNum;
			responseInfo.payChannel = response.payChannel;
			responseInfo.payState = response.payState;
			responseInfo.provideState = response.provideState;
			responseInfo.resultMsg = response.resultMsg;
			responseInfo.extendInfo = response.extendInfo;
			responseInfo.payReserve1 = response.payReserve1;
			responseInfo.payReserve2 = response.payReserve2;
			responseInfo.payReserve3 = response.payReserve3;
			reportEvent("changeAPMidasResponseToIMMidasPayResponseInfo", "callback result", "success", IMInnerStat.convertProperties(responseInfo), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return responseInfo;
	}


	/**
	 * Converts a JSON request into an IMPayRequestInfo and reuses getSkuDetails, so the result
	 * reaches listener, listener2 and extendListener; it is not part of the overridden interface.
	 */
	public void realGetProduct(String productInfo)
	{
		try
		{
			GooglePayInfo.IMMidasPayRequestInfo requestInfo = new GooglePayInfo.IMMidasPayRequestInfo(productInfo);
			IMLogger.d("offerId:" + requestInfo.offerId);
			IMLogger.d("openId:" + requestInfo.openId);
			IMLogger.d("openKey:" + (TextUtils.isEmpty(requestInfo.openKey) ? "" : "******"));
			IMLogger.d("sessionId:" + requestInfo.sessionId);
			IMLogger.d("sessionType:" + requestInfo.sessionType);
			IMLogger.d("zoneId:" + requestInfo.zoneId);
			IMLogger.d("resId:" + requestInfo.resId);
			IMLogger.d("pf:" + requestInfo.pf);
			IMLogger.d("pfKey:" + (TextUtils.isEmpty(requestInfo.pfKey) ? "" : "******"));
			IMLogger.d("country:" + requestInfo.country);
			IMLogger.d("currency_type:" + requestInfo.currency_type);
			IMLogger.d("productid:" + requestInfo.productid);
			IMLogger.d("payChannel:" + mPayChannel);
			IMLogger.d("userExtend:" + requestInfo.userExtend);
			IMLogger.d("iChannel:" + requestInfo.iChannel);
			IMLogger.d("buyGameOrGoodsOrMonth:" + requestInfo.buyGameOrGoodsOrMonth);
			IMLogger.d("drmInfo : " + requestInfo.drmInfo);

			IMPayRequestInfo info = new IMPayRequestInfo();
			info.appId = requestInfo.offerId;
			info.openId = requestInfo.openId;
			info.openKey = requestInfo.openKey;
			info.sessionId = requestInfo.sessionId;
			info.sessionType = requestInfo.sessionType;
			info.zoneId = requestInfo.zoneId;
			info.resId = requestInfo.resId;
			info.pf = requestInfo.pf;
			info.country = requestInfo.country;
			info.currencyType = requestInfo.currency_type;
			// productID is set only when non-empty, matching the converters that skip empty
			// product ids.
			if (!TextUtils.isEmpty(requestInfo.productid))
			{
				info.productID = requestInfo.productid;
			}
			info.pfKey = requestInfo.pfKey;

			// extend is not assigned on info, so getSkuDetails' converter finds no showChannel and
			// keeps payChannel "gwallet" with this product id.
			getSkuDetails(info);
			IMLogger.d("parserExtendInfo end");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void deinit()
	{
		// Releases the Midas singleton; a later request needs init again to set Midas up.
		APMidasPayAPI.singleton().deinit();
	}

	/**
	 * Like prepare, but lets Midas check for a pay update when needPayUpdate is true and reports
	 * that outcome to listener2 and extendListener.
	 */
	@Override
	public void prepare2(IMPayRequestInfo payInfo, boolean needPayUpdate)
	{
		IMLogger.d("java prepare2 start");
		reportEvent("prepare2", "prepare2 start", "success", new Properties());
		APMidasGameRequest gameRequest = new APMidasGameRequest();
		try
		{
			gameRequest.offerId = payInfo.appId;
			gameRequest.openId = payInfo.openId;
			gameRequest.openKey = payInfo.openKey;
			gameRequest.sessionId = payInfo.sessionId;
			gameRequest.sessionType = payInfo.sessionType;
			gameRequest.pf = payInfo.pf;
			gameRequest.pfKey = payInfo.pfKey;
			gameRequest.zoneId = payInfo.zoneId;
			IMLogger.d("offerId:" + gameRequest.offerId);
			IMLogger.d("openId:" + gameRequest.openId);
			IMLogger.d("openKey:" + (TextUtils.isEmpty(gameRequest.openKey) ? "" : "******"));
			IMLogger.d("sessionId:" + gameRequest.sessionId);
			IMLogger.d("sessionType:" + gameRequest.sessionType);
			IMLogger.d("pf:" + gameRequest.pf);
			IMLogger.d("pfKey:" + (TextUtils.isEmpty(gameRequest.pfKey) ? "" : "******"));
			IMLogger.d("zoneId:" + gameRequest.zoneId);
			reportEvent("prepare2", "check parameter", "success", IMInnerStat.convertProperties(payInfo), true);
			if (activity != null)
			{
				IMLogger.d("java prepare2 do");
				reportEvent("prepare2", "call midas prepare2", "success", new Properties());
				// The update callback may fire after this method returns, reading whatever
				// listeners are set at that time.
				APMidasPayAPI.singleton().init(activity, gameRequest, needPayUpdate, new IAPPayUpdateCallBack()
				{
					@Override
					public void onUpdate(int midasRetCode, String msg)
					{
						IMLogger.d("IAPPayUpdateCallBack midasRetCode:" + midasRetCode + " info:" + msg);
						reportEvent("prepare2", "callback onupdate", "error", IMInnerStat.convertProperties(msg), true);
						if (null != listener2)
						{
							// Midas code 0 maps to IMErrorDef.SUCCESS and every other code to
							// SYSTEM; the original code reaches listeners only through the log
							// line.
							if (midasRetCode == 0)
							{
								listener2.onPayUpdateCallBack(IMErrorDef.SUCCESS, msg);
								reportEvent("prepare2", "callback onupdate", "success", new Properties());
							}
							else
							{
								listener2.onPayUpdateCallBack(IMErrorDef.SYSTEM, msg);
								reportEvent("prepare2", "callback onupdate", "error", new Properties());
							}
						}

						// Both listeners are told independently, so with both set one update
						// produces two callbacks and two result events.
						if (null != extendListener)
						{
							if (midasRetCode == 0)
							{
								extendListener.onPayUpdateCallBack(IMErrorDef.SUCCESS, msg);
								reportEvent("prepare2", "callback onupdate", "success", new Properties());
							}
							else
							{
								extendListener.onPayUpdateCallBack(IMErrorDef.SYSTEM, msg);
								reportEvent("prepare2", "callback onupdate", "error", new Properties());
							}
						}
					}
				});
			}
			reportEvent("prepare2", "prepare2 end", "success", new Properties());
			IMLogger.d("java prepare2 end");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			IMLogger.e(e.getMessage());
		}
	}

	/**
	 * Serialises the given object and hands the JSON and needPayUpdate to realPrepare2Extend; null
	 * is skipped.
	 */
	@Override
	public void prepare2Extend(Object o, boolean needPayUpdate)
	{
		try
		{
			IMLogger.d("java prepare2Extend start");
			JsonSerializable JsonObject = (JsonSerializable)o;
			if(o != null)
			{
				realPrepare2Extend(JsonObject.toJSONString(),needPayUpdate);
			}
			IMLogger.d("java prepare2Extend end");

		}
		catch(JSONException e)
		{
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * JSON counterpart of prepare2: parses the request, copies the reduced field set and starts
	 * Midas with the update check.
	 */
	@Override
	public void realPrepare2Extend(String payInfo, boolean needPayUpdate)
	{
		IMLogger.d("java realPrepare2Extend start");
		reportEvent("realPrepare2Extend", "realPrepare2Extend start", "success", new Properties());
		try
		{
			GooglePayInfo.IMMidasPayRequestInfo requestInfo = new GooglePayInfo.IMMidasPayRequestInfo(payInfo);
			APMidasGameRequest gameRequest = new APMidasGameRequest();

			try
			{
				gameRequest.offerId = requestInfo.offerId;
				gameRequest.openId = requestInfo.openId;
				gameRequest.openKey = requestInfo.openKey;
				gameRequest.sessionId = requestInfo.sessionId;
				gameRequest.sessionType = requestInfo.sessionType;
				gameRequest.pf = requestInfo.pf;
				gameRequest.pfKey = requestInfo.pfKey;
				gameRequest.zoneId = requestInfo.zoneId;
				IMLogger.d("offerId:" + gameRequest.offerId);
				IMLogger.d("openId:" + gameRequest.openId);
				IMLogger.d("openKey:" + (TextUtils.isEmpty(gameRequest.openKey) ? "" : "******"));
				IMLogger.d("sessionId:" + gameRequest.sessionId);
				IMLogger.d("sessionType:" + gameRequest.sessionType);
				IMLogger.d("pf:" + gameRequest.pf);
				IMLogger.d("pfKey:" + (TextUtils.isEmpty(gameRequest.pfKey) ? "" : "******"));
				IMLogger.d("zoneId:" + gameRequest.zoneId);
				reportEvent("realPrepare2Extend", "check parameter", "success", IMInnerStat.convertProperties(requestInfo), true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				IMLogger.e(e.getMessage());
			}
			// When activity is missing only an error is logged; no update callback will ever fire
			// for this call.
			if (activity != null)
			{
				reportEvent("realPrepare2Extend", "call midas prepare", "success", new Properties());
				APMidasPayAPI.singleton().init(activity, gameRequest, needPayUpdate, new IAPPayUpdateCallBack()
				{
					@Override
					public void onUpdate(int midasRetCode, String msg)
					{
						IMLogger.d("IAPPayUpdateCallBack midasRetCode:" + midasRetCode + " info:" + msg);
						reportEvent("realPrepare2Extend", "callback onupdate", "error", IMInnerStat.convertProperties(msg), true);

						if (null != listener2)
						{
							if (midasRetCode == 0)
							{
								listener2.onPayUpdateCallBack(IMErrorDef.SUCCESS, msg);
								reportEvent("realPrepare2Extend", "callback onupdate", "success", new Properties());
							}
							else
							{
								listener2.onPayUpdateCallBack(IMErrorDef.SYSTEM, msg);
								reportEvent("realPrepare2Extend", "callback onupdate", "error", new Properties());
							}
						}

						if (null != extendListener)
						{
							if (midasRetCode == 0)
							{
								extendListener.onPayUpdateCallBack(IMErrorDef.SUCCESS, msg);
								reportEvent("realPrepare2Extend", "callback onupdate", "success", new Properties());
							}
							else
							{
								extendListener.onPayUpdateCallBack(IMErrorDef.SYSTEM, msg);
								reportEvent("realPrepare2Extend", "callback onupdate", "error", new Properties());
							}
						}
					}
				});
			}
			else
			{
				IMLogger.e("realPrepare2Extend fail,activity is null");
			}
			reportEvent("realPrepare2Extend", "realPrepare2Extend end", "error", new Properties());
			IMLogger.d("java realPrepare2Extend end");
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setPayListener2(IMPayListener2 listener2)
	{
		this.listener2 = listener2;
	}

	/**
	 * Returns the named value as text, or "" when the input is empty, not valid JSON, lacks the
	 * key, or holds an empty value.
	 */
	private String parseFromjson(String josnStr, String objetName)
	{
		if (!TextUtils.isEmpty(josnStr))
		{
			try
			{
				JSONObject jsonData = new JSONObject(josnStr);
				if (jsonData != null)
				{
					// getString throws JSONException for a missing key, caught below; a non-string
					// value such as 5 is returned as its text, "5".
					String string = jsonData.getString(objetName);
					if (!TextUtils.isEmpty(string))
					{
						return string;
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Maps Midas pay result codes to SDK codes: success, cancel and parameter error have their own
	 * code, and every other value becomes PAY_RESULT_ERROR.
	 */
	private int convertMidasRetCodeToIMCode(int midasRetCode)
	{
		int imRetCode;
		if (midasRetCode == ErrorDef.MIDAS_PAYRESULT_SUCC)
		{
			imRetCode = ErrorDef.SUCCESS;
		}
		else if (midasRetCode == ErrorDef.MIDAS_PAYRESULT_CANCEL)
		{
			imRetCode = ErrorDef.CANCELED;
		}
		else if (midasRetCode == ErrorDef.MIDAS_PAYRESULT_PARAMERROR)
		{
			imRetCode = ErrorDef.INVALID_ARGUMENT;
		}
		else
		{
			imRetCode = ErrorDef.PAY_RESULT_ERROR;
		}
		return imRetCode;
	}

	private String getStatOpenId()
	{
		// getLoginResult is called twice; a null result makes the stats openId null rather than
		// throwing.
		return IMLogin.getLoginResult() != null ? IMLogin.getLoginResult().openId : null;
	}

	private String getChannel()
	{
		return "MidasGoogle";
	}

	private String getStatID()
	{
		// Evaluates to "pay_midasgoogle", the id under which every stats event of this class is
		// filed.
		return "pay_" + getChannel().toLowerCase();
	}

	private String getStatVersion()
	{
		// Version passed to IMInnerStat when the reporter is created in init.
		return "1.11.0";
	}

	/**
	 * Does nothing until init has created mInnerStat; otherwise sends the event with this class's
	 * stats id and the current openId.
	 */
	protected void reportEvent(String api, String event, String eventValue, Properties moreAttrs)
	{
		if (null != mInnerStat)
		{
			mInnerStat.reportEvent(getStatID(), false, api, event, eventValue, getStatOpenId(), moreAttrs);
		}
	}

	/**
	 * Same as the overload above but forwards the immediately flag, which the callers here always
	 * set to true when attaching request or response details.
	 */
	protected void reportEvent(String api, String event, String eventValue, Properties moreAttrs, boolean immediately)
	{
		if (null != mInnerStat)
		{
			mInnerStat.reportEvent(getStatID(), false, api, event, eventValue, getStatOpenId(), moreAttrs, immediately);
		}
	}
}
