/*
 * Connects the friend interface to VK. share checks that the VK app is installed and that a VK
 * session exists, then posts text, a link or an image through a VK request. queryFriends pages
 * through the user's friends with VKFriendsRequest. Every outcome, including unsupported calls,
 * goes out through IT.onPluginRetCallback keyed by the caller's seq_id_ rather than being
 * returned, so callers wait for that callback. sendMessage is rejected outright, and both
 * capability checks answer false.
 */
package com.fenvitix.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.friend.INTLPersonInfo;
import com.fenvitix.common.VKUtil;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VKFriend implements FriendInterface {

  private final String VK_FRIEND_REPORT_TYPE = "VKFriend";

  /**
   * Calls VKUtil.initialize with the sequence id when the instance is built, before any share or
   * query call on it.
   */
  public VKFriend(String seqID) {
    INTLLog.i("[ " + seqID + "]  Line Friend initialize start ");
    VKUtil.initialize(seqID);
  }

  @Override
  public void share(final INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
    INTLLog.i("[" + baseParams.seq_id_ + "] with args reqInfo : " + reqInfo.toString());

    // Sharing requires the VK app to be installed.
    if (!IT.isAppInstalledNative("com.vkontakte.android")) {
      IT.onPluginRetCallback(201, new INTLResult(
          baseParams.method_id_, 15, -1, ""),
          baseParams.seq_id_);
      INTLLog.w("[ " + baseParams.seq_id_ + " ] vk share failed, need vk app installed");
      return;
    }

    // The session is checked only after the install test, so a missing app is reported even when
    // no session exists. Without a session the callback carries ret_code_ 10, its message from
    // IT.getRetMsg and method id 201, and nothing is sent.
    if (!VK.isLoggedIn()) {
      INTLLog.i("[ " + baseParams.seq_id_ + " ] vk share need login");
      INTLFriendResult friendResult = new INTLFriendResult();
      friendResult.ret_code_ = 10;
      friendResult.ret_msg_ = IT.getRetMsg(friendResult.ret_code_);
      friendResult.method_id_ = 201;
      IT.onPluginRetCallback(201, friendResult, baseParams.seq_id_);
      return;
    }

    // Types 10000, 10001 and 10002 share one sender, which hands description, image path and link
    // to a single VKShareRequest. Any other type is answered with INTLResult(201, 7) and nothing
    // is posted.
    switch (reqInfo.type_) {
      case 10000:
      case 10001:
      case 10002:
        sendTextLinkOrImage(baseParams.method_id_, reqInfo, baseParams.seq_id_);
        break;
      default:
        INTLLog.w(
            "[" + baseParams.seq_id_ + "] ,no support for vk share type : " + reqInfo.type_);
        IT.onPluginRetCallback(201, new INTLResult(
                201, 7),
            baseParams.seq_id_);
        break;
    }
  }

  @Override
  public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
    // sendMessage is not supported for VK
    INTLLog.w(
        "[ " + baseParams.seq_id_ + " ] no support for vk share type : " + reqInfo.type_);
    // Always rejects, whatever reqInfo.type_ is: it reports INTLResult(202, 7) on callback id 201
    // without calling VK.
    IT.onPluginRetCallback(201, new INTLResult(
        202, 7),
        baseParams.seq_id_);
    return;
  }

  @Override
  public boolean isBackendSupported(INTLBaseParams params, int methodID) {
    return false;
  }

  @Override
  public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
    return false;
  }

  /********************************************************************************
   * 【查询 VK 好友】
   ********************************************************************************/
  @Override
  public void queryFriends(final INTLBaseParams baseParams, int offset, int limit,
                           boolean withSelf) {
    INTLLog.i("[" + baseParams.seq_id_ + "] vk queryFriends start");

    // Without a VK session no request is made. The failure goes out on callback id 202 with method
    // id 203, the same pair that the success and failure callbacks below use.
    if (!VK.isLoggedIn()) {
      INTLLog.i("[ " + baseParams.seq_id_ + " ] vk queryFriends need login");
      INTLFriendResult friendResult = new INTLFriendResult();
      friendResult.ret_code_ = 10;
      friendResult.ret_msg_ =  IT.getRetMsg(friendResult.ret_code_);
      friendResult.method_id_ = 203;
      IT.onPluginRetCallback(202, friendResult, baseParams.seq_id_);
      return;
    }

    // The optional extra_json_ key photoFieldName picks a VK photo field. It is stored under
    // "photo" so that VKFriendsRequest adds it to the requested fields and copies its value into
    // picture_url_.
    Map<String, String> extraParam = new HashMap<>();

    try {
      JSONObject jsonObject = new JSONObject(baseParams.extra_json_);
      if(jsonObject.optString("photoFieldName").length() > 0) {
        extraParam.put("photo", jsonObject.optString("photoFieldName"));
      }

    } catch (JSONException e){
      // Malformed extra_json_ is logged and ignored, so the query still runs with the base fields
      // and returns no picture URL.
      INTLLog.e("[" + baseParams.seq_id_ + "] vk queryFriends parse extraJson error : " + e.getMessage());
    }

    // offset is a page index, not an item index: offset 2 with limit 20 asks for 20 friends
    // starting at item 40. The current VK user id is passed as the owner of the list.
    VKFriendsRequest request = new VKFriendsRequest(VK.getUserId(), limit, offset * limit, extraParam);
    // The outcome arrives in these callbacks rather than as a return value. Success forwards the
    // parsed list with ret_code_ 0, and any failure sends ret_code_ -1 with no list.
    VK.execute(request, new VKApiCallback<ArrayList<INTLPersonInfo>>() {
      @Override
      public void success(ArrayList<INTLPersonInfo> friendInfoList) {
        INTLLog.i("[" + baseParams.seq_id_ + "] vk queryFriends finish");
        INTLFriendResult friendResult = new INTLFriendResult();
        friendResult.friend_info_list_ = friendInfoList;
        friendResult.ret_code_ = 0;
        friendResult.ret_msg_ = IT.getRetMsg(friendResult.ret_code_);
        friendResult.method_id_ = 203;
        IT.onPluginRetCallback(202, friendResult, baseParams.seq_id_);
      }

      @Override
      public void fail(Exception e) {
        INTLLog.i("[" + baseParams.seq_id_ + "] vk queryFriends error");
        INTLFriendResult friendResult = new INTLFriendResult();
        friendResult.ret_code_ = -1;
        friendResult.ret_msg_ = IT.getRetMsg(friendResult.ret_code_);
        friendResult.method_id_ = 203;
        IT.onPluginRetCallback(202, friendResult, baseParams.seq_id_);
      }
    });
  }

  /********************************************************************************
   * 【发送文本、图片、链接到 VK】
   ********************************************************************************/
  private void sendTextLinkOrImage(final int methodID, final INTLFriendReqInfo reqInfo,
                                   final String seqID) {
    INTLLog.i("[" + seqID + "] with args methodID : " + methodID + ", reqInfo : " + reqInfo);
    String description = reqInfo.description_;

    // An empty image path or link becomes null, so VKShareRequest receives null for any field left
    // empty; for example, an image_path_ of "" is passed as null. The description is passed
    // unchanged.
    String path = reqInfo.image_path_.length() > 0 ? reqInfo.image_path_ : null;
    String link = reqInfo.link_.length() > 0 ? reqInfo.link_ : null;
    VKShareRequest request = new VKShareRequest(seqID, description, path, link);

    // Success reports ret_code_ 0 and failure reports ret_code_ 1100, both under the caller's
    // methodID on callback id 201. The returned post id is not forwarded.
    VK.execute(request, new VKApiCallback<Integer>() {
      @Override
      public void success(Integer postId) {
        INTLLog.i("[" + seqID + "] vk share finish");
        INTLResult friendResult = new INTLFriendResult();
        friendResult.ret_code_ = 0;
        friendResult.ret_msg_ = IT.getRetMsg(friendResult.ret_code_);
        friendResult.method_id_ = methodID;
        IT.onPluginRetCallback(201, friendResult, seqID);
      }

      @Override
      public void fail(Exception e) {
        INTLLog.i("[" + seqID + "] vk share error : " + e.getMessage());
        INTLResult friendResult = new INTLFriendResult();
        friendResult.ret_code_ = 1100;
        friendResult.ret_msg_ = IT.getRetMsg(friendResult.ret_code_);
        friendResult.method_id_ = methodID;
        IT.onPluginRetCallback(201, friendResult, seqID);
      }
    });
  }
}
