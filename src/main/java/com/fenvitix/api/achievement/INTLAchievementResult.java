/*
 * Carries the result of an achievement request: the INTLResult base fields plus seq, platform and
 * a list of INTLAchievementInfo entries, each mapped by JsonProp; the JSON constructors pass their
 * input to INTLResult.
 */
package com.fenvitix.api.achievement;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAchievementResult extends INTLResult {
    @JsonProp("seq")
    public String seq_id_;

    @JsonProp("platform")
    public String platform_;

    @JsonProp("achievement_list")
    public ArrayList<INTLAchievementInfo> achievement_list_;

    public INTLAchievementResult() {
    }

    public INTLAchievementResult(String json) throws JSONException {
        super(json);
    }

    public INTLAchievementResult(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public String toString() {
        // Prints only the list size, or "null" when the list is absent, and appends a closing
        // brace after the superclass text.
        return super.toString() +
                ", seq_id_=" + seq_id_ +
                ", platform_=" + platform_ +
                ", achievement_list_=" + (achievement_list_ == null ? "null" : achievement_list_.size()) +
                "}";
    }
}
