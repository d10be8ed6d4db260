/*
 * Static helpers that send a named request with a JSON body through HttpProxy.requestJson and, in
 * its callback, parse the reply's data object into model beans. initialize writes the parsed
 * settings into the shared GlobalConfig from AppConfig and announces them on the EventBus, while
 * the other loaders hand their results to the caller's callback. enterRoom and onRoomEntered only
 * set and log the room id held in that same GlobalConfig. A failed reply is logged and dropped, or
 * turned into an empty result, depending on the method.
 */
package com.tencent.tme.live.init;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.http.HttpProxy;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.GlobalConfig;
import com.tencent.tme.live.model.HotWord;
import com.tencent.tme.live.model.MatchBean;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.model.ScoreBoard;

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

    /**
     * Receives the tabs built by loadRoomList as RoomInfoBean entries, each holding its rooms.
     */
    public interface RoomListCallback {
        void onResult(List roomList);
    }

    /**
     * streams and selected are the first and second elements of the array that
     * RoomInfoBean.StreamInfo.parseStreams returns.
     */
    public interface StreamListCallback {
        void onResult(List streams, Object selected);
    }

    /** Fetches the live configuration into AppConfig.getConfig() and posts enterLiveConfigRefresh. */
    public static void initialize() {
        HttpProxy.requestJson("getLiveConfig", new JSONObject(), (status, msg, response) -> {
            // A reply counts only when the HTTP status is 200 and result is 0; the fallback of -1
            // makes a missing result a failure.
            JSONObject data = status == 200 && response != null && response.optInt("result", -1) == 0
                    ? response.optJSONObject("data") : null;
            if (data == null) {
                TmeLog.error(TAG, "getLiveConfig failed, code:" + status + ", msg:" + msg, null);
                // On failure nothing in the config changes and no refresh event is posted.
                return;
            }
            GlobalConfig config = AppConfig.getConfig();
            // Each opt call falls back to the field's current value, so a key absent from the
            // reply leaves that setting as it was.
            config.chatSwitchOpen = data.optBoolean("chat_switch", config.chatSwitchOpen);
            config.chatCd = data.optInt("chat_cd", config.chatCd);
            config.danmuVisible = data.optBoolean("danmu_visible", config.danmuVisible);
            config.playerDisable = data.optBoolean("player_disable", config.playerDisable);
            config.rewardSwitchOpen = data.optBoolean("reward_switch", config.rewardSwitchOpen);
            config.redPacketSwitchOpen = data.optBoolean("red_packet_switch", config.redPacketSwitchOpen);
            config.gameDataEnabled = data.optBoolean("game_data_switch", config.gameDataEnabled);
            config.h5EntryEnabled = data.optBoolean("h5_switch", config.h5EntryEnabled);
            JSONObject board = data.optJSONObject("score_board");
            if (board != null) {
                // The whole ScoreBoard is replaced, so keys missing inside score_board become
                // false or empty strings rather than keeping their old values.
                config.scoreBoard = new ScoreBoard();
                config.scoreBoard.enabled = board.optBoolean("enabled");
                config.scoreBoard.title = board.optString("title");
                config.scoreBoard.content = board.optString("content");
            }
            JSONObject pop = data.optJSONObject("pop_tv");
            if (pop != null) {
                // pop_tv is kept whole as AppConfig.popConfig, and three of its values are also
                // copied into the config.
                AppConfig.popConfig = PopTVCfgBean.fromJson(pop);
                config.popTvDurationSec = pop.optInt("duration_sec", config.popTvDurationSec);
                config.popIntervalSeconds = pop.optInt("interval_sec", config.popIntervalSeconds);
                config.pauseImageEnabled = pop.optBoolean("pause_image", config.pauseImageEnabled);
            }
            JSONArray words = data.optJSONArray("hot_words");
            if (words != null) {
                // Entries that are not objects are skipped, and the new list replaces the old one,
                // so an empty hot_words array clears it.
                List<HotWord> hotWords = new ArrayList<>();
                for (int i = 0; i < words.length(); i++) {
                    JSONObject word = words.optJSONObject(i);
                    if (word != null) {
                        hotWords.add(new HotWord(word.optInt("id"), word.optString("word")));
                    }
                }
                config.hotWordList = hotWords;
            }
            // Posted only after every field above is written, so subscribers see the complete
            // config.
            EventBus.getInstance().post("enterLiveConfigRefresh", config);
        });
    }

    /** The room page entered roomId: it becomes the room that requests name. */
    public static void enterRoom(String roomId) {
        AppConfig.getConfig().roomId = roomId;
    }

    public static void onRoomEntered() {
        // Logs the id set by enterRoom and changes no state.
        TmeLog.info(TAG, "entered room " + AppConfig.getConfig().roomId);
    }

    /** The tabs, each with its rooms; an empty list when the request fails. */
    public static void loadRoomList(RoomListCallback callback) {
        HttpProxy.requestJson("getRoomList", new JSONObject(), (status, msg, response) -> {
            List<RoomInfoBean> tabs = new ArrayList<>();
            // Unlike initialize, this does not check the result field; a status other than 200 or
            // a missing data object leads to an empty list.
            JSONObject data = status == 200 && response != null ? response.optJSONObject("data") : null;
            JSONArray tabArray = data != null ? data.optJSONArray("tabs") : null;
            // The null check in the loop condition ends the loop at once when the tabs array is
            // missing.
            for (int i = 0; tabArray != null && i < tabArray.length(); i++) {
                JSONObject tabJson = tabArray.optJSONObject(i);
                if (tabJson == null) {
                    continue;
                }
                RoomInfoBean tab = new RoomInfoBean();
                // The tab's name is stored in the tab bean's cursor field.
                tab.cursor = tabJson.optString("name");
                JSONArray rooms = tabJson.optJSONArray("rooms");
                for (int j = 0; rooms != null && j < rooms.length(); j++) {
                    JSONObject roomJson = rooms.optJSONObject(j);
                    if (roomJson == null) {
                        continue;
                    }
                    RoomInfoBean.RoomInfo room = new RoomInfoBean.RoomInfo();
                    // Absent keys give empty strings and zeros, so a room is still added when
                    // fields are missing.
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
            // Called on every reply, whether it succeeded or failed.
            callback.onResult(tabs);
        });
    }

    /** The room's streams and the one to play (RoomInfoBean.StreamInfo.parseStreams); nothing when the request fails. */
    public static void loadStreamList(RoomInfoBean.RoomInfo room, StreamListCallback callback) {
        JSONObject param = new JSONObject();
        // If building the parameters throws, the method returns without sending a request or
        // calling the callback.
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
                // The callback is not called on this path, so a caller waiting on it gets no reply
                // for a failed request.
                return;
            }
            Object[] streams = RoomInfoBean.StreamInfo.parseStreams(room, data);
            // parseStreams receives the room as well as the data; element 0 is cast to the stream
            // list and element 1 is passed on as the selection.
            callback.onResult((List) streams[0], streams[1]);
        });
    }

    /**
     * matches is always a list, possibly empty, and exhausted is null only when the reply had no
     * usable data.
     */
    public interface MatchListCallback {
        void onResult(List<MatchBean> matches, Boolean exhausted);
    }

    /**
     * A page of the match schedule, one MatchBean a day: direction 0 the latest days, 1 the days
     * before cursor (an updateTime), 2 the days after it. exhausted tells that no more days lie
     * that way; a failed request gives an empty page and null.
     */
    public static void fetchMatches(int direction, long cursor, MatchListCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("direction", direction);
            param.put("update_time", cursor);
        } catch (Exception e) {
            return;
        }
        HttpProxy.requestJson("getMatchList", param, (status, msg, response) -> {
            List<MatchBean> days = new ArrayList<>();
            // optInt without a fallback gives 0 for a missing result, so this method accepts a
            // reply without result, unlike initialize.
            JSONObject data = status == 200 && response != null && response.optInt("result") == 0
                    ? response.optJSONObject("data") : null;
            JSONArray dayArray = data != null ? data.optJSONArray("days") : null;
            for (int i = 0; dayArray != null && i < dayArray.length(); i++) {
                JSONObject dayJson = dayArray.optJSONObject(i);
                if (dayJson == null) {
                    continue;
                }
                MatchBean day = new MatchBean();
                // This is the same update_time key that the request sends as its cursor.
                day.updateTime = dayJson.optLong("update_time");
                day.groups = new ArrayList<>();
                JSONArray groups = dayJson.optJSONArray("groups");
                for (int j = 0; groups != null && j < groups.length(); j++) {
                    JSONObject groupJson = groups.optJSONObject(j);
                    if (groupJson == null) {
                        continue;
                    }
                    MatchBean.MatchGroup group = new MatchBean.MatchGroup();
                    group.groupId = groupJson.optString("group_id");
                    group.groupName = groupJson.optString("group_name");
                    group.tags = new ArrayList<>();
                    JSONArray tags = groupJson.optJSONArray("tags");
                    for (int k = 0; tags != null && k < tags.length(); k++) {
                        JSONObject tagJson = tags.optJSONObject(k);
                        // A tag that is not an object, or that has no match_ids array, is skipped;
                        // the short-circuit keeps optJSONArray from being called on a null
                        // tagJson.
                        JSONArray ids = tagJson == null ? null : tagJson.optJSONArray("match_ids");
                        if (ids == null) {
                            continue;
                        }
                        MatchBean.MatchTag tag = new MatchBean.MatchTag();
                        tag.label = tagJson.optString("label");
                        tag.values = new ArrayList<>();
                        for (int n = 0; n < ids.length(); n++) {
                            // Each id is read with optString, so numeric ids arrive as their text
                            // form.
                            tag.values.add(ids.optString(n));
                        }
                        group.tags.add(tag);
                    }
                    group.matches = new ArrayList<>();
                    JSONArray matches = groupJson.optJSONArray("matches");
                    for (int k = 0; matches != null && k < matches.length(); k++) {
                        JSONObject matchJson = matches.optJSONObject(k);
                        if (matchJson == null) {
                            continue;
                        }
                        MatchBean.Match match = new MatchBean.Match();
                        match.matchId = matchJson.optString("match_id");
                        match.matchTime = matchJson.optLong("match_time");
                        match.status = matchJson.optInt("status");
                        match.leftTeamScore = matchJson.optInt("left_score");
                        match.rightTeamScore = matchJson.optInt("right_score");
                        JSONObject left = matchJson.optJSONObject("left_team");
                        JSONObject right = matchJson.optJSONObject("right_team");
                        // A missing team object leaves that team null, and parseTeam is not called
                        // for it.
                        match.leftTeam = left == null ? null : MatchBean.parseTeam(left);
                        match.rightTeam = right == null ? null : MatchBean.parseTeam(right);
                        group.matches.add(match);
                    }
                    day.groups.add(group);
                }
                days.add(day);
            }
            // is_end is read only when data exists; a missing is_end gives false, which is boxed
            // for the callback.
            callback.onResult(days, data == null ? null : data.optBoolean("is_end"));
        });
    }
}
