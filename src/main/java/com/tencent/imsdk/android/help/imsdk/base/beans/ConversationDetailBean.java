/*
 * Holds one message in a feedback conversation: its author, text, a creation-time string stored in
 * sLateUpdateDate under the key dtCreateTime, a content-type code and an optional list of image
 * strings. The JSON constructors pass their input to the JsonSerializable parent, and each
 * @JsonProp names the JSON key for its field.
 */
package com.tencent.imsdk.android.help.imsdk.base.beans;

import com.tencent.imsdk.android.tools.json.JsonProp;
import com.tencent.imsdk.android.tools.json.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationDetailBean extends JsonSerializable implements Serializable{

	private static final long serialVersionUID = -4796161770182062120L;

	/**
	 * 发布人
	 */
	@JsonProp("sAuthor")
	public String sAuthor;
	/**
	 * 留言内容
	 */
	@JsonProp("sContent")
	public String sContent;
	/**
	 * 留言时间
	 */
	@JsonProp("dtCreateTime")
	public String sLateUpdateDate;
	/**
	 * 内容类型
	 */
	@JsonProp("iAddType")
	public int sAddType;

	public ArrayList<String> imageList;

	public ConversationDetailBean(){}

	public ConversationDetailBean(JSONObject json) throws JSONException {
		super(json);
	}

	public ConversationDetailBean(String str) throws JSONException {
		super(str);
	}

	/**
	 * sAddType is not a parameter here, so it keeps its default of 0.
	 */
	public ConversationDetailBean(String sAuthor, String sContent, String sLateUpdateDate,ArrayList<String> imageList) {
		super();
		this.sAuthor = sAuthor;
		this.sContent = sContent;
		this.sLateUpdateDate = sLateUpdateDate;
		this.imageList = imageList;
	}

	public String toString() {
		// Only a non-empty image list selects the longer text that also prints sAddType and the
		// images; a null or empty list gives just author, content and date.
		if(imageList!=null&&imageList.size()>=1){
			return "sAddType; "+ sAddType +"sAuthor : " + this.sAuthor + " , sContent : "
				+ this.sContent + " , sLateUpdateDate : " + this.sLateUpdateDate + ", imageList : "+imageList.toString();
		}else{
			return "sAuthor : " + this.sAuthor + " , sContent : "
			+ this.sContent + " , sLateUpdateDate : " + this.sLateUpdateDate;
		}

	}
}
