/*
 * Fetches the current red packet with a "getValidRedPacket" JSON request and turns the reply into
 * a RedPacketBean for a DataCallback. HTTP, parse and business-result failures all deliver null. A
 * null callback or a set isReleased flag drops the reply with no call at all. fetchValidRedPacket
 * clears isReleased on each call, and the response handler checks it afterwards.
 */
package com.tencent.tme.live.packet;

import android.text.TextUtils;

import com.tencent.tme.live.core.DataCallback;
import com.tencent.tme.live.http.HttpProxy;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.RedPacketBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketEntryRepository {
    /**
     * When true as a response arrives, that response is dropped without calling back.
     */
    public boolean isReleased = false;

    public void fetchValidRedPacket(final DataCallback<RedPacketBean> callback) {
        this.isReleased = false;
        JSONObject body = new JSONObject();
        try {
            // Milliseconds divided by 1000 with truncation, giving seconds; for example 1234567 ms
            // becomes 1234.
            body.put("client_timestamp", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            // If the put fails, the request is still sent with an empty body.
            e.printStackTrace();
        }
        HttpProxy.requestJson("getValidRedPacket", body,
                (code, message, responseJson) -> onValidRedPacketResponse(callback, code, message, responseJson));
    }

    private void onValidRedPacketResponse(DataCallback<RedPacketBean> callback, int code, String message, JSONObject responseJson) {
        TmeLog.debug("EntryRepository", "getValidRedPacket:" + responseJson);
        // These first two branches only log and never call back, unlike the later failures, which
        // deliver null.
        if (callback == null) {
            TmeLog.error("EntryRepository", "getValidRedPacket callback is null", null);
        } else if (this.isReleased) {
            TmeLog.error("EntryRepository", "getValidRedPacket isReleased", null);
        } else if (code != 200) {
            TmeLog.error("EntryRepository", "getValidRedPacket failed, code:" + code, null);
            callback.onResult(null);
        } else if (responseJson == null) {
            TmeLog.error("EntryRepository", "getValidRedPacket responseJson is null", null);
            callback.onResult(null);
        } else {
            // optString gives "" for a missing key, so a missing or empty result counts as 0
            // (success). A non-numeric value such as "abc" also becomes 0, while "-1" fails.
            String result = responseJson.optString("result");
            int resultBiz = 0;
            if (!TextUtils.isEmpty(result)) {
                try {
                    resultBiz = Integer.parseInt(result);
                } catch (NumberFormatException e) {
                    resultBiz = 0;
                }
            }
            if (resultBiz != 0) {
                TmeLog.error("EntryRepository", "getValidRedPacket resultBiz is:" + resultBiz, null);
                callback.onResult(null);
                return;
            }
            TmeLog.debug("EntryRepository", "getValidRedPacket, resultBiz:" + resultBiz + ", msgBiz:" + responseJson.optString("msg", ""));
            RedPacketBean redPacketBean = new RedPacketBean();
            // Missing numeric fields become 0 through optInt.
            redPacketBean.id = responseJson.optInt("packet_id");
            redPacketBean.entryPic = responseJson.optString("entry_pic");
            redPacketBean.title = responseJson.optString("title");
            redPacketBean.readyPopupBackground = responseJson.optString("ready_popup_background");
            redPacketBean.takenPopupBackground = responseJson.optString("taken_popup_background");
            redPacketBean.deadlineButton = responseJson.optString("deadline_button");
            redPacketBean.startButton = responseJson.optString("start_button");
            // Server seconds become milliseconds; for example 30 becomes 30000.
            redPacketBean.timerMillis = responseJson.optInt("timer") * 1000L;
            JSONArray subPacketArray = responseJson.optJSONArray("sub_packet_group");
            // packets stays null, not empty, when the array is missing or empty, or when no entry
            // parses. Callers must handle a null list.
            if (subPacketArray != null && subPacketArray.length() > 0) {
                for (int i = 0; i < subPacketArray.length(); i++) {
                    JSONObject subPacketJson = subPacketArray.optJSONObject(i);
                    if (subPacketJson != null) {
                        // Entries that are not objects, or for which fromJson returns null, are
                        // skipped without failing the whole packet.
                        RedPacketBean.SubPacket subPacket = RedPacketBean.SubPacket.fromJson(subPacketJson);
                        if (subPacket != null) {
                            if (redPacketBean.packets == null) {
                                redPacketBean.packets = new ArrayList<>();
                            }
                            redPacketBean.packets.add(subPacket);
                        }
                    }
                }
            }
            callback.onResult(redPacketBean);
        }
    }
}
