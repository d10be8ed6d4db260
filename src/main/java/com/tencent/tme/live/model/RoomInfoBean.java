/*
 * Models a page of live rooms with a cursor, plus the streams of one room. RoomInfo.fromNotify
 * copies a room-update notification into a room, turning null strings into empty ones.
 * StreamInfo.parseStreams reads a JSON streams array, tags each stream with the room's vid and
 * room type, and picks the stream to play: the user's saved quality first, else the
 * default-flagged stream, else the first.
 */
package com.tencent.tme.live.model;

import android.text.TextUtils;

import com.tencent.protocol.tme.broadcastMsg.RoomInfoUpdateNotify;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.emoji.LangUtil;
import com.tencent.tme.live.emoji.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间信息
 */
public class RoomInfoBean {
    public List<RoomInfo> rooms = new ArrayList<>();
    public String cursor;

    public static class RoomInfo {
        public String title = "";
        public String vid = "";
        public String roomId = "";
        public int onlineNum = 0;
        public int showType = 0;
        public String imageUrl = "";
        public int roomType = 0;


        public static RoomInfo fromNotify(RoomInfoUpdateNotify notify) {
            RoomInfo roomInfo = new RoomInfo();
            roomInfo.roomId = notify.roomid;
            if (roomInfo.roomId == null) {
                roomInfo.roomId = "";
            }
            LangUtil.toIntOrZero(notify.priority);
            roomInfo.title = LangUtil.getLangText(notify.room_title);
            if (roomInfo.title == null) {
                roomInfo.title = "";
            }
            roomInfo.roomType = LangUtil.toIntOrZero(notify.room_type);
            roomInfo.vid = notify.vid;
            if (roomInfo.vid == null) {
                roomInfo.vid = "";
            }
            roomInfo.imageUrl = LangUtil.getLangText(notify.image_url);
            roomInfo.showType = LangUtil.toIntOrZero(notify.show_type);
            roomInfo.onlineNum = LangUtil.toIntOrZero(notify.online_num);
            return roomInfo;
        }
    }

    public static class StreamInfo {
        public String addr;
        public String definition;
        public String extra;
        public String name;
        public boolean isDefault;
        public String vid;
        public int roomType;


        /**
         * Returns a two-element array that callers must cast. Index 0 is the List of parsed
         * streams, empty when there is no streams array. Index 1 is the chosen StreamInfo, which
         * is null only when that list is empty.
         */
        public static Object[] parseStreams(RoomInfo roomInfo, JSONObject jsonObject) {
            List<StreamInfo> streamInfoList = new ArrayList<>();
            StreamInfo defaultStream = null;
            JSONArray streamsArray = jsonObject.optJSONArray("streams");
            if (streamsArray != null && streamsArray.length() > 0) {
                for (int si = 0; si < streamsArray.length(); si++) {
                    // Entries that are not JSON objects are skipped.
                    JSONObject sJson = streamsArray.optJSONObject(si);
                    if (sJson != null) {
                        StreamInfo stream = new StreamInfo();
                        sJson.optString("format", "");
                        sJson.optInt("priority");
                        stream.definition = sJson.optString("definition", "");
                        stream.addr = sJson.optString("addr", "");
                        stream.name = sJson.optString("name", "");
                        // Only isdefault equal to 1 marks a default; if several streams carry it,
                        // the last one becomes defaultStream.
                        stream.isDefault = sJson.optInt("isdefault", 0) == 1;
                        if (stream.isDefault) {
                            defaultStream = stream;
                        }
                        stream.vid = roomInfo.vid;
                        stream.roomType = roomInfo.roomType;
                        streamInfoList.add(stream);
                    }
                }
            }

            // 优先使用用户记录的清晰度
            StreamInfo chosenStream = null;
            // A saved quality overrides the default flag entirely. For example, with saved "HD"
            // and streams SD (default) and FHD, no match is found, defaultStream is ignored, and
            // the fallback below picks the first stream, SD.
            String definition = PrefsUtil.getString2(ConfigKeys.getKey("live_quality"), "");
            if (!TextUtils.isEmpty(definition)) {
                for (StreamInfo stream : streamInfoList) {
                    if (stream.definition != null && stream.definition.equals(definition)) {
                        chosenStream = stream;
                        break;
                    }
                }
            } else {
                chosenStream = defaultStream;
            }
            // Falls back to the first stream whenever nothing was chosen, including when there is
            // no saved quality and no stream is flagged as default.
            if (chosenStream == null && !streamInfoList.isEmpty()) {
                chosenStream = streamInfoList.get(0);
            }
            return new Object[]{streamInfoList, chosenStream};
        }
    }
}
