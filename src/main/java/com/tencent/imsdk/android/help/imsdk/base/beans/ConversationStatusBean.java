/*
 * Holds the summary state of one feedback conversation: id, status code, title, last-update text,
 * category id, unread count and support-team update text, with getters and setters. The three
 * constructors each set more fields than the last, and fields they skip keep their defaults of 0
 * or "". The STATUS_* values are the codes for status, and the string constants are key names that
 * the class itself never reads.
 */
package com.tencent.imsdk.android.help.imsdk.base.beans;

import java.io.Serializable;

public class ConversationStatusBean implements Serializable{

	private static final long serialVersionUID = -8517747205522873955L;

	private int conversationId;

	private int status;

	private String title;

	private String lastUpdate;

	/**
	 * Stays 0 unless the six- or seven-argument constructor or setUnreadMessageCount changes it.
	 */
	private int unreadMessageCount = 0;

	/**
	 * Starts as "" rather than null, so toString and getLastUpdateSupportTeam give an empty string
	 * when only the shorter constructors were used.
	 */
	private String lastUpdateSupportTeam = "";

	//分类编号
	private int feedbackCategoryId;

	/**
	 * status is a plain int, so setStatus and the constructors accept any value, not just these
	 * four codes.
	 */
	public static final int STATUS_END_SUPPORTER = 0; // 已关闭
	public static final int STATUS_SUPPORTER_HAVE_REPLIED = 1; // 客服新回复
	public static final int STATUS_PLAYER_NEW_FEEDBACK = 2; // 玩家反馈
	public static final int STATUS_SUPPORTER_HAVE_REPLIED_AUTO = 3; // 客服自动回复

	/**
	 * Key names, not field values; nothing in this class uses them.
	 */
	public static final String TITLE = "title";

	public static final String STATUS = "status";

	public static final String CONVERSATION_ID = "consaid";

	public static final String IS_NEW_CONVERSATION_ID = "new_consaid";


	public static final String CONVERSATION_TITLE = "consaTitle";

	public static final String TIME = "time";


	public static final String CONVERSTAION_INFO = "conversation_instance";

	public static final String IMAGE_LIST = "image_list";


	public ConversationStatusBean(){}

	/**
	 * unreadMessageCount is set to 0 here, and lastUpdateSupportTeam keeps its "" default.
	 */
	public ConversationStatusBean(int conversationId, int status,String title, String lastUpdate,int feedbackCategoryId) {
		this.conversationId = conversationId;
		this.status = status;
		this.title = title;
		this.lastUpdate = lastUpdate;
		this.feedbackCategoryId = feedbackCategoryId;
		this.unreadMessageCount = 0;
	}

	/**
	 * Like the five-argument form but takes the unread count; lastUpdateSupportTeam still keeps
	 * its "" default.
	 */
	public ConversationStatusBean(int conversationId, int status,
			String title, String lastUpdate, int feedbackCategoryId, int unreadMessageCount) {
		this.conversationId = conversationId;
		this.status = status;
		this.title = title;
		this.lastUpdate = lastUpdate;
		this.feedbackCategoryId = feedbackCategoryId;
		this.unreadMessageCount = unreadMessageCount;
	}

	/**
	 * The only constructor that sets all seven fields, including lastUpdateSupportTeam.
	 */
	public ConversationStatusBean(int conversationId, int status, String title, String lastUpdate, int feedbackCategoryId, int unreadMessageCount, String lastUpdateSupportTeam) {
		this.conversationId = conversationId;
		this.status = status;
		this.title = title;
		this.lastUpdate = lastUpdate;
		this.feedbackCategoryId = feedbackCategoryId;
		this.unreadMessageCount = unreadMessageCount;
		this.lastUpdateSupportTeam = lastUpdateSupportTeam;
	}

	public int getConversationId() {
		return conversationId;
	}

	public void setConversationId(int conversationId) {
		this.conversationId = conversationId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Prints all seven fields; string fields that were never set print as the text null, except
	 * lastUpdateSupportTeam, which prints empty.
	 */
	public String toString() {
		return "sConversiontId : " + this.conversationId + " , Status : "
				+ this.status + " , Title : " + this.title + " , LastUpdate : "
				+ this.lastUpdate + " , lastUpdateSupportTeam : " + this.lastUpdateSupportTeam + " , feedbackCategoryId : " + this.feedbackCategoryId + " , unreadMessageCount : " + this.unreadMessageCount;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getLastUpdateSupportTeam() {
		return lastUpdateSupportTeam;
	}

	public void setLastUpdateSupportTeam() {
		this.lastUpdateSupportTeam = lastUpdateSupportTeam;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public int getFeedbackCategoryId() {
		return feedbackCategoryId;
	}

	public void setFeedbackCategoryId(int feedbackCategoryId) {
		this.feedbackCategoryId = feedbackCategoryId;
	}
}
