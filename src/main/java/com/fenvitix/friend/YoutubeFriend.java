/*
 * Shares videos to YouTube by one of two paths: an ACTION_SEND intent handed to the installed
 * YouTube app, or an upload through the YouTube Data API after the user picks a Google account.
 * Both paths are asynchronous. Each relies on a handler registered under key 3 in
 * GoogleLifeCycleObserver.mActivityMessageQueue, placed there before the matching activity starts
 * so that its result can be routed back. The Data API path runs RequestTask on a background
 * thread, which checks for a channel and uploads the file; on an auth error the user can resolve,
 * it asks for consent and retries with a new task. Results always go to IT.onPluginRetCallback
 * with id 201, and sendMessage and queryFriends are rejected.
 */
package com.fenvitix.friend;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.fenvitix.GoogleLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> Youtube share plugin.
 */
public class YoutubeFriend implements FriendInterface {

    /**
     * One credential per instance, shared with every RequestTask it starts. The account picked in
     * the chooser is stored on it, so a retry after consent reuses that account.
     */
    private final GoogleAccountCredential mCredential;

    private static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    /**
     * Request code for the YouTube app share; the app-path handler reacts only to results carrying
     * this code.
     */
    private static final int SHARE_TO_YOUTUBE_APP = 369;
    /**
     * extra_json_ key whose boolean value asks for the YouTube app path first. If it is absent,
     * not a boolean, or the JSON cannot be parsed, the value is false.
     */
    private static final String SHARE_APP_FIRST = "share_app_first";

    // OAuth scopes for uploading videos and reading channel data
    private static final String[] SCOPES = {YouTubeScopes.YOUTUBE_UPLOAD, YouTubeScopes.YOUTUBE_READONLY};

    /**
     * Request codes for the account chooser and the consent screen; each handler compares the
     * incoming requestCode against these before acting.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1000;
    private static final int REQUEST_CONSENT = 1001;

    public YoutubeFriend(String seqID) {
        INTLLog.i("[" + seqID + "] YoutubeFriend init");
        // ExponentialBackOff makes the credential retry token fetches with growing delays. The
        // context is the activity current when the instance is built.
        mCredential = GoogleAccountCredential.usingOAuth2(INTLSDK.getActivity(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
    }

    @Override
    public void share(final INTLBaseParams baseParams, final INTLFriendReqInfo reqInfo) {
        // Only video sharing is supported.
        if (reqInfo.type_ == 10004) {
            boolean isYoutubeInstalled = INTLTools.isAppInstalled(INTLSDK.getActivity(), YOUTUBE_PACKAGE_NAME);
            if (isShareAppFirst(reqInfo.extra_json_) && isYoutubeInstalled) {
                shareVideoToApp(baseParams, reqInfo);
            } else {
                shareVideoByDataApi(baseParams, reqInfo);
            }

        } else {
            // Other types get INTLResult(201, 7) at once, and no activity is started.
            INTLLog.e("[" + baseParams.seq_id_ + "], no support for share type: " + reqInfo.type_);
            IT.onPluginRetCallback(201,
                    new INTLResult(201, 7), baseParams.seq_id_);
        }
    }

    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.e("[" + baseParams.seq_id_ + "], no support for sendMessage");
        // Always rejected with INTLResult(202, 7) on callback id 201. queryFriends below does the
        // same with 203.
        IT.onPluginRetCallback(201,
                new INTLResult(202, 7), baseParams.seq_id_);
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams params, int methodID) {
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }

    @Override
    public void queryFriends(INTLBaseParams baseParams, int offset, int limit, boolean withSelf) {
        INTLLog.e("[" + baseParams.seq_id_ + "], no support for queryFriends");
        IT.onPluginRetCallback(201,
                new INTLResult(203, 7), baseParams.seq_id_);
    }

    private void shareVideoToApp(final INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        final Activity activity = INTLSDK.getActivity();
        // For package com.example.game the authority is com.example.game.youtube.provider.
        // getUriForFile only works when the host app declares a FileProvider with that authority
        // whose paths cover the video's directory.
        final String authority = activity.getPackageName() + ".youtube.provider";

        // An empty media path is reported as INTLResult(201, 11) without launching anything.
        if (EmptyUtils.isNonEmpty(reqInfo.media_path_)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage(YOUTUBE_PACKAGE_NAME);
            shareIntent.putExtra(Intent.EXTRA_TITLE, reqInfo.title_);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, reqInfo.description_);

            shareIntent.setType("video/*");
            final Uri uri = FileProvider.getUriForFile(activity, authority, new File(reqInfo.media_path_));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Read access is granted both explicitly to the YouTube package and through the intent
            // flag, so the app can open the content Uri rather than a raw file path.
            activity.grantUriPermission(YOUTUBE_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PackageManager pm = activity.getPackageManager();
            // If no activity in the YouTube package accepts this intent, INTLResult(201, 15) is
            // reported and no handler is registered.
            if (pm.resolveActivity(shareIntent, 0) != null) {
                // Registered before startActivityForResult so the result for request 369 finds it.
                // The handler removes itself only for that code, then reports INTLResult(201, 0)
                // whatever resultCode came back.
                GoogleLifeCycleObserver.mActivityMessageQueue.put(3, new IActivityEventHandler() {

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        INTLLog.i("[" + baseParams.seq_id_ + "] " + "onActivityResult, requestCode : " +
                                requestCode + ", " + "resultCode : " + resultCode);
                        if (requestCode == SHARE_TO_YOUTUBE_APP) {
                            GoogleLifeCycleObserver.mActivityMessageQueue.delete(3);
                            IT.onPluginRetCallback(201,
                                    new INTLResult(201, 0), baseParams.seq_id_);
                        }
                    }
                });
                activity.startActivityForResult(shareIntent, SHARE_TO_YOUTUBE_APP);

            } else {
                IT.onPluginRetCallback(201,
                        new INTLResult(201, 15), baseParams.seq_id_);
            }

        } else {
            IT.onPluginRetCallback(201,
                    new INTLResult(201, 11), baseParams.seq_id_);
        }
    }

    private void shareVideoByDataApi(final INTLBaseParams baseParams, final INTLFriendReqInfo reqInfo) {
        // Without Google Play services the account chooser cannot run, so INTLResult(201, 16) is
        // reported and nothing is started.
        if (isGooglePlayServicesAvailable()) {
            // Registered before the chooser starts. Unlike the app-path handler, it removes itself
            // on the first result of any request code, then acts only on REQUEST_ACCOUNT_PICKER.
            GoogleLifeCycleObserver.mActivityMessageQueue.put(3, new IActivityEventHandler() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    GoogleLifeCycleObserver.mActivityMessageQueue.delete(3);
                    INTLLog.i("[" + baseParams.seq_id_ + "] " + "onActivityResult, requestCode : " +
                            requestCode + ", " + "resultCode : " + resultCode);
                    // On RESULT_OK the chosen account is stored on the shared credential, and a
                    // new RequestTask uploads in the background. Any other chooser result, such as
                    // a cancel, reports INTLResult(201, 2).
                    if (requestCode == REQUEST_ACCOUNT_PICKER && resultCode == Activity.RESULT_OK) {
                        final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        INTLLog.d("Selected account name: " + accountName);
                        mCredential.setSelectedAccountName(accountName);
                        new RequestTask(baseParams, getAppName(), reqInfo, mCredential).execute();
                    } else if (requestCode == REQUEST_ACCOUNT_PICKER) {
                        IT.onPluginRetCallback(201,
                                new INTLResult(201, 2), baseParams.seq_id_);
                    }
                }

            });
            // Opens the Google account chooser. Its result returns through the handler above with
            // request code 1000.
            INTLSDK.getActivity().startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);

        } else {
            INTLLog.e("Google play services is unavailable.");
            IT.onPluginRetCallback(201,
                    new INTLResult(201, 16), baseParams.seq_id_);
        }

    }

    /**
     * True only for ConnectionResult.SUCCESS; any other status, such as an update being required,
     * counts as unavailable.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(INTLSDK.getActivity());
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Returns the app's visible label, which becomes the YouTube client's application name. It
     * returns an empty string when there is no activity or the lookup throws.
     */
    private String getAppName() {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("Activity is null");
            return "";
        }

        PackageManager packageManager = activity.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Exception e) {
            // Not gonna enter here.
            INTLLog.e("Not gonna enter here, but if occur: " + e.getMessage());
            return "";
        }
    }

    private boolean isShareAppFirst(String extraJson) {
        boolean isShareAppFirst = false;
        try {
            JSONObject jsonObject = new JSONObject(extraJson);
            if (jsonObject.has(SHARE_APP_FIRST)) {
                // getBoolean accepts true or false, or the strings "true" and "false". Any other
                // value, like bad JSON, throws a JSONException that is logged, leaving the result
                // false.
                isShareAppFirst = jsonObject.getBoolean(SHARE_APP_FIRST);
            }
        } catch (JSONException e) {
            INTLLog.w("Parse extraJson for " + SHARE_APP_FIRST + " failed, message: " + e.getMessage());
        }
        return isShareAppFirst;
    }

    /**
     * Runs the Data API upload off the main thread and reports its outcome in onPostExecute. An
     * AsyncTask instance runs only once, so a retry after consent builds a new task.
     */
    static class RequestTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Negative internal codes that onPostExecute turns into follow-up actions. They cannot
         * clash with the 0, 11 or 9999 that insertVideo returns.
         */
        private static final int RECOVERABLE_ERROR = -2;
        private static final int NO_CHANNEL_ERROR = -3;

        private final YouTube mService;
        private final INTLBaseParams mParams;
        private final INTLFriendReqInfo mReqInfo;
        private final GoogleAccountCredential mCredential;
        private final String mAppName;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
         * main thread.
         */
        private IOException mRecoverableError;

        RequestTask(INTLBaseParams params, String appName, INTLFriendReqInfo reqInfo, GoogleAccountCredential credential) {
            mParams = params;
            mReqInfo = reqInfo;
            mCredential = credential;
            mAppName = appName;

            // YouTube object to interact with YouTube Data API
            HttpTransport transport = new ApacheHttpTransport();
            JsonFactory jsonFactory = new AndroidJsonFactory();

            // The credential is passed as the request initializer, so each API call carries the
            // chosen account's token. The YOUTUBE_API_ROOT_URL config key can override the root
            // URL; otherwise the library default is used.
            mService = new YouTube.Builder(transport, jsonFactory, credential)
                    .setApplicationName(appName)
                    .setRootUrl(INTLConfig.getConfig("YOUTUBE_API_ROOT_URL", YouTube.DEFAULT_ROOT_URL))
                    .build();
        }

        @Override
        protected Integer doInBackground(Void... params) {    // Call googleApi via another thread in order to avoid blocking the main thread.
            int retCode;
            try {
                // The channel check runs first. A user with no channel gets NO_CHANNEL_ERROR, and
                // no upload is attempted.
                if (isChannelExist()) {
                    retCode = insertVideo();
                } else {
                    retCode = NO_CHANNEL_ERROR;
                }

            } catch (IOException e) {
                e.printStackTrace();

                // Only UserRecoverableAuthIOException is kept, because it carries the consent
                // Intent. Every other IOException, including a failure to open the video file,
                // maps to 9999.
                if (e instanceof UserRecoverableAuthIOException) {
                    mRecoverableError = e;
                    retCode = RECOVERABLE_ERROR;
                } else {
                    retCode = 9999;
                }
            }
            return retCode;
        }

        private boolean isChannelExist() throws IOException {
            // Lists the channels of the authorized user with the "snippet,status" parts.
            ChannelListResponse channelListResponse = mService.channels().list("snippet,status").setMine(true).execute();
            List<Channel> channels = channelListResponse.getItems();
            INTLLog.i("Channels: " + channels);
            return channels != null && !channels.isEmpty();
        }

        private int insertVideo() throws IOException {
            File videoFile = new File(mReqInfo.media_path_);
            // A missing file returns 11 before any stream is opened. onPostExecute forwards it
            // unchanged as INTLResult(201, 11).
            if (!videoFile.exists()) {
                INTLLog.w("reqInfo.media_path file is not exists");
                return 11;
            }

            InputStreamContent mediaContent = new InputStreamContent("application/octet-stream", new BufferedInputStream(new FileInputStream(videoFile)));
            // The content length comes from the file size, so the client knows how many bytes the
            // upload carries.
            mediaContent.setLength(videoFile.length());

            // Currently using default values for other fields.
            Video video = new Video();
            VideoSnippet videoSnippet = new VideoSnippet();
            videoSnippet.setDescription(mReqInfo.description_);
            videoSnippet.setTitle(mReqInfo.title_);
            video.setSnippet(videoSnippet);

            String privacyStatus = "public";
            try {
                // privacy_status in extra_json_ replaces the default "public". A missing key or
                // bad JSON throws a JSONException, which is logged, and "public" stays in place.
                privacyStatus = new JSONObject(mReqInfo.extra_json_).getString("privacy_status");
                INTLLog.d("privacyStatus from extraJson: " + privacyStatus);
            } catch (JSONException e) {
                INTLLog.w("Convert extraJson error: " + e.getMessage());
            }

            VideoStatus status = new VideoStatus();
            status.setPrivacyStatus(privacyStatus);
            video.setStatus(status);

            Video response;
            try {
                response = mService.videos().insert("snippet,status", video, mediaContent).execute();
            } finally {
                // The stream is closed whether or not the insert call throws, so a failed upload
                // does not leave the file open.
                mediaContent.getInputStream().close();
            }

            INTLLog.i("response: " + response);
            VideoStatus respStatus = response.getStatus();
            if (respStatus != null) {
                INTLLog.i("respStatus: getUploadStatus=" + respStatus.getUploadStatus() + ", getFailureReason=" + respStatus.getFailureReason());
                // Success needs a status in the response with an empty failure reason. A missing
                // status or any failure reason yields 9999.
                if (TextUtils.isEmpty(respStatus.getFailureReason())) {
                    return 0;
                }
            } else {
                INTLLog.w("respStatus: null");
            }
            return 9999;
        }

        // Handles a recoverable auth error by asking the user for consent.
        private void fixUserRecoverableError(final IOException e) {
            INTLLog.i("isUserRecoverableError: true");
            // Launch the recovery intent; on consent the share is retried.
            GoogleLifeCycleObserver.mActivityMessageQueue.put(3, new IActivityEventHandler() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The consent handler clears key 3 on any result, then acts only on
                    // REQUEST_CONSENT. RESULT_OK starts a fresh RequestTask with the same params,
                    // app name, request and credential; any other result reports INTLResult(201,
                    // 2).
                    GoogleLifeCycleObserver.mActivityMessageQueue.delete(3);
                    INTLLog.i("[" + mParams.seq_id_ + "] " + "onActivityResult, requestCode : " +
                            requestCode + ", " + "resultCode : " + resultCode);
                    if (requestCode == REQUEST_CONSENT) {
                        if (resultCode == Activity.RESULT_OK) {
                            INTLLog.i("User consent, retry share video.");
                            new RequestTask(mParams, mAppName, mReqInfo, mCredential).execute();

                        } else {
                            INTLLog.w("User consent failed, cancel to share.");
                            IT.onPluginRetCallback(201,
                                    new INTLResult(201, 2), mParams.seq_id_);
                        }
                    }
                }

            });

            // The cast holds because this method is called only with the exception that
            // doInBackground stored for RECOVERABLE_ERROR. Its Intent opens the consent screen.
            final Intent intent = ((UserRecoverableAuthIOException) e).getIntent();
            INTLSDK.getActivity().startActivityForResult(intent, REQUEST_CONSENT);
        }

        @Override
        protected void onPostExecute(Integer retCode) {
            // Runs on the main thread, so the consent activity can be started from here. Every
            // branch except RECOVERABLE_ERROR reports at once; that one reports later through the
            // consent handler.
            if (retCode == 0) {
                IT.onPluginRetCallback(201,
                        new INTLResult(201, 0), mParams.seq_id_);

            } else if (retCode == RECOVERABLE_ERROR) {
                // Ask for consent now; the consent handler reports later.
                fixUserRecoverableError(mRecoverableError);
            } else if (retCode == NO_CHANNEL_ERROR) {
                final INTLResult result = new INTLResult(201, 19);
                // ret_msg_ is set to a fixed text for the no-channel case.
                result.ret_msg_ = "User has no channel";
                IT.onPluginRetCallback(201, result, mParams.seq_id_);

            } else {
                // The remaining codes pass through unchanged, for example 11 for a missing file or
                // 9999 for API and I/O failures.
                IT.onPluginRetCallback(201,
                        new INTLResult(201, retCode), mParams.seq_id_);
            }
        }
    }

}
