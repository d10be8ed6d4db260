/*
 * Obtains and renews the tme_stoken. start() sets up a main-looper Handler, turns on the shared
 * refresh state in BaseRequest, registers a status listener that calls refreshAuth, and sends the
 * first getTVToken request. A good reply stores the new tokens, sets the interval from expire_in
 * and schedules refreshTask; each reply is reported to the AuthListener as 1 or 2. release()
 * cancels pending refreshes and shuts down the HTTP and report pools, clearing their singletons so
 * the next getInstance builds new ones.
 */
package com.tencent.tme.live.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.prefs.CacheKeys;
import com.tencent.tme.live.prefs.TicketStore;

/**
 * 管理登录成功后tme_stoken的相关逻辑
 */
public class HttpAuthManager {

    public interface AuthListener {
        void onResult(int result); // 1 : success, 2 : fail
    }

    // 单例
    public static HttpAuthManager instance;
    // 刷新
    public static long lastRefresh;
    public AuthListener listener;
    public Handler handler;
    public boolean started = false;

    /**
     * refresh() passes this as the listener; only a result of 1 posts the httpAuth event, and a
     * failure is only logged.
     */
    public static void onHttpAuth(int result) {
        // 鉴权成功后抛出事件通知
        TmeLog.info("HttpManager", "httpAuth is called:" + result);
        if (result == 1) {
            EventBus.getInstance().post("httpAuth", null);
        }
    }

    /**
     * Builds the body from AppConfig and the stored rtoken; requestJson adds tme_stoken, and the
     * reply arrives later in handleAuthResponse. If building the body throws, the exception is
     * only printed and the listener is not called.
     */
    public final void requestAuthKey() {
        try {
            TmeLog.debug("HttpManager", "[TME_NET_LINK]getHttpAuthKey.....");
            JSONObject body = new JSONObject();
            body.put("game_token", AppConfig.gameToken);
            body.put("login_kit", AppConfig.loginKit);
            body.put("msdk_url_param", AppConfig.msdkUrlParam);
            body.put("tme_rtoken", TicketStore.getTicket(CacheKeys.buildKey("tme_rtoken")));
            HttpProxy.requestJson("getTVToken", body, this::handleAuthResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止网络请求和重置参数
     */
    public void release() {
        // Clearing started lets a later start() run again, and removing all callbacks drops any
        // pending refreshTask.
        started = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        HttpThreadPool httpThreadPoolMgr = HttpThreadPool.getInstance();
        try {
            // shutdownNow interrupts running tasks and drops queued ones; clearing instance below
            // makes the next getInstance build a fresh pool.
            ExecutorService executor = httpThreadPoolMgr.executor;
            if (executor != null) {
                executor.shutdownNow();
            }
            httpThreadPoolMgr.executor = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        TmeLog.debug("HttpThreadPoolMgr", "HttpThreadPoolMgr unInit");
        HttpThreadPool.instance = null;

        ReportThreadPool reportThreadPoolMgr = ReportThreadPool.getInstance();
        try {
            ExecutorService executor = reportThreadPoolMgr.executor;
            if (executor != null) {
                executor.shutdownNow();
            }
            reportThreadPoolMgr.executor = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportThreadPool.instance = null;
        Log.d("ReportThreadPoolMgr", "ReportThreadPoolMgr unInit");
    }

    /**
     * 解析auth后返回的response
     */
    public final void handleAuthJson(JSONObject auth) {
        // Missing fields fall back to defaults, so an empty stoken or an expire_in of 0 or less
        // ends as result 2. The rtoken is stored before this check, so it is written even when the
        // result is 2.
        String stoken = auth.optString("tme_stoken", "");
        int expiresIn = auth.optInt("expire_in", -1);
        String rtoken = auth.optString("tme_rtoken", "");
        TicketStore.putTicket(CacheKeys.buildKey("tme_rtoken"), rtoken);
        int result;
        if (TextUtils.isEmpty(stoken) || expiresIn <= 0) {
            result = 2;
        } else {
            // expire_in is in seconds: 7200 gives 7200000 ms. Resetting lastRefreshTime makes
            // HttpPostTask measure the interval from now.
            BaseRequest.refreshInterval = expiresIn * 1000;
            BaseRequest.lastRefreshTime = System.currentTimeMillis();
            AppConfig.stoken = stoken;
            result = 1;
            // Schedules the next refresh at the full expiry time; doRefresh does nothing once
            // release() has cleared the handler.
            doRefresh(BaseRequest.refreshInterval);
        }
        notifyListener(result);
    }

    /**
     * 处理auth后的返回结果
     */
    private void handleAuthResponse(int status, String msg, JSONObject response) {
        // Only HTTP 200 with result 0 and a data object reaches handleAuthJson. Every other path
        // reports 2, including an exception thrown while handling the reply.
        if (status == 200) {
            try {
                TmeLog.info("HttpManager", "[TME_NET_LINK]getHttpAuthKey onSuccess : " + response);
                if (response.optInt("result", -1) == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        handleAuthJson(data);
                        return;
                    }
                }
                notifyListener(2);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                notifyListener(2);
            }
        } else {
            TmeLog.error("HttpManager", "getHttpAuthKey onFail code = " + status, null);
            notifyListener(2);
        }
    }

    /**
     * 通过回调监听处理auth的结果
     */
    public final void notifyListener(int result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * 设置刷新的间隔时间,单位为ms
     */
    private void doRefresh(long timeout) {
        // Removing all callbacks first keeps at most one refreshTask pending, so each successful
        // reply reschedules it instead of adding another.
        try {
            TmeLog.info("HttpManager", "doRefresh : " + timeout);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(refreshTask, timeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * http鉴权
     */
    public final void start(AuthListener listener) {
        // A second start while running is ignored and keeps the first listener; release() clears
        // the flag.
        if (started) {
            return;
        }
        started = true;
        try {
            this.listener = listener;
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            BaseRequest.refreshEnabled = true;
            // Placeholder interval until a reply supplies expire_in. Requests sent after 60000 ms
            // without one make HttpPostTask call the status listener, which retries the auth.
            BaseRequest.refreshInterval = 60 * 1000;
            BaseRequest.lastRefreshTime = System.currentTimeMillis();
            // The code is only logged: both the 400/401 path and HttpPostTask's code 1 end in
            // refreshAuth.
            BaseRequest.statusListener = code -> {
                TmeLog.info("HttpManager", "doRefresh code : " + code);
                refreshAuth();
            };
            requestAuthKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 调用start()开启auth功能,handler到达刷新时间点时执行task刷新token
    public void refresh() {
        start(HttpAuthManager::onHttpAuth);
    }

    public final void refreshAuth() {
        try {
            TmeLog.info("HttpManager", "refreshHttpAuth");
            //限制下，3秒钟内只能执行一次
            if (System.currentTimeMillis() - lastRefresh > 3000) {
                lastRefresh = System.currentTimeMillis();
                requestAuthKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =================================================
    // === setting refreshTask ===
    // =================================================
    public final Runnable refreshTask = () -> {
        try {
            refreshAuth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };


}
