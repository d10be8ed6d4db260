/*
 * Wraps the two treasure box requests sent through HttpProxy.requestJson and turns their JSON
 * replies into callback values. fetchBoxList sends an empty body with getTreasureBox and passes
 * the reply to handleBoxList. handleBoxList builds a TreasureBoxBean with one TreasureBox per
 * box_list entry, plus the interval thresholds. receiveBox sends recvTreasureBox with the box id
 * and the user's role, and reports a result code plus the box id returned by the server.
 */
package com.tencent.tme.live.reward;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.http.HttpProxy;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.TreasureBoxBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreasureBoxApi {

    /**
     * 获取宝箱列表
     */
    private static final String CMD_GET_TREASURE_BOX = "getTreasureBox";
    /**
     * 领取宝箱
     */
    private static final String CMD_RECV_TREASURE_BOX = "recvTreasureBox";
    private static final String JSON_RESULT = "result";
    private static final String JSON_DATA = "data";
    private static final String JSON_BOX_INFO = "box_list";
    private static final String JSON_DISPLAY_BG = "display_bg";
    private static final String JSON_GIFT_NAME = "gift_name";
    private static final String JSON_GIFT_URL = "gift_url";
    private static final String JSON_GIFT_TIP = "gift_tip";
    private static final String JSON_RECV_STATE = "recv_state";
    private static final String JSON_ACTIVE_INTERVAL = "active_interval";
    private static final String JSON_BOX_ID = "boxid";
    private static AtomicInteger mSeq = new AtomicInteger(0);

    /**
     * A single-result callback; handleBoxList passes it null when the server result is not 0 or
     * data is missing.
     */
    public interface DataCallback<T> {
        void onResult(T data);
    }

    /**
     * item carries the box id from the reply, or null when the reply has none.
     */
    public interface ReceiveCallback<T> {
        void onReceive(T result, Object item);
    }

    public static void handleBoxList(DataCallback callback, int errCode, String errInfo, JSONObject json) {
        // A non-200 code or a missing body ends here without calling the callback, so the caller
        // gets no answer in that case.
        if (errCode != 200 || null == json) {
            return;
        }
        JSONObject data = json.optJSONObject(JSON_DATA);
        int result = json.optInt(JSON_RESULT);
        TreasureBoxBean bean = null;
        // A nonzero result or missing data still calls back, with bean left null.
        if (null != data && 0 == result) {
            bean = new TreasureBoxBean();
            // display_bg becomes bean.title, which RewardDialog passes to the image loader as the
            // background source.
            String dispBg = data.optString(JSON_DISPLAY_BG);
            bean.title = dispBg;
            JSONArray array = data.optJSONArray(JSON_BOX_INFO);
            List<TreasureBoxBean.TreasureBox> parsedList = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject box = array.optJSONObject(i);
                    TreasureBoxBean.TreasureBox treasureBox = new TreasureBoxBean.TreasureBox();
                    treasureBox.giftName = box.optString(JSON_GIFT_NAME);
                    treasureBox.giftUrl = box.optString(JSON_GIFT_URL);
                    treasureBox.giftTip = box.optString(JSON_GIFT_TIP);
                    // recv_state defaults to 0 when absent; BoxAdapter and handleReceiveEvent
                    // treat 0 as neither received nor receivable.
                    treasureBox.recvState = box.optInt(JSON_RECV_STATE, 0);
                    treasureBox.activeInterval = box.optInt(JSON_ACTIVE_INTERVAL);
                    treasureBox.id = box.optString(JSON_BOX_ID);
                    // Thresholds come from list position. For example, intervals 60, 300 and 600
                    // give start 60, first 300, second 600 and end 600. A single box sets both
                    // start and end, and an empty list sets none of them here.
                    if (i == 0) {
                        bean.startThreshold = treasureBox.activeInterval;
                    }
                    if (i == 1) {
                        bean.firstThreshold = treasureBox.activeInterval;
                    }
                    if (i == 2) {
                        bean.secondThreshold = treasureBox.activeInterval;
                    }
                    if (i == array.length() - 1) {
                        bean.endThreshold = treasureBox.activeInterval;
                    }
                    parsedList.add(treasureBox);
                }
            }
            // The parsed boxes replace whatever the new bean's list held.
            bean.boxes.clear();
            if (!parsedList.isEmpty()) {
                bean.boxes.addAll(parsedList);
            }
        }
        if (null != callback) {
            callback.onResult(bean);
        }
    }

    public static void fetchBoxList(DataCallback<TreasureBoxBean> callback) {
        JSONObject jsonObject = new JSONObject();
        HttpProxy.requestJson(CMD_GET_TREASURE_BOX, jsonObject, (errCode, errInfo, json) -> {
            handleBoxList(callback, errCode, errInfo, json);
        });
    }

    /**
     * 领取宝箱
     *
     * @param id            宝箱ID
     * @param receiveCallback 数据回调，content为Integer类型
     */
    public static void receiveBox(final String id, ReceiveCallback<Integer> receiveCallback) {
        JSONObject req = new JSONObject();
        try {
            // The request carries the box id and the role id from AppConfig's user info.
            req.put("boxid", id);
            req.put("role", AppConfig.getUserInfo().roleId);
            HttpProxy.requestJson(CMD_RECV_TREASURE_BOX, req, (int errCode, String msg, JSONObject data) -> {
                // The result is -1 for a non-200 code or a missing body, otherwise the reply's
                // result field. The callback gets it together with the returned boxid, which stays
                // null when data or boxid is absent.
                int result = errCode == 200 && data != null ? data.optInt(JSON_RESULT) : -1;
                JSONObject dataJson = data != null ? data.optJSONObject(JSON_DATA) : null;
                String rawBoxId = dataJson != null ? dataJson.optString(JSON_BOX_ID, null) : null;
                TmeLog.info("recvTreasureBoxTAG", "result:" + result + ",boxid:" + rawBoxId + ",msg:" + msg + ",code:" + errCode);
                if (receiveCallback != null) {
                    receiveCallback.onReceive(result, rawBoxId);
                }
            });
        } catch (JSONException e) {
            // If building the body throws JSONException, nothing is sent and the callback does not
            // run.
            e.printStackTrace();
        }
    }
}
