/*
 * Sends a grab request for one sub-packet to the "grabRedPacket" endpoint through HttpProxy and
 * turns the JSON reply into a GrabResult for the caller's callback. The callback receives null
 * when the HTTP code is not 200 or the body is missing. It receives a GrabResult with a null list
 * when "result" parses to a nonzero business code. Otherwise it receives a GrabResult with one
 * SubPacket per object in "sub_packet_group". The callback runs from HttpProxy's response lambda,
 * not from this method.
 */
package com.tencent.tmes.live.redpacket;

import android.text.TextUtils;

import com.tencent.tme.live.core.DataCallback;
import com.tencent.tme.live.http.HttpProxy;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.RedPacketBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabRepository {

    /**
     * bizCode 0 means success, and subPackets is then a list that may be empty. Any other bizCode
     * comes with a null list. This is an inner non-static class, so each instance belongs to a
     * GrabRepository.
     */
    public class GrabResult {
        public List<RedPacketBean.SubPacket> subPackets;
        public int bizCode;

        public GrabResult(List<RedPacketBean.SubPacket> subPackets, int bizCode) {
            this.subPackets = subPackets;
            this.bizCode = bizCode;
        }
    }

    public void grabPacket(int packetId, int subPacketId, final DataCallback<GrabResult> callback) {
        JSONObject extObj = new JSONObject();
        try {
            // If either put fails, the error is only printed and the request is still sent with
            // the fields added so far.
            extObj.put("packet_id", packetId);
            extObj.put("sub_packet_id", subPacketId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpProxy.requestJson("grabRedPacket", extObj, (code, msg, responseJson) -> {
            TmeLog.debug("GrabRepository", "grabRedPacket:" + responseJson + "， packetId：" + packetId + "， subPacketId：" + subPacketId);
            // Without a callback the reply is logged and dropped, so nothing after this point
            // runs.
            if (callback == null) {
                TmeLog.error("GrabRepository", "grabPacket callback is null", null);
                return;
            }
            if (code != 200) {
                TmeLog.error("GrabRepository", "grabPacket failed, code:" + code, null);
                callback.onResult(null);
                return;
            }

            if (responseJson == null) {
                TmeLog.error("GrabRepository", "grabPacket responseJson is null", null);
                callback.onResult(null);
                return;
            }
            // A missing, empty or non-numeric "result" counts as 0, which means success. For
            // example, "1001" gives bizCode 1001 and "abc" gives 0.
            String resultStr = responseJson.optString("result");
            int resultBiz = 0;
            if (!TextUtils.isEmpty(resultStr)) {
                try {
                    resultBiz = Integer.parseInt(resultStr);
                } catch (NumberFormatException e) {
                    resultBiz = 0;
                }
            }
            if (resultBiz != 0) {
                TmeLog.error("GrabRepository", "grabPacket resultBiz is:" + resultBiz, null);
                callback.onResult(new GrabResult(null, resultBiz));
                return;
            } else {
                // "msg" is read only to log it on the success path.
                String msgBiz = responseJson.optString("msg", "");
                TmeLog.debug("GrabRepository", "grabPacket, resultBiz:" + resultBiz + ", msgBiz:" + msgBiz);

            }

            JSONArray subPacketJsonArray = responseJson.optJSONArray("sub_packet_group");
            List<RedPacketBean.SubPacket> subPackets = new ArrayList<RedPacketBean.SubPacket>();
            // A missing or empty array gives an empty list, not null. Null entries are skipped, so
            // the list can be shorter than the array.
            if (subPacketJsonArray != null && subPacketJsonArray.length() > 0) {
                for (int index = 0, length = subPacketJsonArray.length(); index < length; index++) {

                    JSONObject jsonObject = subPacketJsonArray.optJSONObject(index);
                    if (jsonObject != null) {
                        RedPacketBean.SubPacket subPacket = RedPacketBean.SubPacket.fromJson(jsonObject);
                        subPackets.add(subPacket);
                    }
                }
            }
            callback.onResult(new GrabResult(subPackets, resultBiz));
        });
    }
}
