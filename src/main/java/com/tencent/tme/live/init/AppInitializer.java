package com.tencent.tme.live.init;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.http.HttpProxy;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.GlobalConfig;
import com.tencent.tme.live.model.HotWord;
import com.tencent.tme.live.model.RoomInfoBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads what the live screen shows from the live backend: its configuration (getLiveConfig), the
 * room tabs (getRoomList) and a room's streams (getStreamInfo). Replies arrive on the main thread.
 */
public class AppInitializer {
    private static final String TAG = "AppInitializer";

    public interface RoomListCallback {
        void onResult(List roomList);
    }

    public interface StreamListCallback {
        void onResult(List streams, Object selected);
    }

    /** Fetches the live configuration into AppConfig.getConfig() and posts enterLiveConfigRefresh. */
    public static void initialize() {
        HttpProxy.requestJson("getLiveConfig", new JSONObject(), (status, msg, response) -> {
            JSONObject data = status == 200 && response != null && response.optInt("result", -1) == 0
                    ? response.optJSONObject("data") : null;
            if (data == null) {
                TmeLog.error(TAG, "getLiveConfig failed, code:" + status + ", msg:" + msg, null);
                return;
            }
            GlobalConfig config = AppConfig.getConfig();
            config.chatSwitchOpen = data.optBoolean("chat_switch", config.chatSwitchOpen);
            config.chatCd = data.optInt("chat_cd", config.chatCd);
            config.danmuVisible = data.optBoolean("danmu_visible", config.danmuVisible);
            config.playerDisable = data.optBoolean("player_disable", config.playerDisable);
            config.rewardSwitchOpen = data.optBoolean("reward_switch", config.rewardSwitchOpen);
            config.redPacketSwitchOpen = data.optBoolean("red_packet_switch", config.redPacketSwitchOpen);
            config.gameDataEnabled = data.optBoolean("game_data_switch", config.gameDataEnabled);
            config.h5EntryEnabled = data.optBoolean("h5_switch", config.h5EntryEnabled);
            JSONArray words = data.optJSONArray("hot_words");
            if (words != null) {
                List<HotWord> hotWords = new ArrayList<>();
                for (int i = 0; i < words.length(); i++) {
                    JSONObject word = words.optJSONObject(i);
                    if (word != null) {
                        hotWords.add(new HotWord(word.optInt("id"), word.optString("word")));
                    }
                }
                config.hotWordList = hotWords;
            }
            EventBus.getInstance().post("enterLiveConfigRefresh", config);
        });
    }

    /** The room page entered roomId: it becomes the room that requests name. */
    public static void enterRoom(String roomId) {
        AppConfig.getConfig().roomId = roomId;
    }

    public static void onRoomEntered() {
        TmeLog.info(TAG, "entered room " + AppConfig.getConfig().roomId);
    }

    /** The tabs, each with its rooms; an empty list when the request fails. */
    public static void loadRoomList(RoomListCallback callback) {
        HttpProxy.requestJson("getRoomList", new JSONObject(), (status, msg, response) -> {
            List<RoomInfoBean> tabs = new ArrayList<>();
            JSONObject data = status == 200 && response != null ? response.optJSONObject("data") : null;
            JSONArray tabArray = data != null ? data.optJSONArray("tabs") : null;
            for (int i = 0; tabArray != null && i < tabArray.length(); i++) {
                JSONObject tabJson = tabArray.optJSONObject(i);
                if (tabJson == null) {
                    continue;
                }
                RoomInfoBean tab = new RoomInfoBean();
                tab.cursor = tabJson.optString("name");
                JSONArray rooms = tabJson.optJSONArray("rooms");
                for (int j = 0; rooms != null && j < rooms.length(); j++) {
                    JSONObject roomJson = rooms.optJSONObject(j);
                    if (roomJson == null) {
                        continue;
                    }
                    RoomInfoBean.RoomInfo room = new RoomInfoBean.RoomInfo();
                    room.roomId = roomJson.optString("roomid");
                    room.title = roomJson.optString("room_title");
                    room.vid = roomJson.optString("vid");
                    room.onlineNum = roomJson.optInt("online_num");
                    room.showType = roomJson.optInt("show_type");
                    room.roomType = roomJson.optInt("room_type");
                    room.imageUrl = roomJson.optString("image_url");
                    tab.rooms.add(room);
                }
                tabs.add(tab);
            }
            callback.onResult(tabs);
        });
    }

    /** The room's streams and the one to play (RoomInfoBean.StreamInfo.parseStreams); nothing when the request fails. */
    public static void loadStreamList(RoomInfoBean.RoomInfo room, StreamListCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("roomid", room.roomId);
            param.put("vid", room.vid);
        } catch (Exception e) {
            return;
        }
        HttpProxy.requestJson("getStreamInfo", param, (status, msg, response) -> {
            JSONObject data = status == 200 && response != null ? response.optJSONObject("data") : null;
            if (data == null) {
                TmeLog.error(TAG, "getStreamInfo failed, code:" + status + ", msg:" + msg, null);
                return;
            }
            Object[] streams = RoomInfoBean.StreamInfo.parseStreams(room, data);
            callback.onResult((List) streams[0], streams[1]);
        });
    }
}
