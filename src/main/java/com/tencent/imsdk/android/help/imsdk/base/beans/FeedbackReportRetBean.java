/*
 * Carries a single value from the reply to a submitted message: the conversation id under key
 * iConversationId, read as an int and nested as data inside IMAddFeedbackRetBaseBean.
 */
package com.tencent.imsdk.android.help.imsdk.base.beans;

import com.tencent.imsdk.android.tools.json.JsonProp;
import com.tencent.imsdk.android.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交留言时的返回内容
 */
public class FeedbackReportRetBean extends JsonSerializable {
	/**
	 * With no JSON input, conversationId stays 0.
	 */
	public FeedbackReportRetBean() {
		super();
	}

	public FeedbackReportRetBean(JSONObject json) throws JSONException {
		super(json);
	}

	public FeedbackReportRetBean(String str) throws JSONException {
		super(str);
	}

	/**
	 * 会话ID
	 */
	@JsonProp("iConversationId")
	public int conversationId;
}
