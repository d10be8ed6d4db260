package com.fenvitix.friend;

import com.fenvitix.foundation.INTLLog;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

/**
 * VK "wall.post" of a share: the description as the message, the link and the image file as
 * attachments. Parses the new post's id.
 */
public class VKShareRequest extends VKRequest<Integer> {
    public VKShareRequest(String seqId, String description, String imagePath, String link) {
        super("wall.post", null);
        INTLLog.i("[" + seqId + "] vk wall post, image : " + imagePath + ", link : " + link);
        addParam("message", description);
        addParam("attachments", link);
        addParam("photo_file", imagePath);
    }

    @Override
    public Integer parse(JSONObject r) {
        return r.optJSONObject("response").optInt("post_id");
    }
}
