/*
 * Models the full reply to adding feedback: a numeric code, a message string and a nested
 * FeedbackReportRetBean under data. JSON input goes to the JsonSerializable parent, keyed by each
 * @JsonProp.
 */
package com.tencent.imsdk.android.help.imsdk.base.beans;

import com.tencent.imsdk.android.tools.json.JsonProp;
import com.tencent.imsdk.android.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMAddFeedbackRetBaseBean extends JsonSerializable {

	/**
	 * Without JSON input, code is 0 and msg and data are null until assigned.
	 */
	public IMAddFeedbackRetBaseBean() {
		super();
	}

	public IMAddFeedbackRetBaseBean(JSONObject json) throws JSONException {
		super(json);
	}

	public IMAddFeedbackRetBaseBean(String str) throws JSONException {
		super(str);
	}

	/**
	 * retCode
	 */
	@JsonProp("code")
	public int code;
	/**
	 * 详细信息
	 */
	@JsonProp("msg")
	public String msg;
	/**
	 * 返回数据
	 */
	@JsonProp("data")
	public FeedbackReportRetBean data;

}
