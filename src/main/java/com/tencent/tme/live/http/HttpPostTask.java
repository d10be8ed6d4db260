/*
 * Sends one signed POST on a pool thread. It first checks the shared refresh interval and, once it
 * has passed, resets the clock and calls the status listener with code 1 so the token is renewed.
 * It then turns the payload into body bytes and builds a URL with device and config query
 * parameters. It signs path, query, body and signKey with SHA-256 and increments seq. The request
 * goes to the HttpClient with an HttpResponseHandler that delivers the outcome to the callback.
 */
package com.tencent.tme.live.http;

import android.content.Context;
import android.net.Uri;

import com.tencent.tme.live.codec.HexEncoder;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.connect.ConnectErrorLog;
import com.tencent.tme.live.device.DeviceInfo;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.net.HttpClient;
import com.tencent.tme.live.util.LogBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 线程池提交的请求任务
 */
public class HttpPostTask implements Runnable {

    /**
     * run() casts proxy to HttpProxy and payload to HttpProxy.RequestData, so both must be of
     * those types.
     */
    public final BaseRequest proxy;
    public final Context context;
    public final BaseRequest.ResponseCallback callback;
    public final Object payload;

    /**
     * 构造函数
     *
     * @param proxy    代理
     * @param context  上下文
     * @param callback 回调
     * @param payload  payload
     */
    public HttpPostTask(BaseRequest proxy, Context context, BaseRequest.ResponseCallback callback, Object payload) {
        this.proxy = proxy;
        this.context = context;
        this.callback = callback;
        this.payload = payload;
    }

    /**
     * 执行子线程请求任务
     */
    @Override
    public void run() {
        // 超过刷新间隔时主动触发token刷新
        try {
            // Resetting lastRefreshTime before calling the listener makes later tasks wait a full
            // interval again; with a 60000 ms interval, the next trigger comes at least 60 s after
            // this one.
            if (BaseRequest.refreshEnabled && BaseRequest.refreshInterval > 0
                    && System.currentTimeMillis() - BaseRequest.lastRefreshTime > BaseRequest.refreshInterval) {
                BaseRequest.lastRefreshTime = System.currentTimeMillis();
                try {
                    BaseRequest.StatusListener listener = BaseRequest.statusListener;
                    if (listener != null) {
                        listener.onStatus(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpProxy.RequestData requestData = (HttpProxy.RequestData) payload;
        Object body = requestData.payload;
        // The body is the payload's toString() in the platform default charset, which for a
        // JSONObject is its compact JSON text; a null payload leaves token null.
        proxy.token = body == null ? null : body.toString().getBytes();
        HttpProxy httpProxy = (HttpProxy) proxy;
        StringBuilder urlBuilder = new StringBuilder().append(String.format("https://%s/%s/%s",
                AppConfig.host, AppConfig.apiPath, requestData.action));
        // Same path as in the URL without the host. It opens the signature source, so the URL
        // layout and this string must change together.
        String path = String.format("/%s/%s", AppConfig.apiPath, requestData.action);
        // Model and timezone display name are URL-encoded because they can contain spaces; the
        // other values go into the query as they are.
        String model = Uri.encode(DeviceInfo.model);
        String timezone = Uri.encode(TimeZone.getDefault().getDisplayName(false, 0));
        String timezoneId = TimeZone.getDefault().getID();
        String query = String.format("?client_type=%s&client_ver=%s&openid=%s&channel=%s&partition=%s&area=%s&model=%s&os_ver=%s&seq=%s&lang=%s&timezone=%s&timezoneId=%s&regionid=%s&gameid=%s&platid=%s",
                AppConfig.clientType, AppConfig.pluginVersion, AppConfig.openId, AppConfig.channel,
                AppConfig.partition, AppConfig.area, model, DeviceInfo.osVersion, AppConfig.seq,
                AppConfig.lang, timezone, timezoneId, AppConfig.regionId, AppConfig.gameId,
                AppConfig.platId);
        // The sign parameter stays last and is not part of the signed text, because query rather
        // than queryWithSign goes into signBase.
        String queryWithSign = query.concat("&sign=");
        byte[] requestBody = httpProxy.token;
        String signature = "";
        // 签名原文: 路径 + 参数 + 请求体 + 签名密钥
        String signBase = StringBuilders.concat(path, query, requestBody != null ? new String(requestBody) : "")
                .toString();
        String signSource = signBase + AppConfig.signKey;
        // The logged text is only the path, which leaves out the body and signKey.
        TmeLog.info("BaseUrlWithParamProxy",
                StringBuilders.concat("getToken ori: ", path, ",thread:").append(Thread.currentThread().getName())
                        .toString());
        // If SHA-256 or UTF-8 is unavailable, signature stays empty and the request still goes out
        // with an empty sign value.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(signSource.getBytes("UTF-8"));
            signature = HexEncoder.encode(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TmeLog.info("BaseUrlWithParamProxy", "getToken result: " + signature);
        String signedQuery = queryWithSign.concat(signature);
        // seq was already written into the query, so the next request carries the following
        // number.
        AppConfig.seq++;
        String url = urlBuilder.append(signedQuery).toString();
        HttpTransport transport = proxy.client;
        byte[] token = proxy.token;
        HttpResponseHandler handler = new HttpResponseHandler(proxy, payload, callback);
        // proxy.token and httpProxy.token are the same field on the same object, so the entity
        // carries exactly the bytes that were signed.
        ByteArrayEntity entity = new ByteArrayEntity(token);
        entity.setContentType("application/octet-stream;charset=utf-8");
        if (AppConfig.debug) {
            TmeLog.error("HttpBaseClient",
                    StringBuilders.concat("url =", url, " PluginVersion =").append(AppConfig.pluginVersion).toString(),
                    null);
        }
        // If the transport failed to build, proxy.client is null and the resulting
        // NullPointerException lands in the catch below.
        try {
            HttpClient httpClient = transport.client;
            DefaultHttpClient defaultClient = httpClient.httpClient;
            HttpContext httpContext = httpClient.httpContext;
            HttpEntityEnclosingRequestBase request = new HttpPost(URI.create(url).normalize());
            request.setEntity(entity);
            httpClient.sendRequest(defaultClient, httpContext, request, "application/octet-stream;charset=utf-8",
                    handler, context);
        } catch (Exception e) {
            // Logged only in debug mode; the callback gets the failure as status 0, like a request
            // that got no answer.
            if (AppConfig.debug) {
                ConnectErrorLog.logException(e, LogBuilder.begin("HttpBaseClient post Exception : "),
                        "HttpBaseClient", null);
            }
            handler.onFailure(0, null, null, e);
        }
    }
}
