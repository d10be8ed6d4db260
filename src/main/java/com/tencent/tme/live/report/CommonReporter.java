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
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;
import com.tencent.tme.live.util.LogBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues records the same way as TmeReporter, but every record is sent under the key
 * "CommonReport", and the event key leads the value instead.
 */
public class CommonReporter {
    public static volatile CommonReporter instance;

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static CommonReporter getInstance() {
        if (instance == null) {
            synchronized (CommonReporter.class) {
                if (instance == null) {
                    instance = new CommonReporter();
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
                    // Five pending records trigger a flush.
                    if (pendingRecords.length() >= 5) {
                        flush();
                    }
                    break;
                // upload pending records and check again later
                case 1:
                    flush();
                    // Once a 1 message has arrived, this case reschedules itself every 2000 ms.
                    handler.sendEmptyMessageDelayed(1, 2 * 1000);
                    break;
                // upload the record at once
                case 3:
                    JSONObject msgObj = (JSONObject)msg.obj;
                    JSONArray reqData = new JSONArray();
                    reqData.put(msgObj);
                    TmeLog.debug("Reporter", "reportInner:" + reqData);
                    upload(reqData);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Value layout is eventId|openId|clientType|area|aov|partition|regionId|time, then each
     * param, a null one left empty. Area and aov, and regionId and time, sit in the opposite order to
     * TmeReporter. The base part always ends in "|", so cutting the last character is safe with no
     * params.
     */
    public final String buildRecord(String eventId, String... params) {
        GameBean game = AppConfig.getGameBean();
        StringBuilder content = new StringBuilder();
        content
                .append(eventId).append("|")
                .append(game.openId).append("|")
                .append(Constants.Biz.CLIENT_TYPE).append("|")
                .append(game.area).append("|")
                .append("aov").append("|")
                .append(game.partition).append("|")
                .append(game.regionId).append("|")
                .append(TimeUtil.formatTime(0L)).append("|");
        StringBuilder stringBuilder = new StringBuilder(content);
        if (params != null) {
            for (String param : params) {
                if (param != null) {
                    stringBuilder.append(param).append("|");
                } else {
                    stringBuilder.append("|");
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

    /**
     * Sends a "CommonReport" record whose value joins the event key, the game fields
     * and the given info fields with '|'.
     * @param key event key, nothing is sent when it is empty
     */
    public void report(String key,
                       ReportKeyInfo keyInfo,
                       ReportEventInfo eventInfo,
                       EntryClickStats clickStats,
                       ReportExtraInfo extraInfo) {
        // Seventeen fields in fixed order: two key, five event, four stats, a constant "0", then
        // five extra. Numeric fields are never null, and a null string field leaves its slot
        // empty so every later field keeps its position.
        // All four info objects are read before the key check, so they must be non-null even when
        // key is empty.
        String[] params = {keyInfo.sessionId, keyInfo.userId,
                eventInfo.entryId, eventInfo.pageName, eventInfo.roomId, eventInfo.anchorId, eventInfo.userId,
                String.valueOf(clickStats.screenType),
                String.valueOf(clickStats.roomType),
                String.valueOf(clickStats.entryCount),
                String.valueOf(clickStats.userType),
                String.valueOf(0),
                extraInfo.title,
                extraInfo.subtitle,
                extraInfo.extra,
                extraInfo.reservedD,
                extraInfo.reservedE
                };
        // A null or empty key sends nothing.
        if (!TextUtils.isEmpty(key)) {
            JSONObject obj = new JSONObject();
            try {
                String value = buildRecord(key, params);
                obj.put("key", "CommonReport");
                obj.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On a JSON error the object is still sent, possibly without key or value.
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = obj;
            // report posts only code 3, so each record is uploaded at once rather than batched.
            handler.sendMessage(msg);
        }
    }

    public final Handler handler;
    public JSONArray pendingRecords = new JSONArray();
    public CommonReporter() {
        // The thread reference is not kept after start.
        HandlerThread thread = new HandlerThread("TMEReporter");
        thread.start();
        handler = new ReportHandler(thread.getLooper());
    }

    /**
     * Uploads a re-parsed copy, then starts a new empty array. If the copy cannot be parsed, the
     * pending records stay for the next flush.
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
