/*
 * Sends game telemetry through a lazily built singleton that owns its own HandlerThread. report
 * checks the key, appends _aov to it, builds a pipe-joined value on the caller's thread and posts
 * it as message 3, which the handler thread uploads alone. Message 2 instead queues records in
 * pendingRecords until five are waiting, and message 1 flushes the queue and re-posts itself every
 * two seconds. Both of these reach pendingRecords only from the handler thread when they arrive as
 * messages.
 */
package com.tencent.tme.live.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.tme.live.emoji.TimeUtil;
import com.tencent.tme.live.aov.common.Constants;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.http.HttpProxy;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.util.LogBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TmeReporter {
    public static volatile TmeReporter instance;

    /**
     * Double-checked locking on the volatile field: the outer check skips the lock once the
     * instance is built, and the inner one keeps two racing callers from each starting a thread.
     */
    public static TmeReporter getInstance() {
        if (instance == null) {
            synchronized (TmeReporter.class) {
                if (instance == null) {
                    instance = new TmeReporter();
                }
            }
        }
        return instance;
    }

    public class ReportHandler extends Handler {
        public ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // cache the record, upload once five are pending
                case 2:
                    JSONObject cache = (JSONObject)msg.obj;
                    pendingRecords.put(cache);
                    if (pendingRecords.length() >= 5) {
                        flush();
                    }
                    break;
                // upload pending records and check again later
                case 1:
                    flush();
                    // Once a message 1 arrives it keeps re-posting itself, so the periodic flush
                    // repeats every 2000 ms for as long as the looper runs.
                    handler.sendEmptyMessageDelayed(1, 2 * 1000);
                    break;
                // upload the record at once
                case 3:
                    JSONObject msgObj = (JSONObject)msg.obj;
                    JSONArray reqData = new JSONArray();
                    reqData.put(msgObj);
                    upload(reqData);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public final String buildRecord(String... params) {
        GameBean game = AppConfig.getGameBean();
        StringBuilder content = new StringBuilder();
        // Order is openId, clientType, aov, area, partition, time, regionId, each followed by "|";
        // a null game field is written as the text null.
        content.append(game.openId).append("|")
                .append(Constants.Biz.CLIENT_TYPE).append("|")
                .append("aov").append("|")
                .append(game.area).append("|")
                .append(game.partition).append("|")
                .append(TimeUtil.formatTime(0L)).append("|")
                .append(game.regionId).append("|");
        StringBuilder stringBuilder = new StringBuilder(content);
        if (params != null) {
            for (String param : params) {
                // Null params are skipped, not left empty, so later values shift left: ("a", null,
                // "b") yields ...|regionId|a|b.
                if (param != null) {
                    stringBuilder.append(param).append("|");
                }
            }
        }
        // drop the trailing separator
        String result = stringBuilder.substring(0, stringBuilder.length() - 1);
        return result;
    }

    public static void upload(JSONArray reqData) {
        TmeLog.debug(LogBuilder.begin("reportData start:").append(reqData.toString()).toString());
        HttpProxy.ResponseListener responseListener = (status, msg, result) -> TmeLog.debug("reportData:" + result);

        HttpProxy.RequestData requestData = new HttpProxy.RequestData();
        requestData.action = "dataReport";
        requestData.payload = reqData;
        HttpProxy.request("dataReport", requestData, responseListener);
    }

    public void report(String key, String... params) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A key such as Login becomes Login_aov.
        String newKey = String.format("%s_%s", key, "aov");
        JSONObject obj = new JSONObject();
        try {
            String value = buildRecord(params);
            obj.put("key", newKey);
            obj.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public final Handler handler;
    public final HandlerThread thread;
    public JSONArray pendingRecords = new JSONArray();
    public TmeReporter() {
        thread = new HandlerThread("TMEReport");
        thread.start();
        handler = new ReportHandler(thread.getLooper());
    }

    /**
     * Uploads a copy made by serializing and reparsing the queue, then swaps in a new empty array;
     * if parsing throws, nothing is uploaded and the records stay queued.
     */
    public final void flush() {
        if (pendingRecords.length() < 1) {
            return;
        }

        JSONArray records = null;
        String cachedRecord = pendingRecords.toString();
        try {
            records = new JSONArray(cachedRecord);
            upload(records);
            pendingRecords = new JSONArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
