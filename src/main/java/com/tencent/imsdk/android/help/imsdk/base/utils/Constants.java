/*
 * Gathers the relative endpoint paths for the help-service feedback, image upload, response pull,
 * FAQ pull and FAQ vote requests, and turns any of them into a full request address through
 * getUrl. The remaining fields are storage path fragments, string keys and integer codes shared by
 * the help module. Directory fragments start and end with the platform separator and file
 * fragments start with one, so they can be appended one after another to a root path without
 * doubling or missing separators.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.os.Environment;

import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.File;

public class Constants {
	public final static String ADD_FEEDBACK_URL = "index.php/api/ClientApi/addFeedback";
	public final static String SEND_FEEDBACK_IMAGE_URL = "index.php/api/ClientApi/uploadImg";
	public final static String PULL_FEEDBACK_REPONSE_URL = "index.php/api/ClientApi/pullReponse";
	public final static String VOTE_FAQ_URL = "index.php/api/ClientApi/voteFaq";

	public final static String IS_FORCE_UPDATE = "is_force_update";
	public final static String FEEDBACK_AUTHOR_FROM_ME = "ME";
	public final static String FEEDBACK_DEFAULT_OPENID = "0";
	public final static String FEEDBACK_BLANK = "                                                                                                                                                                                                                                              ";
	public final static int FEEDBACK_AUTHOR_ME = 1;
	public final static int FEEDBACK_AUTHOR_SUPPORT_TEAM = 2;
	public final static int FEEDBACK_AUTHOR_SUPPORT_TEAM_AUTO = 3;
	public final static int FEEDBACK_YES_VOTE = 1;
	public final static int FEEDBACK_NO_VOTE = 2;
	public final static String PULL_FAQ_URL = "index.php/api/ClientApi/pullFaq";
	/**
	 * Mutable and empty until some caller assigns it; nothing in this class sets it.
	 */
	public static String CURRENT_PACKAGE_NAME = "";
	/**
	 * Evaluated once, when the class is first loaded, from the external storage root; it ends with
	 * a separator so a further segment can be appended directly.
	 */
	public static String FILES_STORE_ROOT_PATH = Environment.getExternalStorageDirectory() + "/" + "Android/data/";
	public final static String EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY = File.separator + "FAQDetail" + File.separator;
	public final static String CONVERSATION_DETAIL_DIRECTORY = File.separator + "Converstations" + File.separator;
	public final static String FAQ_DETAIL_DIRECTORY = File.separator + "FAQs" + File.separator;
	public final static String CONVERSATION_STATUS_FILE = File.separator + "ConverstationStatus";
	public final static String CONVERSATION_SUPPORT_NEW_TIME = File.separator + "ConversationSupportNewTime";

	public final static String EACH_LANGUAGE_FAQ_FILE = File.separator + "FAQ";
	public final static String EACH_LANGUAGE_LASTUPDATE_FILE = File.separator + "Lastupdate";
	public final static int COMMON_UPDATE_QUESTION_LISTVIEW = 100001;
	public final static int COMMON_UPDATE_QUESTION_BUTTON = 100002;
	public final static String USERS_DIRECTORY = File.separator + "Users" + File.separator;
	public final static String HELP_MODUL_FILE_PATH = File.separator + "Help" + File.separator;
	public final static String DETAIL_FILE_PATH = "detail_path";
	public final static String DETAIL_FILE_ITEM_CATEGORY = "item_category";
	public final static String DETAIL_ITEM_TITLE = "title_name";
	public final static String IMAGE_PATH = File.separator + "Image" + File.separator;
	public final static int SELECT_PICTURE_BY_PICK_PHOTO = 1;
	public final static int FIRST_DIRECTORY = 0;
	public final static int Second_DIRECTORY = 1;

	public static String getUrl(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append(IMSDKHelpInfo.enableHttps() ? "https" : "http").append("://").append(IMSDKConfig.getOrMetaData("IMSDK_SERVER_HELP".toUpperCase(), "IMSDK_SERVER_HELP")).append("/").append(url);
		IMLogger.d("request url is : " + sb);
		return sb.toString();
	}
}
