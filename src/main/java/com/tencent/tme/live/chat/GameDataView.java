/*
 * Hosts a web view for in-match game data and holds static logic to fetch the room's battle
 * status. loadBattleStatus sends one getMatchBattleStatus request with room_id, guarded by the
 * static requesting flag. onBattleStatus clears that flag and parses schedule_id and the key/value
 * params into a BattleInfo. It posts "gameDataTabChanged" only when show_data_tab is true and at
 * least one param was parsed. currentData is static, so setData on any instance changes what
 * getScheduleId returns on all of them.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.connect.ConnectErrorLog;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.framework.view.webview.TMEWebView;
import com.tencent.tme.live.http.HttpProxy;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.BattleInfo;
import com.tencent.tme.live.util.LogBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDataView extends FrameLayout {
    private static final String TAG = "GameDataView";

    /**
     * Static, so it is shared by every GameDataView.
     */
    public static BattleInfo currentData;

    public TMEWebView webView;

    public GameDataView(Context context) {
        super(context);
        initView();
    }

    public GameDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.tmes_game_data, this);
        webView = findViewById(R.id.webView);
    }

    /**
     * Exceptions from finishing the web view are logged with the class tag rather than thrown.
     */
    public void releaseWebView() {
        try {
            if (webView != null) {
                webView.finish();
            }
        } catch (Exception e) {
            ConnectErrorLog.logException(e, LogBuilder.begin("onStop error : "), TAG, null);
        }
    }


    public void setData(BattleInfo battleInfo) {
        currentData = battleInfo;
    }

    /**
     * Stays true from the request until onBattleStatus runs; while it is set, further
     * loadBattleStatus calls return immediately.
     */
    public static boolean requesting;

    public static void loadBattleStatus(String roomId) {
        if (requesting) {
            return;
        }
        requesting = true;
        JSONObject param = new JSONObject();
        try {
            param.put("room_id", roomId);
            HttpProxy.requestJson("getMatchBattleStatus", param, GameDataView::onBattleStatus);
        } catch (JSONException e) {
            TmeLog.error(TAG, e.getLocalizedMessage(), null);
        }
    }

    public static void onBattleStatus(int code, String message, JSONObject json) {
        // Cleared before any checks, so a failed response still allows the next load.
        requesting = false;

        if (code != 200) {
            TmeLog.error(TAG, "getStreamInfo failed, code:" + code + ", msg:" + message, null);
            return;
        }

        if (json == null) {
            TmeLog.error(TAG, "getStreamInfo failed, code:" + code + ", msg:" + message, null);
            return;
        }

        // optBoolean yields false when the field is missing, in which case nothing is posted.
        boolean showDataTab = json.optBoolean("show_data_tab");
        if (showDataTab) {
            String scheduleId = json.optString("schedule_id");
            BattleInfo battleInfo = new BattleInfo();
            battleInfo.scheduleId = scheduleId;
            JSONArray array = json.optJSONArray("params");
            ArrayList<BattleInfo.BattleParam> battleParams = null;
            if (array != null && array.length() > 0) {
                battleParams = new ArrayList<>();
                for (int i = 0, len = array.length(); i < len; i++) {
                    // An element that is not an object is skipped with a stack trace. A missing
                    // key or value becomes an empty string through optString.
                    try {
                        JSONObject object = array.getJSONObject(i);
                        String key = object.optString("key");
                        String value = object.optString("value");
                        BattleInfo.BattleParam param = new BattleInfo.BattleParam();
                        param.key = key;
                        param.value = value;
                        battleParams.add(param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            battleInfo.params = battleParams;
            // A missing or empty params array posts no event, and the built BattleInfo is dropped.
            if (battleParams != null && battleParams.size() > 0) {
                EventBus.getInstance().post("gameDataTabChanged", battleInfo);
            }
        }
    }

    /**
     * Returns an empty string until setData has stored a BattleInfo.
     */
    public String getScheduleId() {
        return currentData == null ? "" : currentData.scheduleId;
    }

}
