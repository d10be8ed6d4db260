/*
 * Builds a VK friends.get request for one page of friends ordered by name, and turns its JSON
 * reply into INTLPersonInfo records with gender, country, city and an optional photo value. The
 * extraParam map given at construction is read twice: once to extend the requested fields, and
 * again in parse to copy the photo value. Both steps therefore use the same field name.
 */
package com.fenvitix.friend;

import com.fenvitix.api.friend.INTLPersonInfo;
import com.vk.api.sdk.requests.VKRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKFriendsRequest extends VKRequest<ArrayList<INTLPersonInfo>> {
    private final Map<String, String> extraParam;

    public VKFriendsRequest(int userId, int count, int offset, Map<String, String> extraParam) {
        super("friends.get", null);
        this.extraParam = extraParam;

        // A user id of 0 leaves user_id out of the request instead of sending 0.
        if (userId != 0) {
            addParam("user_id", userId);
        }
        addParam("count", count);
        addParam("offset", offset);
        addParam("order", "name");
        // With photo set to photo_100 the fields become sex,country,city,photo_100. Without it,
        // only the three base fields are requested.
        addParam("fields", extraParam.get("photo") != null ? "sex,country,city," + extraParam.get("photo") : "sex,country,city" );
    }

    @Override
    public ArrayList<INTLPersonInfo> parse(JSONObject r) {

        ArrayList<INTLPersonInfo> personInfoList = new ArrayList<>();
        // Entries that are not JSON objects are skipped, so the result can be shorter than items.
        // A reply with no items array gives an empty list.
        JSONArray array = r.optJSONObject("response").optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if(jsonObject == null) {
                    continue;
                }
                INTLPersonInfo personInfo = new INTLPersonInfo();
                personInfo.openid_ = jsonObject.optString("id");
                personInfo.user_name_ = jsonObject.optString("first_name") + " " + jsonObject.optString("last_name");

                int genderNum = jsonObject.optInt("sex");
                // VK sex values 1 and 2 are swapped into this SDK's numbering. 0 and any other
                // value pass through unchanged; for example, 1 becomes 2 and 0 stays 0.
                if( genderNum == 1) {
                    personInfo.gender_ = 2;
                } else if( genderNum == 2) {
                    personInfo.gender_ = 1;
                } else { // other values are kept as-is
                    personInfo.gender_ = genderNum;
                }
                // A missing country or city object becomes an empty string rather than null.
                // Province, language and extra JSON are never filled from VK.
                if(jsonObject.optJSONObject("country") !=null) {
                    personInfo.country_ = jsonObject.optJSONObject("country").optString("title");
                } else {
                    personInfo.country_ = "";
                }
                if(jsonObject.optJSONObject("city") !=null) {
                    personInfo.city_ = jsonObject.optJSONObject("city").optString("title");
                } else {
                    personInfo.city_ = "";
                }
                personInfo.province_ = "";
                personInfo.language_ = "";
                personInfo.extra_json_ = "";
                // picture_url_ is set only when a photo field was requested, by reading that same
                // key from each friend. Otherwise it keeps INTLPersonInfo's default.
                if( extraParam.get("photo") != null) {
                    personInfo.picture_url_ = jsonObject.optString(extraParam.get("photo"));
                }

                personInfoList.add(personInfo);
            }
        }
        return personInfoList;
    }
}
