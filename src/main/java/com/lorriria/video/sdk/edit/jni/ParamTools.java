/*
 * Parses a generate request from JSON into the parameter object that
 * GmeVideoEditGenerator.startGenerate takes. Any exception from parsing or building is logged with
 * the input and turned into a null result.
 */
package com.lorriria.video.sdk.edit.jni;

import com.lorriria.video.sdk.GmeVideoGeneratorParam;
import com.lorriria.video.sdk.IGmeVideoEditControl;
import com.lorriria.video.sdk.impl.GmeVideoLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ParamTools {
    private static final String TAG = "ParamTools";

    /**
     * {"srcPath": "...", "dstPath": "...", "timeList": [{"start": ms, "end": ms}, ...]};
     * null when the JSON is malformed.
     */
    public static GmeVideoGeneratorParam fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing timeList, srcPath or dstPath, or a range without start or end, throws, so
            // the whole result is null.
            JSONArray ranges = obj.getJSONArray("timeList");
            List<IGmeVideoEditControl.TimeConfig> timeList = new ArrayList<>();
            // Ranges keep their array order and are not checked here; a range with end before
            // start passes through.
            for (int i = 0; i < ranges.length(); i++) {
                IGmeVideoEditControl.TimeConfig config = new IGmeVideoEditControl.TimeConfig();
                config.startTimeMs = ranges.getJSONObject(i).getLong("start");
                config.endTimeMs = ranges.getJSONObject(i).getLong("end");
                timeList.add(config);
            }
            return new GmeVideoGeneratorParam.Builder(timeList)
                    .videoPath(obj.getString("srcPath"), obj.getString("dstPath"))
                    .build();
        } catch (Exception e) {
            GmeVideoLog.e(TAG, "fromJson failed: %s", json, e);
            return null;
        }
    }
}
