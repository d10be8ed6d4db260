/*
 * Carries an authentication result on top of the INTLResult method and return codes. It holds the
 * account identity, token and expiry, channel and platform parameters, confirm and transfer codes
 * with expiry times, account-deletion status, email, OAuth code, user status and linked-account
 * fields. Each field maps to a JSON key through JsonProp. The JSON constructors pass their input
 * to INTLResult, while the code-only constructors build a result from a method id, return code and
 * optional messages. toString lists every field here together with the inherited codes.
 */
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAuthResult extends INTLResult {
    // 账号唯一key、玩家ID
    @JsonProp("openid")
    public String openid_;

    // 登录 token
    @JsonProp("token")
    public String token_;

    // 登录 token 有效期
    @JsonProp("token_expire_time")
    public long token_expire_time_;

    // 是否第一次登录
    @JsonProp("first_login")
    public int first_login_;

    // 注册渠道号
    @JsonProp("reg_channel_dis")
    public String reg_channel_dis_;

    // 用户昵称
    @JsonProp("user_name")
    public String user_name_;

    // 性别
    @JsonProp("gender")
    public int gender_;

    // 生日
    @JsonProp("birthday")
    public String birthday_;

    // 头像
    @JsonProp("picture_url")
    public String picture_url_;

    // 渠道平台参数
    @JsonProp("pf")
    public String pf_;

    // 渠道平台参数验证key
    @JsonProp("pf_key")
    public String pf_key_;

    // 是否需要实名验证
    @JsonProp("need_name_auth")
    public boolean real_name_auth_;

    // 渠道号
    @JsonProp("channelid")
    public int channelid_;

    // 渠道名称
    @JsonProp("channel")
    public String channel_;

    // 渠道流程产生的额外信息
    @JsonProp("channel_info")
    public String channel_info_;


    // 确认码
    @JsonProp("confirm_code")
    public String confirm_code_;

    // confirmCode过期时间
    @JsonProp("confirm_code_expire_time")
    public long confirm_code_expire_time_;


    // 绑定的账号列表
    @JsonProp("bind_list")
    public String bind_list_;

    @JsonProp("legal_doc")
    public  String legal_doc_;


    // 账号删除状态
    @JsonProp("del_account_status")
    public int del_account_status_;

    // 账号删除相关的展示信息
    @JsonProp("del_account_info")
    public String del_account_info_;

    // 转移码
    @JsonProp("transfer_code")
    public String transfer_code_;

    // transfer_code过期时间
    @JsonProp("transfer_code_expire_time")
    public  long transfer_code_expire_time_;

    // 联运账号删除状态
    @JsonProp("del_li_account_status")
    public int del_li_account_status_;

    // 邮箱
    @JsonProp("email")
    public  String     email_;

    /**
     * This initializer runs after the superclass constructor returns, so after any constructor
     * oauth_code_ holds an empty string unless it is assigned later.
     */
    @JsonProp("oauth_code")
    public  String     oauth_code_="";


    // 当前的账号状态
    @JsonProp("user_status")
    public int    user_status_;

    // 关联的 LI token
    @JsonProp("link_li_token")
    public  String     link_li_token_;

    // 关联的 LI uid
    @JsonProp("link_li_uid_")
    public  String     link_li_uid_;

    @JsonProp("uid")
    public  String     uid_;

    /**
     * Leaves every account field at its Java default, null, 0 or false, except oauth_code_.
     */
    public INTLAuthResult() {
    }

    /**
     * Parsing is handed to INTLResult; field initializers here run only after that call returns.
     */
    public INTLAuthResult(String json) throws JSONException {
        super(json);
    }

    public INTLAuthResult(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * This and the next three constructors pass only status codes and messages to INTLResult and
     * carry no account data.
     */
    public INTLAuthResult(int method_id, int ret_code) {
        super(method_id, ret_code);
    }

    public INTLAuthResult(int method_id, int ret_code, int third_code) {
        super(method_id, ret_code, third_code);
    }

    public INTLAuthResult(int method_id, int ret_code, int third_code, String third_msg) {
        super(method_id, ret_code, third_code, third_msg);
    }

    public INTLAuthResult(int method_id, int ret_code, String ret_msg, int third_code, String third_msg) {
        super(method_id, ret_code, ret_msg, third_code, third_msg);
    }

    @Override
    public String toString() {
        // Does not call super.toString(); it prints the inherited method, return and third-party
        // codes, messages and extra_json_ directly. user_status_ and uid_ appear under the labels
        // user_status and uid, and the numeric user_status_ is quoted.
        return  "INTLAuthResult{" +
                "openid_='" + openid_ + '\'' +
                ", token_='" + token_ + '\'' +
                ", token_expire_time_=" + token_expire_time_ +
                ", first_login_=" + first_login_ +
                ", reg_channel_dis_='" + reg_channel_dis_ + '\'' +
                ", user_name_='" + user_name_ + '\'' +
                ", gender_=" + gender_ +
                ", birthday_='" + birthday_ + '\'' +
                ", picture_url_='" + picture_url_ + '\'' +
                ", pf_='" + pf_ + '\'' +
                ", pf_key_='" + pf_key_ + '\'' +
                ", real_name_auth_=" + real_name_auth_ +
                ", channelid_=" + channelid_ +
                ", channel_='" + channel_ + '\'' +
                ", channel_info_='" + channel_info_ + '\'' +
                ", confirm_code_='" + confirm_code_ + '\'' +
                ", confirm_code_expire_time_=" + confirm_code_expire_time_ +
                ", bind_list_='" + bind_list_ + '\'' +
                ", legal_doc_='" + legal_doc_ + '\'' +
                ", del_account_status_=" + del_account_status_ +
                ", del_account_info_='" + del_account_info_ + '\'' +
                ", transfer_code_='" + transfer_code_ + '\'' +
                ", transfer_code_expire_time_=" + transfer_code_expire_time_ +
                ", del_li_account_status_=" + del_li_account_status_ +
                ", email_='" + email_ + '\'' +
                ", oauth_code_='" + oauth_code_ + '\'' +
                ", method_id_=" + method_id_ +
                ", ret_code_=" + ret_code_ +
                ", ret_msg_='" + ret_msg_ + '\'' +
                ", third_code_=" + third_code_ +
                ", third_msg_='" + third_msg_ + '\'' +
                ", extra_json_='" + extra_json_ + '\'' +
                ", user_status='" + user_status_ + '\'' +
                ", link_li_token_='" + link_li_token_ + '\'' +
                ", link_li_uid_='" + link_li_uid_ + '\'' +
                ", uid='" + uid_ + '\'' +
                '}';
    }
}
