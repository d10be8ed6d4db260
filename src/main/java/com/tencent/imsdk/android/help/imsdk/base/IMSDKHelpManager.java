/*
 * Fetches help-center FAQ entries and support-conversation replies from a server over one shared
 * AsyncHttpClient, stores them as bean files under per-language and per-openId paths, and posts
 * text and image feedback. Callers take the instance from getInstance and must call initialize
 * with a Context before the unread count, Toasts or string lookups can work. A feedback pull reads
 * the stored conversation list into arrayListConversationStatus, builds its request from the
 * support-new-time file, then merges the reply into both status files and per-conversation detail
 * files before reporting the on-disk unread total to the listener. FAQ storage and new replies are
 * announced through the handlers given to setCommonHandler and setMainHandler. Feedback
 * submissions report through IInformUser with null on failure, and the text-and-image report uses
 * the shared fields sendCount, sumCount, isSuccess and isReturn to wait until every image upload
 * has answered.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.help.IMSDKHelpGetResult;
import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationDetailBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationStatusBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.FAQContentBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.IMAddFeedbackRetBaseBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpRequestInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.help.imsdk.base.utils.IInformUser;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMFileUtils;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMHandlerThread;
import com.tencent.imsdk.android.help.imsdk.base.utils.WaitingDialog;
import com.tencent.imsdk.android.tools.FileUtils;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKHelpManager {

    /**
     * Serializers for the three bean kinds. initialize creates all three, and
     * readConversationStatus and buildPullFeedbackRequestParameter each replace fileStatusUtils,
     * so it is non-null after any pull even when initialize was skipped.
     */
    private IMFileUtils<ConversationDetailBean> fileDetailUtils = null;
    private IMFileUtils<ConversationStatusBean> fileStatusUtils = null;
    private IMFileUtils<FAQContentBean> fileFAQUtils = null;
    /**
     * In-memory copy of the stored conversation status list. readConversationStatus replaces it at
     * the start of every pull, the two pull-result handlers append to it and edit its entries, and
     * the edited list is then written back over both status files.
     */
    private ArrayList<ConversationStatusBean> arrayListConversationStatus = null;
    /**
     * The FAQ list is held through a soft reference, so the collector may drop it under memory
     * pressure; getFAQContentList notices the cleared reference and rebuilds the list from disk.
     */
    private SoftReference<ArrayList<FAQContentBean>> FAQArrayListSoftReference = null;
    /**
     * Language the cached FAQ list was built for. managePullFAQResult sets it to null after
     * storing new FAQ data, which makes the next getFAQContentList call reread the file even for
     * the same language.
     */
    private String FAQArrayListLanguage = null;
    /**
     * A single client carries every API call, page download and image download made by this class;
     * results come back only through the response-handler callbacks.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private Context mCtx;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed object to
     * threads that skip the synchronized block.
     */
    private static volatile IMSDKHelpManager instance = null;

    /**
     * Progress of the image uploads started by manageFeedbackReportTextAndImageResult: sumCount is
     * the number of image paths and sendCount counts uploads that have reported back.
     */
    private int sendCount;
    private int sumCount;
    /**
     * isSuccess turns false when any image upload or its follow-up addFeedback step fails;
     * isReturn records that the failure callback was already delivered, so later completions do
     * not deliver it again.
     */
    private boolean isSuccess;
    private boolean isReturn;

    /**
     * commonHandler receives 100001 after FAQ storage; mainHandler receives 100002 from the pulls.
     */
    private Handler commonHandler;
    private Handler mainHandler;

    /**
     * Guards only the sendCount increment in the upload-completion callback.
     */
    private Object lock = new Object();

    /**
     * The constructor only sets the upload flags; files, lists and context stay null until
     * initialize runs.
     */
    public IMSDKHelpManager(){
        isSuccess = true;
        isReturn = false;
    }

    /**
     * Stores the context used by the unread-count guard, Toasts and string resources, and creates
     * empty state. Calling it again also resets arrayListConversationStatus to an empty list.
     */
    public void initialize(Context context){
        IMLogger.d("IMSDKHelpManager initialize...");
        this.mCtx = context;
        fileDetailUtils = new IMFileUtils<ConversationDetailBean>();
        fileStatusUtils = new IMFileUtils<ConversationStatusBean>();
        fileFAQUtils = new IMFileUtils<FAQContentBean>();
        arrayListConversationStatus = new ArrayList<>();
    }

    /**
     * @return the shared IMSDKHelpManager instance
     */
    public static IMSDKHelpManager getInstance(){
        // The unsynchronized first check avoids locking once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating one.
        if(instance == null){
            synchronized(IMSDKHelpManager.class){
                if(instance == null){
                    instance = new IMSDKHelpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Handlers are stored as given; with a null handler the code that would notify it skips
     * sending the message.
     */
    public void setCommonHandler(Handler handler){
        this.commonHandler = handler;
    }

    public void setMainHandler(Handler handler){
        this.mainHandler = handler;
    }

    /**
     * get new messages from server
     * @param listener
     *      listen get info result
     */
    public void getNewMessages(final IMSDKResultListener listener){
        IMLogger.d("IMSDKHelpManager getNewMessages...");

        // The pull is posted to the handler from IMHandlerThread, so the stored-list read and
        // request building in pullFeedback run there instead of on the caller's thread, and this
        // method returns at once.
        IMHandlerThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                pullFeedback(listener);
            }
        });
    }

    /**
     * get total unread messages from local cache
     * @return
     *      total unread message count
     */
    public int getTotalUnreadMessageFromLocal(){

        if(mCtx == null) {
            IMLogger.e("You need executed initialieze() first");
            return -1;
        }

        String target = Constants.FILES_STORE_ROOT_PATH + File.separator + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_STATUS_FILE;
        ArrayList<ConversationStatusBean> tmpArrayList = fileStatusUtils.objectRead(target);
        int totalUnreadCount = 0;
        for(ConversationStatusBean tmpBean : tmpArrayList){
            totalUnreadCount += tmpBean.getUnreadMessageCount();
        }

        return totalUnreadCount;
    }

    /**
     * get FAQ content from local
     * @return
     *      FAQ content
     */
    public ArrayList<FAQContentBean> getFAQContentList(String sLanguage){

        // The cache is rebuilt when it was never built, was cleared by the collector, is empty, or
        // was built for another language or before the last stored pull.
        if(FAQArrayListSoftReference == null || FAQArrayListSoftReference.get() == null || FAQArrayListSoftReference.get().size() == 0 || !sLanguage.equals(FAQArrayListLanguage)) {

            String target = Constants.FILES_STORE_ROOT_PATH + Constants.FAQ_DETAIL_DIRECTORY + sLanguage + Constants.EACH_LANGUAGE_FAQ_FILE;
            ArrayList<FAQContentBean> tmp = fileFAQUtils.objectRead(target);
            ArrayList<FAQContentBean> uniq = new ArrayList<FAQContentBean>();
            // Keeps the first bean for each iFaqId by scanning the kept list: stored ids a, b, a,
            // c give a, b, c.
            for (int i = 0; i < tmp.size(); ++i) {
                boolean bFind = false;
                FAQContentBean tempBean = tmp.get(i);
                if (uniq.size() != 0) {
                    for (int j = 0; j < uniq.size(); ++j) {
                        FAQContentBean uniqBean = uniq.get(j);
                        if (tempBean.iFaqId.equals(uniqBean.iFaqId)) {
                            bFind = true;
                            break;
                        }
                    }
                    if (!bFind){
                        uniq.add(tempBean);
                    }
                }
                else {
                    // While nothing has been kept yet, a null bean is skipped so the kept list
                    // starts with a real entry.
                    if(tempBean != null) {
                        uniq.add(tempBean);
                    }
                }
            }

            // A fresh soft reference wraps the new list and the language is recorded, so the next
            // call with the same language reuses it.
            FAQArrayListSoftReference = new SoftReference<>(uniq);
            FAQArrayListLanguage = sLanguage;
        }

        return FAQArrayListSoftReference.get();
    }

    /**
     * fetch FAQ
     * @param params
     *      Http GET param
     */
    public void pullFAQ(RequestParams params){
        IMLogger.d("IMSDKHelpManager pullFAQ params:" + params.toString());

        asyncHttpClient.get(Constants.getUrl("index.php/api/ClientApi/pullFaq"), params , new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                IMLogger.d("IMSDKHelpManager pullFAQ onFailure : ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                IMLogger.d("IMSDKHelpManager pullFAQ onSuccess : ");
                managePullFAQResult(bytes);
            }


        });
    }

    /**
     * fetch feedback conversation
     * @param listener
     *      listener to get the total count of unread messages
     */
    public void pullFeedback(final IMSDKResultListener listener){

        readConversationStatus();

        final RequestParams params = buildPullFeedbackRequestParameter();

        if(params == null){
            if(listener != null){
                // When no parameters could be built the listener gets result code 11 with a count
                // of 0 and no request is sent.
                IMSDKHelpGetResult getResult = new IMSDKHelpGetResult(11);
                getResult.count = 0;
                listener.onResult(getResult);
            }
        }else {
            IMLogger.d("IMSDKHelpManager fetchFeedback params : " + params.toString());
            asyncHttpClient.get(Constants.getUrl("index.php/api/ClientApi/pullReponse"), params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] bytes) {

                    // Both keys exist only when the support-new-time file held at least one
                    // conversation not in STATUS_END_SUPPORTER; such a reply goes to the
                    // WithoutOpenId handler, and a request that carried only iAppId and sOpenId
                    // goes to the WithOpenId handler.
                    if (params.has("sConversationIdStr") && params.has("sConvLastUpdateStr")) {
                        managePullFeedbackResult(bytes, false, params, listener);
                    } else {
                        managePullFeedbackResult(bytes, true, params, listener);
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                    IMLogger.w("IMSDKHelpManager pullFeedback with result : ");
                    if (listener != null) {
                        // An HTTP failure reports result code 4 with a count of 0; the local
                        // unread total is not consulted on this path.
                        IMSDKHelpGetResult getResult = new IMSDKHelpGetResult(4);
                        getResult.count = 0;
                        listener.onResult(getResult);
                    }
                }
            });
        }
    }

    /**
     * vote FAQ
     * @param option
     *      useful or not
     * @param faqId
     *      FAQ id
     */
    public void voteFAQ(int option, String faqId){

        RequestParams params = buildVoteFAQRequestParams(option, faqId);

        asyncHttpClient.get(Constants.getUrl("index.php/api/ClientApi/voteFaq"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] bytes) {
                try {
                    IMLogger.w( "voteFAQ = " + new String(bytes, "UTF-8"));
                    if (mCtx != null) {
                        Toast.makeText(mCtx, R.string.imsdk_feedback_OK, Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    IMLogger.w("IMSDKHelpManager voteFAQ catch UnsupportedEncodingException : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                IMLogger.w("IMSDKHelpManager voteFAQ wrong : ");
            }
        });
    }

    /**
     * add feedback text conversation
     * @param params
     *      login params , Http POST param
     * @param request
     *      feedback text conversation info
     * @param informUser
     *      listen add feedback text conversation result
     */
    public void sendFeedbackConversationText(RequestParams params, IMSDKHelpRequestInfo.FeedbackConversationTextRequest request, final IInformUser informUser){

        if(request == null){
            IMLogger.w("One of parametrs is null except for userConfirm , make sure all of them are valuable");
        }

        IMLogger.d("IMSDKHelpManager sendFeedbackConversationText with params : ");
        WaitingDialog.getInstance().showDialog();
        asyncHttpClient.post(Constants.getUrl("index.php/api/ClientApi/addFeedback"), params , new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] bytes) {

                try {
                    IMAddFeedbackRetBaseBean feedbackRet = new IMAddFeedbackRetBaseBean(new String(bytes, "UTF-8"));
                    IMLogger.d(feedbackRet.toUnityString());
                    // Success means code 0 with a data object; the caller then receives an empty
                    // ConversationStatusBean, and any other reply or a parse error gives null.
                    if ((feedbackRet.code == 0) && (feedbackRet.data != null)) {
                        String date = Helper.translateDate2String(null);
                        String statusPath = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_STATUS_FILE;
                        if (informUser != null) {
                            IMLogger.d("sendfeedbackmessage success userinform");
                            informUser.informUser(new ConversationStatusBean());
                        }
                    } else {
                        if (informUser != null) {
                            informUser.informUser(null);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    IMLogger.w("IMSDKHelpManager sendFeedbackConversationText catch UnsupportedEncodingException : " + e.getMessage());
                    if (informUser != null) {
                        informUser.informUser(null);
                    }
                } catch (JSONException e) {
                    IMLogger.w("IMSDKHelpManager sendFeedbackConversationText catch JSONException : " + e.getMessage());
                    if (informUser != null) {
                        informUser.informUser(null);
                    }
                }finally {
                    WaitingDialog.getInstance().scheduleHideDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                IMLogger.w("IMSDKHelpManager sendFeedbackConversationText wrong : ");
                WaitingDialog.getInstance().scheduleHideDialog();
                if (informUser != null) {
                    informUser.informUser(null);
                }
            }
        });
    }

    /**
     * add feedback text report
     * @param params
     *      login params , Http POST param
     * @param request
     *      feedback text report info
     * @param informUser
     *      listen add feedback text report result
     */
    public void sendFeedbackReportText(RequestParams params, IMSDKHelpRequestInfo.FeedbackReportTextRequest request, final IInformUser informUser){
        if(request == null){
            IMLogger.w("One of parametrs is null except for userConfirm , make sure all of them are valuable");
            if (informUser != null) {
                informUser.informUser(null);
            }
        } else {
            IMLogger.d("IMSDKHelpManager sendFeedbackReportText with params : ");
            asyncHttpClient.post(Constants.getUrl("index.php/api/ClientApi/addFeedback"), params , new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] bytes) {
                    manageFeedbackReportTextResult(bytes, request, informUser);
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                    WaitingDialog.getInstance().scheduleHideDialog();
                    if (informUser != null) {
                        informUser.informUser(null);
                    }
                }
            });
        }
    }

    /**
     * upload feedback image conversation
     * @param params
     *      login params
     * @param request
     *      upload image conversation info
     * @param informUser
     *      listen upload feedback image conversation result
     */
    public void uploadFeedbackConversationImage(RequestParams params, IMSDKHelpRequestInfo.UploadFeedbackConversationImageRequest request, final IInformUser informUser){

        if(request == null){
            if (informUser != null) {
                informUser.informUser(null);
            }
        } else {
            String path = request.path;
            File imageFile = null;
            if(path != null) {
                imageFile = new File(path);
            }
            Map<String, String> map = new HashMap<String, String>();
            try {
                // RequestParams.put with a File throws FileNotFoundException when the file does
                // not exist; here the exception is only printed and the post goes ahead without
                // the file part.
                params.put("uploadfile", imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            WaitingDialog.getInstance().showDialog();
            asyncHttpClient.post(Constants.getUrl("index.php/api/ClientApi/uploadImg"), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] bytes) {
                    try {
                        String value = new String(bytes, "UTF-8");
                        JSONObject resultObj = new JSONObject(value);
                        int code = resultObj.getInt("code");
                        if (code == 0) {
                            // The data field is read as a string and parsed as its own JSON
                            // object, from which sUrl is taken; a missing key throws JSONException
                            // and the caller gets null.
                            String dataString = resultObj.getString("data");
                            JSONObject object = new JSONObject(dataString);
                            String imageUrl = object.getString("sUrl");

                            // This is the caller's RequestParams object, not a copy, so the four
                            // feedback keys are replaced in place: existing conversation,
                            // iNewOrOld 2, iAddType 2, and the image URL as the content. The
                            // uploadfile entry stays in it.
                            RequestParams imageRequestParams = params;
                            imageRequestParams.remove("iConversationId");
                            imageRequestParams.remove("iNewOrOld");
                            imageRequestParams.remove("iAddType");
                            imageRequestParams.remove("sFeedbackContent");

                            imageRequestParams.put("iNewOrOld", "2");
                            imageRequestParams.put("iConversationId", String.valueOf(request.conversationId));
                            imageRequestParams.put("iAddType", "2");
                            imageRequestParams.put("sFeedbackContent", imageUrl);

                            IMLogger.d("imageRequestParams:" + imageRequestParams.toString());
                            // Reads a string resource through mCtx, so initialize must have run
                            // before this success path.
                            IMSDKHelpRequestInfo.FeedbackConversationImageRequest imageRequest = new IMSDKHelpRequestInfo.FeedbackConversationImageRequest("", imageUrl, mCtx.getResources().getString(R.string.imsdk_feedback_author_from_me), 0, request.conversationId);
                            // The dialog shown for the upload gets its hide scheduled in the
                            // finally block below, while sendFeedbackConversationImage shows it
                            // again for the second post.
                            sendFeedbackConversationImage(imageRequestParams, imageRequest, informUser);
                        } else {
                            if (informUser != null) {
                                informUser.informUser(null);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        IMLogger.w("IMSDKHelpManager uploadFeedbackConversationImage catch UnsupportedEncodingException : " + e.getMessage());
                        if (informUser != null) {
                            informUser.informUser(null);
                        }
                    } catch (JSONException e) {
                        IMLogger.w("IMSDKHelpManager uploadFeedbackConversationImage catch UnsupportedEncodingException : " + e.getMessage());
                        if (informUser != null) {
                            informUser.informUser(null);
                        }
                    }finally {
                        WaitingDialog.getInstance().scheduleHideDialog();
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                    IMLogger.e("IMSDKHelpManager uploadFeedbackConversationImage wrong :");
                    WaitingDialog.getInstance().scheduleHideDialog();
                    if (informUser != null) {
                        informUser.informUser(null);
                    }
                }
            });
        }
    }

    /**
     * add feedback image conversation
     * @param params
     *      login params
     * @param request
     *      feedback image conversation info
     * @param informUser
     *      listen add feedback image conversation result
     */
    public void sendFeedbackConversationImage(RequestParams params, IMSDKHelpRequestInfo.FeedbackConversationImageRequest request, final IInformUser informUser){

        if(request == null){
            if (informUser != null) {
                informUser.informUser(null);
            }
        } else {
            WaitingDialog.getInstance().showDialog();
            asyncHttpClient.post(Constants.getUrl("index.php/api/ClientApi/addFeedback"), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] bytes) {
                    manageFeedbackConversationImageResult(bytes, informUser);
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                    IMLogger.e("IMSDKHelpManager sendFeedbackConversationImage onFailure :");
                    WaitingDialog.getInstance().scheduleHideDialog();
                    if (informUser != null) {
                        informUser.informUser(null);
                    }
                }
            });
        }
    }

    /**
     * upload feedback image report
     * @param params
     *      login params
     * @param request
     *      upload image report info
     * @param informUser
     *      listen upload feedback image report result
     */
    public void uploadFeedbackReportImage(RequestParams params, IMSDKHelpRequestInfo.UploadFeedbackReportImageRequest request, final IInformUser informUser){

        if(request == null){
            if (informUser != null) {
                informUser.informUser(null);
            }
        } else {
            File imageFile = new File(request.path);
            try {
                params.put("uploadfile", imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            asyncHttpClient.post(Constants.getUrl("index.php/api/ClientApi/uploadImg"), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] bytes) {

                    try {
                        String value = new String(bytes, "UTF-8");
                        JSONObject resultObj = new JSONObject(value);
                        int code = resultObj.getInt("code");
                        if (code == 0) {
                            String dataString = resultObj.getString("data");
                            JSONObject object = new JSONObject(dataString);
                            String imageUrl = object.getString("sUrl");

                            RequestParams imageRequestParams = params;
                            imageRequestParams.remove("iConversationId");
                            imageRequestParams.remove("iNewOrOld");
                            imageRequestParams.remove("iAddType");
                            imageRequestParams.remove("sFeedbackContent");

                            imageRequestParams.put("iNewOrOld", "2");
                            imageRequestParams.put("iConversationId", String.valueOf(request.conversationId));
                            imageRequestParams.put("iAddType", "2");
                            imageRequestParams.put("sFeedbackContent", imageUrl);

                            IMLogger.d("imageRequestParams:" + imageRequestParams.toString());
                            IMSDKHelpRequestInfo.FeedbackReportImageRequest textRequest = new IMSDKHelpRequestInfo.FeedbackReportImageRequest("", imageUrl, mCtx.getResources().getString(R.string.imsdk_feedback_author_from_me), 0, request.conversationId);
                            sendFeedbackReportImage(imageRequestParams, textRequest, informUser);
                        } else {
                            // isSuccess is cleared before informUser is called, so the counting
                            // callback already sees the failure when it checks the flag.
                            isSuccess = false;
                            if (informUser != null) {
                                informUser.informUser(null);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        isSuccess = false;
                        if (informUser != null) {
                            informUser.informUser(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSuccess = false;
                        if (informUser != null) {
                            informUser.informUser(null);
                        }
                    } finally {

                        WaitingDialog.getInstance().scheduleHideDialog();
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                    isSuccess = false;
                    if (informUser != null) {
                        informUser.informUser(null);
                    }
                    IMLogger.w("IMSDKHelpManager uploadFeedbackReportImage onFailure");
                }
            });
        }
    }

    /**
     * add image feedback report
     * @param params
     *      login params
     * @param request
     *      feedback image report info
     * @param informUser
     *      listen add image feedback report result
     */
    public void sendFeedbackReportImage(RequestParams params, IMSDKHelpRequestInfo.FeedbackReportImageRequest request, final IInformUser informUser){

        if((request == null) && (informUser != null)){
            informUser.informUser(null);
        }
        WaitingDialog.getInstance().showDialog();
        asyncHttpClient.post(Constants.getUrl("index.php/api/ClientApi/addFeedback"), params , new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] bytes) {
                IMLogger.d("IMSDKHelpManager sendFeedbackReportImage onSuccess : ");
                // manageFeedbackReportImageResult calls informUser with null even on success, so
                // success can only be read from isSuccess staying true.
                manageFeedbackReportImageResult(bytes, informUser);
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                IMLogger.d("IMSDKHelpManager sendFeedbackReportImage onFailure : ");
                WaitingDialog.getInstance().scheduleHideDialog();
                isSuccess = false;
                if (informUser != null) {
                    informUser.informUser(null);
                }
            }
        });
    }

    /**
     * add text and image feedback report
     * @param params
     *      login params
     * @param request
     *      feedback text and image report info
     * @param informUser
     *      listen add text and image feedback report result
     */
    public void sendFeedbackReportTextAndImage(final RequestParams params, final IMSDKHelpRequestInfo.FeedbackReportTextAndImageRequest request, final IInformUser informUser){
        IMLogger.d("IMSDKHelpManager sendFeedbackReportTextAndImage");
        if(request == null){
            if (informUser != null) {
                informUser.informUser(null);
            }
        } else {
            WaitingDialog.getInstance().showDialog();
            asyncHttpClient.post(Constants.getUrl("index.php/api/ClientApi/addFeedback"), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] bytes) {
                    manageFeedbackReportTextAndImageResult(bytes, params, request, informUser);
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                    IMLogger.d("IMSDKHelpManager sendFeedbackReportTextAndImage onFailure : ");
                    WaitingDialog.getInstance().scheduleHideDialog();
                    if (informUser != null) {
                        informUser.informUser(null);
                    }
                }
            });
        }
    }

    /**
     * translate fetch faq result
     * @param result
     * fetch faq content
     */
    private void managePullFAQResult(byte[] result){

        try{

            JSONArray dataJsonArray = Helper.headerParse(result);

            if (dataJsonArray == null || dataJsonArray.length() == 0) {
                return;
            }else{
                ArrayList<FAQContentBean> faqContentList = new ArrayList<>();
                int length = dataJsonArray.length();

                // The language comes from IMSDKHelpInfo.getLanguage, not from the request params,
                // so the reply is stored under whatever language is current when it arrives.
                String baseFAQPath = Constants.FILES_STORE_ROOT_PATH + Constants.FAQ_DETAIL_DIRECTORY + IMSDKHelpInfo.getLanguage();
                String detailFAQTarget = baseFAQPath + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY;
                String lastUpdateFAQTarget = baseFAQPath + Constants.EACH_LANGUAGE_LASTUPDATE_FILE;
                String faqTarget = baseFAQPath + Constants.EACH_LANGUAGE_FAQ_FILE;

                for (int i=0; i<length; ++i) {
                    FAQContentBean dirData = new FAQContentBean(dataJsonArray.getJSONObject(i));

                    if(dirData.sCategoryName != null) {

                        File dir = new File(detailFAQTarget);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        String pagePath = detailFAQTarget + dirData.iFaqId;
                        // Resolves the page path canonically and requires it to stay under the
                        // detail directory: with a directory of faq/detail/, an id of 12 gives
                        // faq/detail/12 and is kept, while an id whose ".." segments lead outside
                        // it is skipped with a warning.
                        if (!isWithinDirectory(detailFAQTarget, new File(pagePath))) {
                            IMLogger.w("IMSDKHelpManager ignore page with invalid faq id : " + dirData.iFaqId);
                        } else {
                            File file = Helper.createNewFile(pagePath);
                            String url = dirData.sUrl;
                            // The download is asynchronous: Helper.createNewFile has made the
                            // file, but its content arrives later, possibly after the list is
                            // written and the handler notified.
                            downloadPageFromUrl(url, file);
                            IMLogger.d("IMSDKHelpManager page storage file =   " + file.toString());
                            IMLogger.d("IMSDKHelpManager download page url =  " + dirData.sUrl);
                            IMLogger.d("file = " + file);
                        }
                    }

                    // The page of a repeated iFaqId has already been downloaded by this point;
                    // only the list entry is dropped, and the first occurrence is kept.
                    boolean bFind = false;
                    for(int j=0; j < faqContentList.size(); ++j){
                        FAQContentBean bean = faqContentList.get(j);
                        if(bean.iFaqId.equals(dirData.iFaqId)){
                            bFind = true;
                            break;
                        }
                    }

                    if(!bFind){
                        faqContentList.add(dirData);
                    }
                }

                // Records the string Helper.translateDate2String(null) returns in the last-update
                // file; a new FileOutputStream without append replaces any earlier value.
                File dtLastUpdateFile = new File(lastUpdateFAQTarget);
                String dtLastUpdate = Helper.translateDate2String(null);
                PrintStream printStream = new PrintStream(new FileOutputStream(dtLastUpdateFile));
                printStream.println(dtLastUpdate);
                printStream.close();

                // Stores the deduplicated list in the per-language FAQ file that getFAQContentList
                // reads.
                fileFAQUtils.objectWrite(faqContentList,faqTarget, true);
                FAQArrayListLanguage = null;

                if(commonHandler != null) {
                    IMLogger.d("Send command to refresh listView");
                    Bundle bundle = new Bundle();
                    // is_force_update tells the receiver of the refresh message that the list must
                    // be rebuilt.
                    bundle.putBoolean("is_force_update", true);
                    Message msg = new Message();
                    msg.what = Constants.COMMON_UPDATE_QUESTION_LISTVIEW;
                    msg.setData(bundle);
                    commonHandler.sendMessage(msg);
                }
            }

        } catch (JSONException e) {

            IMLogger.e("JSONException" + e.getMessage());
        } catch (UnsupportedEncodingException e) {

            IMLogger.e("UnsupportedEncodingException" + e.getMessage());
        } catch (IOException e) {

            IMLogger.e("IOException" + e.getMessage());
        }
    }

    /**
     * translate fetch feedback result
     * @param result
     *      fetch feedback content
     * @param withOpenId
     *      whether the request carried only the open id
     * @param params
     *      Http get param
     * @param listener
     *      listen getmessage result
     */
    private void managePullFeedbackResult(byte[] result, boolean withOpenId, RequestParams params, IMSDKResultListener listener){
        if(withOpenId == false) {
            managePullFeedbackResultWithoutOpenId(result,params,listener);
        } else {
            managePullFeedbackResultWithOpenId(result,params,listener);
        }
    }

    /**
     * translate add feedback text report result
     * @param result
     *  Http response body
     * @param request
     *  add feedback text report request
     * @param informUser
     *  listen add feedback text report result
     */
    private void manageFeedbackReportTextResult(byte[] result, IMSDKHelpRequestInfo.FeedbackReportTextRequest request, IInformUser informUser){
        try {

            IMAddFeedbackRetBaseBean feedbackRet = new IMAddFeedbackRetBaseBean(new String(result, "UTF-8"));
            IMLogger.d(feedbackRet.toUnityString());

            if ((feedbackRet.code == 0) && (feedbackRet.data != null)) {
                String date = Helper.translateDate2String(null);
                String target = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_STATUS_FILE;
                String targetTime = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_SUPPORT_NEW_TIME;

                if (informUser != null) {
                    // The same bean goes to the status file and the support-new-time file;
                    // buildPullFeedbackRequestParameter lists conversations from the latter when
                    // building the next pull.
                    ConversationStatusBean conversationStatus = new ConversationStatusBean(feedbackRet.data.conversationId, ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, request.feedbackTitle, date, request.categoryId);
                    fileStatusUtils.objectWrite(conversationStatus, target, true);
                    fileStatusUtils.objectWrite(conversationStatus, targetTime, true);
                    informUser.informUser(conversationStatus);
                }

                ConversationDetailBean converstaionDetail = new ConversationDetailBean(request.fromWho, request.feedbackContent, date, null);
                // target is reused for the per-conversation detail file, named by the conversation
                // id from the server.
                target = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_DETAIL_DIRECTORY + feedbackRet.data.conversationId;
                fileDetailUtils.objectWrite(converstaionDetail, target, true);
            } else {
                if (informUser != null) {
                    informUser.informUser(null);
                }
            }
        } catch (UnsupportedEncodingException e) {
            IMLogger.w("sendFeedbackReportText catch UnsupportedEncodingException : " + e.getMessage());
            if (informUser != null) {
                informUser.informUser(null);
            }
        }catch (JSONException e) {
            IMLogger.w("sendFeedbackReportText catch UnsupportedEncodingException : " + e.getMessage());
            if (informUser != null) {
                informUser.informUser(null);
            }
        } finally {
            WaitingDialog.getInstance().scheduleHideDialog();
        }
    }

    /**
     * handle pull feedback result for a request that carried conversation ids
     * @param result
     *  get message
     * @param params
     *  Http get param
     * @param listener
     *  listen getmessage result
     */
    private void managePullFeedbackResultWithoutOpenId(byte[] result, RequestParams params, IMSDKResultListener listener){
        try {

            boolean isNeedUpdateListView = false;

            JSONArray dataJsonArray = Helper.headerParse(result);
            if (dataJsonArray == null) {
                // A refusal (code not 0) ends the pass like a parse error, so the listener still
                // gets the local count below.
                throw new JSONException("pullReponse refused");
            }

            int totalUnreadNum = 0;
            for (int i=0; i<dataJsonArray.length(); ++i) {
                // This read is outside the inner try, so an array element that is not an object
                // aborts the whole pass to the outer catch, and the listener still gets its result
                // below.
                JSONObject subJsonObject = dataJsonArray.getJSONObject(i);

                int conversationId = 0;
                int status = 0;
                String feedbackTitle = "";
                JSONArray subDataArray;
                // Any of the four fields missing skips only this conversation; later conversations
                // are still processed.
                try {
                    conversationId = subJsonObject.getInt("iConversationId");
                    status = subJsonObject.getInt("iStatus");
                    subDataArray = subJsonObject.getJSONArray("aData");
                    feedbackTitle = subJsonObject.getString("sFeedbackTitle");
                } catch (JSONException e) {
                    continue;
                }

                ArrayList<ConversationDetailBean> conversationDetailArrayList = new ArrayList<ConversationDetailBean>();
                // Every message returned counts as unread: an aData of 3 messages gives
                // unreadCount 3 and adds 3 to totalUnreadNum.
                int unreadCount = subDataArray.length();
                totalUnreadNum += unreadCount;
                // Starts from a fixed literal and is replaced by each dtCreateTime for which
                // Helper.compareTime(current, candidate) is true; with no messages it stays at
                // that literal.
                String sfetchLateUpdateDate = "2015-08-01 14:00:00";
                for (int j=0; j<unreadCount; ++j) {
                    JSONObject conversationObject = subDataArray.getJSONObject(j);
                    String sAuthor = conversationObject.getString("sAuthor");
                    String sLateUpdateDate = conversationObject.getString("dtCreateTime");
                    if (Helper.compareTime(sfetchLateUpdateDate, sLateUpdateDate)) {
                        sfetchLateUpdateDate = sLateUpdateDate;
                    }
                    String sContent = "";
                    ArrayList<String> imageList = new ArrayList<String>();

                    int iAddType = conversationObject.getInt("iAddType");
                    // iAddType 2 marks an image message: its sContent is a URL to download, and
                    // the bean keeps empty text plus the local path; any other type keeps sContent
                    // as text.
                    if (iAddType != 2) {
                        sContent = conversationObject.getString("sContent");
                    } else if (iAddType == 2) {
                        sContent = "";
                        String path = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.IMAGE_PATH;
                        // The image file name is derived from the message's create time, so two
                        // image messages with the same dtCreateTime map to the same file.
                        String name = Helper.dataString(Helper.getDateFromString(sLateUpdateDate));

                        File dir = new File(path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        String imagePath = path + name;
                        File file = new File(imagePath);
                        // The download runs asynchronously; imagePath is stored in the bean before
                        // the file has any content.
                        downloadImageFromUrl(conversationObject.getString("sContent"), file);
                        imageList.add(imagePath);
                    }

                    ConversationDetailBean conversationDetail = new ConversationDetailBean(sAuthor, sContent, sLateUpdateDate, imageList);
                    IMLogger.d("ConversationDetail = " + conversationDetail.toString());
                    conversationDetailArrayList.add(conversationDetail);
                }

                // A conversation with no returned messages gets no detail write.
                if (conversationDetailArrayList.size() > 0) {
                    String target = Constants.FILES_STORE_ROOT_PATH + File.separator + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_DETAIL_DIRECTORY + conversationId;
                    fileDetailUtils.objectWrite(conversationDetailArrayList, target, true);
                }
                // A conversation that is not in the stored list is appended to both status files
                // with status 1 and category -1, and to the list, which may be written back below.
                boolean isKnown = isStoredConversation(conversationId);
                // The check covers the list read at the start of the pull plus conversations
                // already appended earlier in this same pass, so a repeated id in one reply is
                // appended once.
                if(isKnown == false) {
                    String targetStatus = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_STATUS_FILE;
                    String targetStatusTime = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_SUPPORT_NEW_TIME;
                    ConversationStatusBean conversationStatus = new ConversationStatusBean(conversationId, ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED, feedbackTitle, Helper.translateDate2String(Helper.getDateFromString(sfetchLateUpdateDate)), -1);
                    fileStatusUtils.objectWrite(conversationStatus, targetStatus, true);
                    fileStatusUtils.objectWrite(conversationStatus, targetStatusTime, true);
                    arrayListConversationStatus.add(conversationStatus);
                }

                // Only the first entry with this id is updated, and its unread count is
                // overwritten with this pull's message count, not added: stored 2 and 3 returned
                // gives 3. A conversation appended just above matches too when it ended or
                // returned messages.
                if ((status == ConversationStatusBean.STATUS_END_SUPPORTER) || (conversationDetailArrayList.size() > 0)) {
                    if (arrayListConversationStatus != null) {
                        for (ConversationStatusBean con : arrayListConversationStatus) {

                            if (con.getConversationId() == conversationId) {
                                isNeedUpdateListView = true;
                                con.setStatus(status);
                                con.setUnreadMessageCount(unreadCount);
                                // the last update time is not refreshed when status is 0
                                if(status != ConversationStatusBean.STATUS_END_SUPPORTER){
                                    con.setLastUpdate(Helper.translateDate2String(Helper.getDateFromString(sfetchLateUpdateDate)));
                                    IMLogger.d("con.setLastUpdate(Helper.translateDate2String(Helper.getDateFromString(sLargeestLastUpDate))):" + sfetchLateUpdateDate);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // Both variants notify mainHandler. Nothing is sent when no message came back.
            if (mainHandler != null && totalUnreadNum >0) {
                IMLogger.d("totalUnreadCount = " + totalUnreadNum);
                mainHandler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_BUTTON);
            }

            // The in-memory list, with the conversations added in this pass, is written back here.
            // It is rewritten to both the status file and the support-new-time file so the two stay
            // in step.
            if (fileStatusUtils != null && isNeedUpdateListView) {
                IMLogger.d(" status or last_date have updated, Need to refresh conversation_status file ");
                String target =  Constants.FILES_STORE_ROOT_PATH + File.separator + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator +  Constants.CONVERSATION_STATUS_FILE;
                String targetTime = Constants.FILES_STORE_ROOT_PATH + File.separator + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_SUPPORT_NEW_TIME;
                fileStatusUtils.objectWrite(arrayListConversationStatus,target,false);
                fileStatusUtils.objectWrite(arrayListConversationStatus,targetTime, false);
            }
        }
        catch(JSONException e){
            IMLogger.e("JSONException = " + e.getMessage());
        }
        catch(UnsupportedEncodingException e){
            IMLogger.e("UnsupportedEncodingException = " + e.getMessage());
        }

        // Runs after the try whether it finished or caught a JSON or encoding error, so the
        // listener gets code 1 with the unread total read from disk, or -1 when initialize has not
        // run.
        if(listener != null) {

            IMSDKHelpGetResult getResult = new IMSDKHelpGetResult(1);
            getResult.count = getTotalUnreadMessageFromLocal();
            listener.onResult(getResult);
        }
    }

    /**
     * handle pull feedback result for a request that carried only the open id
     * @param result
     *  Http get result
     * @param params
     *      Http get param
     * @param listener
     *      feedback listener
     */
    private void managePullFeedbackResultWithOpenId(byte[] result, RequestParams params, IMSDKResultListener listener) {
        try {
            boolean isNeedUpdateListView = false;

            JSONArray dataJsonArray = Helper.headerParse(result);
            if (dataJsonArray == null) {
                throw new JSONException("pullReponse refused");
            }

            int totalUnreadNum = 0;
            for (int i=0; i<dataJsonArray.length(); ++i) {
                JSONObject subJsonObject = dataJsonArray.getJSONObject(i);
                int conversationId = 0;
                int status = 0;
                String feedbackTitle = "";
                JSONArray subDataArray;
                // All four fields are required here as well, so reading sFeedbackTitle before
                // aData does not change which conversations are skipped.
                try {
                    conversationId = subJsonObject.getInt("iConversationId");
                    status = subJsonObject.getInt("iStatus");
                    feedbackTitle = subJsonObject.getString("sFeedbackTitle");
                    subDataArray = subJsonObject.getJSONArray("aData");
                } catch (JSONException e) {
                    continue;
                }

                ArrayList<ConversationDetailBean> conversationDetailArrayList = new ArrayList<ConversationDetailBean>();
                int unreadCount = subDataArray.length();
                // As in the other handler, each returned message counts as unread and the sum
                // drives the mainHandler notice.
                totalUnreadNum += unreadCount;
                // The latest create time starts from the same fixed literal and follows the same
                // Helper.compareTime rule.
                String sLargeestLastUpDate = "2015-08-01 14:00:00";
                for (int j=0; j<unreadCount; ++j) {
                    JSONObject conversationObject = subDataArray.getJSONObject(j);

                    String sAuthor = conversationObject.getString("sAuthor");
                    String sLateUpdateDate = conversationObject.getString("dtCreateTime");
                    if (Helper.compareTime(sLargeestLastUpDate, sLateUpdateDate)) {
                        sLargeestLastUpDate = sLateUpdateDate;
                    }
                    String sContent = "";
                    ArrayList<String> imageList = new ArrayList<String>();

                    int iAddType = conversationObject.getInt("iAddType");
                    if (iAddType != 2) {
                        sContent = conversationObject.getString("sContent");
                    } else if (iAddType == 2) {
                        sContent = "";
                        String path = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.IMAGE_PATH;
                        String name = Helper.dataString(Helper.getDateFromString(sLateUpdateDate));

                        File dir = new File(path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        String imagePath = path + name;
                        File file = new File(imagePath);
                        // The local path is recorded at once while the image download completes
                        // later.
                        downloadImageFromUrl(conversationObject.getString("sContent"), file);
                        imageList.add(imagePath);
                    }

                    ConversationDetailBean conversationDetail = new ConversationDetailBean(sAuthor, sContent, sLateUpdateDate, imageList);
                    IMLogger.d("ConversationDetail = " + conversationDetail.toString());
                    conversationDetailArrayList.add(conversationDetail);
                }

                // In this variant a conversation that returned messages and is not in the stored
                // list is written to both status files with status 2 and category -1.
                if (conversationDetailArrayList.size() > 0) {
                    String target = Constants.FILES_STORE_ROOT_PATH + File.separator + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_DETAIL_DIRECTORY + conversationId;
                    fileDetailUtils.objectWrite(conversationDetailArrayList, target, true);

                    // Checked against the list read at the start of the pull plus entries appended
                    // earlier in this pass.
                    if (!isStoredConversation(conversationId)) {
                        String targetStatus = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_STATUS_FILE;
                        String targetStatusTime = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_SUPPORT_NEW_TIME;
                        ConversationStatusBean conversationStatus = new ConversationStatusBean(conversationId, ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, feedbackTitle, Helper.translateDate2String(Helper.getDateFromString(sLargeestLastUpDate)), -1);
                        fileStatusUtils.objectWrite(conversationStatus, targetStatus, true);
                        fileStatusUtils.objectWrite(conversationStatus, targetStatusTime, true);
                        arrayListConversationStatus.add(conversationStatus);
                    }
                }

                // Overwrites status and unread count of the first matching entry, including one
                // appended just above, and sets the write-back flag.
                if ((status == ConversationStatusBean.STATUS_END_SUPPORTER) || (conversationDetailArrayList.size() > 0)) {
                    if (arrayListConversationStatus != null) {
                        for (ConversationStatusBean con : arrayListConversationStatus) {

                            if (con.getConversationId() == conversationId) {
                                isNeedUpdateListView = true;
                                con.setStatus(status);
                                con.setUnreadMessageCount(unreadCount);
                                // the last update time is not refreshed when status is 0
                                if( status != ConversationStatusBean.STATUS_END_SUPPORTER){
                                    con.setLastUpdate(Helper.translateDate2String(Helper.getDateFromString(sLargeestLastUpDate)));
                                    IMLogger.d("con.setLastUpdate(Helper.translateDate2String(Helper.getDateFromString(sLargeestLastUpDate))):" + sLargeestLastUpDate);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // mainHandler is told only when at least one message came back in this reply.
            if(mainHandler != null && totalUnreadNum >0) {
                IMLogger.d("totalUnreadCount = " + totalUnreadNum);
                mainHandler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_BUTTON);
            }

            // The edited list, including conversations appended in this pass, replaces the
            // contents of both status files.
            if (fileStatusUtils != null && isNeedUpdateListView) {

                IMLogger.d(" status or last_date have updated, Need to refresh conversation_status file ");
                String target =  Constants.FILES_STORE_ROOT_PATH + File.separator + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator +  Constants.CONVERSATION_STATUS_FILE;
                String targetTime = Constants.FILES_STORE_ROOT_PATH + File.separator + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_SUPPORT_NEW_TIME;
                fileStatusUtils.objectWrite(arrayListConversationStatus,target,false);
                fileStatusUtils.objectWrite(arrayListConversationStatus,targetTime, false);
            }
        }
        catch(JSONException e){
            IMLogger.e("JSONException = " + e.getMessage());
        }
        catch(UnsupportedEncodingException e){
            IMLogger.e("UnsupportedEncodingException = " + e.getMessage());
        }

        // Reached after success or a caught JSON or encoding error; the count comes from the
        // status file on disk.
        if(listener != null) {
            IMSDKHelpGetResult getResult = new IMSDKHelpGetResult(1);
            getResult.count = getTotalUnreadMessageFromLocal();
            listener.onResult(getResult);
        }
    }

    /**
     * translate Add Feedback Conversation Image Result
     * @param result
     *      result
     * @param informUser
     *      inform user listen result
     */
    private void manageFeedbackConversationImageResult(byte[] result, final IInformUser informUser){
        try{
            IMAddFeedbackRetBaseBean feedbackRet = new IMAddFeedbackRetBaseBean(new String(result,"UTF-8"));
            IMLogger.d(feedbackRet.toUnityString());
            // A nonzero code or missing data is a failure: informUser gets null.
            if((feedbackRet.code == 0) && (feedbackRet.data != null)){
                String date = Helper.translateDate2String(null);
                String statusPath = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_STATUS_FILE;
                if(informUser != null){
                    informUser.informUser(new ConversationStatusBean());
                }

            } else if(informUser != null){
                informUser.informUser(null);
            }
        }catch (UnsupportedEncodingException e){
            IMLogger.w("IMSDKHelpManager sendFeedbackConversationImage catch UnsupportedEncodingException : " + e.getMessage());
            if(informUser != null){
                informUser.informUser(null);
            }
        }
        catch (JSONException e){
            IMLogger.w("IMSDKHelpManager sendFeedbackConversationImage catch JSONException : " + e.getMessage());
            if(informUser != null){
                informUser.informUser(null);
            }
        }finally {
            WaitingDialog.getInstance().scheduleHideDialog();
        }
    }

    /**
     * translate Add Feedback Report Text And Image Result
     * @param result
     *      result
     * @param params
     *      text and image feedback param
     * @param request
     *      text and image feedback report info
     * @param informUser
     *      listen result
     */
    private void manageFeedbackReportTextAndImageResult(byte[] result, final RequestParams params, final IMSDKHelpRequestInfo.FeedbackReportTextAndImageRequest request, final IInformUser informUser){
        try {
            IMAddFeedbackRetBaseBean feedbackRet = new IMAddFeedbackRetBaseBean(new String(result, "UTF-8"));
            IMLogger.d(feedbackRet.toUnityString());

            if ((feedbackRet.code == 0) && (feedbackRet.data != null)) {
                // request.path must be non-null. With an empty path list no upload starts, so
                // informUser is never called from this branch.
                sumCount = request.path.size();
                sendCount = 0;
                isSuccess = true;
                isReturn = false;
                for (int i=0; i<request.path.size(); ++i) {
                    // Each upload gets the same params object, which uploadFeedbackReportImage
                    // changes in place on success.
                    final IMSDKHelpRequestInfo.UploadFeedbackReportImageRequest imageRequest = new IMSDKHelpRequestInfo.UploadFeedbackReportImageRequest(request.path.get(i), feedbackRet.data.conversationId);
                    uploadFeedbackReportImage(params, imageRequest, new IInformUser() {
                        @Override
                        public void informUser(Object uploadResult) {

                            synchronized (lock) {
                                sendCount++;
                            }

                            IMLogger.d("sendCount is " + sendCount + " sumCount is : " +sumCount + " isSuccess : " + isSuccess);
                            // Example with 3 images: the third callback brings sendCount to 3, and
                            // if isSuccess is still true the conversation is stored and the caller
                            // receives its status bean; >= also covers counts that pass sumCount.
                            if((sendCount >= sumCount) && (isSuccess == true)) {
                                String date = Helper.translateDate2String(null);
                                String target = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_STATUS_FILE;
                                String targetTime = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_SUPPORT_NEW_TIME;

                                if (informUser != null) {
                                    ConversationStatusBean conversationStatus = new ConversationStatusBean(feedbackRet.data.conversationId, ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, request.feedbackTitle, date, request.categoryId);
                                    fileStatusUtils.objectWrite(conversationStatus, target, true);
                                    fileStatusUtils.objectWrite(conversationStatus, targetTime, true);

                                    informUser.informUser(conversationStatus);
                                }

                                // The detail bean lists the local image paths from the request,
                                // not the URLs returned by the uploads.
                                ConversationDetailBean converstaionDetail = new ConversationDetailBean(request.fromWho, request.feedbackContent, date, request.path);
                                target = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_DETAIL_DIRECTORY + feedbackRet.data.conversationId;
                                fileDetailUtils.objectWrite(converstaionDetail, target, true);
                            } else if(isSuccess == false){
                                if (isReturn == false) {
                                    if (informUser != null) {
                                        informUser.informUser(null);
                                    }
                                }
                                isReturn = true;
                            }
                        }
                    });
                }
            } else {
                if (informUser != null) {
                    informUser.informUser(null);
                }
            }
        } catch (UnsupportedEncodingException e) {
            IMLogger.w("IMSDKHelpManager manageFeedbackReportTextAndImageResult catch UnsupportedEncodingException : " + e.getMessage());
            if (informUser != null) {
                informUser.informUser(null);
            }
        }catch (JSONException e) {
            IMLogger.w("IMSDKHelpManager manageFeedbackReportTextAndImageResult catch JSONException : " + e.getMessage());
            if (informUser != null) {
                informUser.informUser(null);
            }
        } finally {
            // This hide is scheduled when the text reply is handled, before the image uploads
            // finish; each upload schedules its own hide as well.
            WaitingDialog.getInstance().scheduleHideDialog();
        }
    }

    /**
     * translate add feedback image report
     * @param result
     *      result about image and text report
     * @param informUser
     *      inform user listen result
     */
    private void manageFeedbackReportImageResult(byte[] result, final IInformUser informUser){
        try{
            IMAddFeedbackRetBaseBean feedbackRet = new IMAddFeedbackRetBaseBean(new String(result, "UTF-8"));
            IMLogger.d(feedbackRet.toUnityString());
            if((feedbackRet.code != 0) || (feedbackRet.data == null)){
                isSuccess = false;
            }
        } catch (UnsupportedEncodingException e) {
            IMLogger.w("IMSDKHelpInfo manageFeedbackReportImageResult catch UnsupportedEncodingException : " + e.getMessage());
            isSuccess = false;
        } catch (JSONException e) {
            IMLogger.w("IMSDKHelpInfo manageFeedbackReportImageResult catch JSONException : " + e.getMessage());
            isSuccess = false;
        } finally {
            WaitingDialog.getInstance().scheduleHideDialog();
            if(informUser != null){
                informUser.informUser(null);
            }
        }
    }

    /**
     * download html from url
     * @param url
     *      net url
     * @param file
     *       html
     */
    private void downloadPageFromUrl(final String url, final File file){

        IMLogger.d("IMSDKHelpManager downloadPageFromUrl : " + url);
        asyncHttpClient.get(url, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                IMLogger.w("download page onFailure with url : " + url);
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] bytes) {

                IMLogger.d("IMSDKHelpManager downloadPageFromUrl : ");
                if((bytes == null) || (bytes.length <= 0)){
                    return;
                }

                BufferedOutputStream out = null;
                try {
                    if(file == null) {
                        IMLogger.e("file must not be null !!!");
                        return;
                    }

                    if(!file.exists()){
                        file.createNewFile();
                    }

                    // A FileOutputStream without append replaces any earlier page content in the
                    // file.
                    out = new BufferedOutputStream(new FileOutputStream(file));
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    IMLogger.w("IMSDKHelpManager downloadPageFromUrl catch IOException : " + e.getMessage());
                } finally {
                    if(out != null){
                        FileUtils.closeQuietly(out);
                    }
                }
            }
        });
    }

    /**
     * download image from url
     * @param url
     *      net url
     * @param file
     *      image
     */
    private void downloadImageFromUrl(final String url, final File file){

        asyncHttpClient.get(url, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] imageData) {

                BufferedOutputStream out = null;
                try {
                    if(file == null) {
                        IMLogger.e("file must not be null !!!");
                        return;
                    }

                    if(!file.exists()){
                        file.createNewFile();
                    }

                    // The file is overwritten with the image bytes; an IOException is logged and
                    // the stream is closed in finally.
                    out = new BufferedOutputStream(new FileOutputStream(file));
                    out.write(imageData);
                    out.flush();
                } catch (IOException e) {
                    IMLogger.w("IMSDKHelpManager downloadImageFromUrl catch IOException : " + e.getMessage());
                } finally {
                    FileUtils.closeQuietly(out);
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] imageData, Throwable error) {
                IMLogger.w("IMSDKHelpManager downloadImageFromUrl wrong : " + url);
            }
        });
    }

    /**
     * get vote faq params
     * @param option
     *      useful or not
     * @param faqId
     *      faq id
     * @return
     */
    private RequestParams buildVoteFAQRequestParams(int option, String faqId){

        RequestParams params = new RequestParams();
        params.put("iAppId", String.valueOf(IMSDKHelpInfo.getGameId()));
        params.put("iFaqId", faqId);
        params.put("sOpenId", IMSDKHelpInfo.getOpenId());
        params.put("iOption", String.valueOf(option));
        IMLogger.d("voteFAQ params: " + params.toString());
        return params;
    }

    /**
     * whether the stored conversation list read by readConversationStatus holds this id
     */
    private boolean isStoredConversation(int conversationId){
        // A linear scan of the in-memory list; an empty list gives false.
        for (ConversationStatusBean con : arrayListConversationStatus) {
            if (con.getConversationId() == conversationId) {
                return true;
            }
        }
        return false;
    }

    /**
     * read conversation status from local file
     */
    private void readConversationStatus(){
        fileStatusUtils = new IMFileUtils<ConversationStatusBean>();
        String target = Constants.FILES_STORE_ROOT_PATH + File.separator + Constants.USERS_DIRECTORY  + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_STATUS_FILE;
        arrayListConversationStatus = fileStatusUtils.objectRead(target);
    }

    /**
     * get Pull Feedback Params
     * @return
     *  request params
     */
    private RequestParams buildPullFeedbackRequestParameter(){

        fileStatusUtils = new IMFileUtils<ConversationStatusBean>();
        String target = Constants.FILES_STORE_ROOT_PATH + File.separator + Constants.USERS_DIRECTORY  + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_SUPPORT_NEW_TIME;
        ArrayList<ConversationStatusBean> arrayListConversationStatusTmp = fileStatusUtils.objectRead(target);
        StringBuffer idBuf = new StringBuffer();
        StringBuffer lastDateBuf = new StringBuffer();

        int length = arrayListConversationStatusTmp.size();
        for(int i=0; i<length; ++i){

            ConversationStatusBean statusTmp = arrayListConversationStatusTmp.get(i);
            if(statusTmp.getStatus() != ConversationStatusBean.STATUS_END_SUPPORTER){
                // separate from the previously appended entry
                if(idBuf.length() > 0){
                    idBuf.append(",");
                    lastDateBuf.append(",");
                }
                idBuf.append(statusTmp.getConversationId());
                // Each stored last-update string is parsed and reformatted through Helper, so the
                // server receives dates in one format regardless of how they were stored.
                lastDateBuf.append(Helper.translateDate2String(Helper.getDateFromString(statusTmp.getLastUpdate())));
            }
        }

        IMLogger.d("conversationId = " + idBuf.toString());

        RequestParams params = new RequestParams();
        params.add("iAppId", String.valueOf(IMSDKHelpInfo.getGameId()));
        if(idBuf == null || idBuf.length() == 0) {
            params.add("sOpenId", IMSDKHelpInfo.getOpenId());
        } else {
            params.add("sConversationIdStr",  idBuf.toString());
            params.add("sConvLastUpdateStr", lastDateBuf.toString());
            params.add("sOpenId", IMSDKHelpInfo.getOpenId());
        }

        return params;
    }

    /**
     * The base is the prefix itself when it ends with a separator, else its parent, or the current
     * directory when there is none. Canonical paths resolve ".." segments, and the trailing
     * separator stops a sibling such as faq/details from matching faq/detail/; getCanonicalPath
     * may throw IOException.
     */
    private static boolean isWithinDirectory(String prefix, File file) throws IOException {
        File base = (prefix.endsWith(File.separator) || prefix.endsWith("/")) ? new File(prefix) : new File(prefix).getParentFile();
        if (base == null) {
            base = new File(".");
        }
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Joins the map's non-null pairs as key=value with '&' between them, each side URL-encoded as
     * UTF-8: {"q": "a b"} gives "q=a+b". Order follows the map's iteration order, and the encoding
     * exception, which UTF-8 never raises, is rethrown unchecked.
     */
    private String encodeParams(Map<String, String> params) {
        final StringBuilder encodedParams = new StringBuilder();
        try {
            final Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<String, String> entry = iterator.next();
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

                if (iterator.hasNext()) {
                    encodedParams.append('&');
                }
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: UTF-8", uee);
        }
    }
}
