/*
 * Holds one achievement as read from JSON: its id, name, description, status, unlock time, current
 * and total step counts, and extra and platform data strings, each bound to a key through
 * JsonProp.
 */
package com.fenvitix.api.achievement;

import com.fenvitix.tools.json.JsonProp;

public class INTLAchievementInfo {

    @JsonProp("id")
    public String achievement_id_;

    @JsonProp("name")
    public String name_;

    @JsonProp("description")
    public String description_;

    @JsonProp("status")
    public int status_;

    @JsonProp("unlock_time")
    public int unlock_time_;

    @JsonProp("current_steps")
    public int current_steps_;

    @JsonProp("total_steps")
    public int total_steps_;

    @JsonProp("extra_data")
    public String extra_data_;

    @JsonProp("platform_data")
    public String platform_data_;
}
