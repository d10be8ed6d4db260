/*
 * Describes one FAQ entry: its category id and name, its own id and title, and a page URL, all
 * held as strings, including the ids. The JSON constructors pass their input to the
 * JsonSerializable parent, and each @JsonProp names the key for its field.
 */
package com.tencent.imsdk.android.help.imsdk.base.beans;

import com.tencent.imsdk.android.tools.json.JsonProp;
import com.tencent.imsdk.android.tools.json.JsonSerializable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQContentBean extends JsonSerializable implements Serializable{

	private static final long serialVersionUID = 3407538495979880743L;

	/**
	 * 分类ID
	 */
	@JsonProp("iCategoryId")
	public String iCategoryId;
	/**
	 * 品类名称
	 */
	@JsonProp("sCategoryName")
	public String sCategoryName;
	/**
	 * FAQ标题ID
	 */
	@JsonProp("iFaqId")
	public String iFaqId;
	/**
	 * FAQ标题
	 */
	@JsonProp("sFaqTitle")
	public String sFaqTitle;
	/**
	 * 页面URL
	 */
	@JsonProp("sUrl")
	public String sUrl;

	// key常量
	public static final String FAQ_ID = "faq_id";

	public FAQContentBean(){}

	public FAQContentBean(JSONObject json) throws JSONException {
		super(json);
	}

	public FAQContentBean(String str) throws JSONException {
		super(str);
	}

	/**
	 * Prints all five fields; any that were never set show as the text null.
	 */
	public String toString() {
        return "iCategoryId : " + this.iCategoryId + " , sCategoryName : "
                + this.sCategoryName + " , iFaqId : " + this.iFaqId + " , sFaqTitle : " + this.sFaqTitle + " , sUrl : " + this.sUrl;
    }
}
