/*
 * Keeps process-wide device, game and user details for the help and feedback module in static
 * fields and turns them into feedback request parameters. initialize must run first: it stores the
 * Context, resolves the package name and the help storage path, and fills client IP, game id,
 * country, version code and, from a cached login, openId and channel. getOpenId, getChannel and
 * both feedback builders re-read the cached login on every call and overwrite the stored openId
 * and channel, falling back to "0" and "Unknown" when the cache is missing or expired. Zone,
 * character, language, platform, device and OS keep their field defaults unless a setter changes
 * them.
 */
package com.tencent.imsdk.android.help.imsdk.base.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.android.api.auth.IMSDKAuthResult;
import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.base.IMDSKDB4Login;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.tools.MetaDataUtils;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKHelpInfo {

    /**
     * Fallback openId written whenever the cached login is not a success result (imsdkRetCode
     * other than 1).
     */
    private static final String DEFAULT_OPENID = "0";
    /**
     * Fallback channel, used both as the field's starting value and whenever the cached login is
     * not a success result.
     */
    private static final String DEFAULT_CHANNEL = "Unknown";

    private static volatile IMSDKHelpInfo instance;

    /**
     * Null until initialize runs; getVersionCode, getAuthResult and getGameIdFromManifest all read
     * it, so those calls depend on initialize having stored a Context first.
     */
    private static Context mCtx;
    private static String mLanguage = "en";
    private static String mZone = "USA";
    private static String mCharacter = "Admin";
    private static String mCountry = "US";
    private static String mClientIp = "0.0.0.0";
    private static int mGameId = 11;
    private static String mOpenId = "0";
    private static String mPlatform = "Android";
    private static String mChannel = DEFAULT_CHANNEL;
    private static String mVersion = "0";
    /**
     * Device model and OS release are read from Build once, when the class loads, and change only
     * through setDevice and setOS.
     */
    private static String mDevice = android.os.Build.MODEL;
    private static String mOS = android.os.Build.VERSION.RELEASE;



    public static void initialize(@NonNull Context context) {
        IMLogger.d("IMSDKHelpInfo initialize...");
        mCtx = context;
        // The package name is resolved only while the constant is empty, so on later initialize
        // calls this block and its directory creation are skipped.
        if (Constants.CURRENT_PACKAGE_NAME.length() <= 0) {
            Constants.CURRENT_PACKAGE_NAME = context.getApplicationContext().getPackageName();
            IMLogger.d("IMSDKHelpInfo CURRENT_PACKAGE_NAME : " + Constants.CURRENT_PACKAGE_NAME);
            File appSpecificDir = new File(Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME);
            if (null != appSpecificDir && !appSpecificDir.exists()) {
                appSpecificDir.mkdirs();
            }
        }
        IMLogger.d("IMSDKHelpInfo in initialize with curPackageName :  "+Constants.CURRENT_PACKAGE_NAME);
        // The help module root becomes the app's external files directory plus the module's
        // relative path, and later file work reads it from Constants.
        String path = mCtx.getExternalFilesDir(null).getAbsolutePath()+ Constants.HELP_MODUL_FILE_PATH;
        Constants.FILES_STORE_ROOT_PATH = path;
        IMLogger.d("IMSDKHelpInfo getExternalFilesDir : "+Constants.FILES_STORE_ROOT_PATH);

        // 获取 IP 地址
        mClientIp = getHostIp();

        // 获取 gameId
        mGameId = getGameIdFromManifest();

        // 获取 Country
        mCountry = getCountryFromLocale();

        // 获取 version
        mVersion = String.valueOf(getVersionCode());

        // 获取 channelId, openId
        IMSDKAuthResult localCacheResult = getAuthResult();
        // Only a success result (code 1) replaces openId and channel here; otherwise they keep
        // whatever values they already had, unlike getOpenId and getChannel, which reset them to
        // the defaults.
        if (null != localCacheResult && localCacheResult.imsdkRetCode == 1) {
            mOpenId = localCacheResult.openId;
            mChannel = String.valueOf(localCacheResult.channelId);
        }
        IMLogger.d("IMSDKHelpInfo in initialize...   " +
                "gameId: " + mGameId + " openId: " + mOpenId + " channel: " + mChannel + " country: " + mCountry + " sClientIp: " + mClientIp + " version: " + mVersion + " OS : " + mOS + " platform : " + mPlatform + " device : " + mDevice + " zone : " + mZone + " language : " + mLanguage + " character : " + mCharacter);
    }



    public static String getZone() {
        return mZone;
    }

    public static void setZone(String zone) {
        mZone = zone;
    }

    public static String getCharacter() {
        return mCharacter;
    }

    public static void setCharacter(String character) {
        mCharacter = character;
    }

    public static String getCountry() {
        return mCountry;
    }

    public static void setCountry(String country) {
        mCountry = country;
    }

    public static String getDevice() {
        return mDevice;
    }

    public static void setDevice(String device) {
        mDevice = device;
    }

    public static String getOS() {
        return mOS;
    }

    public static void setOS(String OS) {
        mOS = OS;
    }

    public static String getClientIp() {
        return mClientIp;
    }

    public static void setClientIp(String clientIp) {
        mClientIp = clientIp;
    }

    public static int getGameId() {
        return mGameId;
    }

    public static void setGameId(int gameId) {
        mGameId = gameId;
    }

    public static String getOpenId() {
        // Reads the login cache on every call, so a value stored through setOpenId lasts only
        // until the next call here.
        IMSDKAuthResult localCacheResult = getAuthResult();
        if (null != localCacheResult && localCacheResult.imsdkRetCode == 1) {
            mOpenId = localCacheResult.openId;
        } else {
            mOpenId = DEFAULT_OPENID;
        }
        return mOpenId;
    }

    public static void setOpenId(String openId) {
        mOpenId = openId;
    }

    public static String getPlatform() {
        return mPlatform;
    }

    public static void setPlatform(String platform) {
        mPlatform = platform;
    }

    public static String getChannel() {
        // Same cache rule as getOpenId: a cached login with channelId 5 yields "5", and a missing
        // or expired cache yields "Unknown".
        IMSDKAuthResult localCacheResult = getAuthResult();
        if (null != localCacheResult && localCacheResult.imsdkRetCode == 1) {
            mChannel = String.valueOf(localCacheResult.channelId);
        } else {
            mChannel = DEFAULT_CHANNEL;
        }
        return mChannel;
    }

    public static void setChannel(String channel) {
        mChannel = channel;
    }

    public static String getVersion() {
        return mVersion;
    }

    public static void setVersion(String version) {
        mVersion = version;
    }

    public static String getLanguage() {
        return mLanguage;
    }

    public static void setLanguage(String language) {
        // The stored value is whatever Helper.changeLanguage returns, not the raw argument, and
        // the log line shows both.
        mLanguage = Helper.changeLanguage(language);
        IMLogger.d("IMSDKHelpInfo setLanguage : " + language + " ChangeLanguage to : " + mLanguage);
    }


    /**
     * Returns the first non-loopback address found, walking the interfaces in the order the system
     * lists them; this may be an IPv6 address. It returns an empty string when no such address
     * exists or when listing fails.
     */
    private static String getHostIp() {
        String hostIp = "";
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                Enumeration enumIPAddr = intf.getInetAddresses();
                while (enumIPAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIPAddr.nextElement();
                    // Loopback addresses are skipped so the reported IP comes from a real network
                    // interface; the method returns on the first match.
                    if (!inetAddress.isLoopbackAddress()) {
                        hostIp = inetAddress.getHostAddress();
                        return hostIp;
                    }
                }
            }
        } catch (SocketException se) {
            IMLogger.w("IMSDKHelp getHostIp catch SocketException : " + se.getMessage());
        } catch (Exception e) {
            IMLogger.w("IMSDKHelp getHostIp catch Exception : " + e.getMessage());
        }
        return hostIp;
    }

    /**
     * Returns the country code of the default Locale, or an empty string if reading it throws.
     */
    private static String getCountryFromLocale() {
        String country = "";
        try {
            country = Locale.getDefault().getCountry();
        } catch (Exception e) {
            IMLogger.d("IMSDKHelp getCountryFromLocale catch Exception : " + e.getMessage());
        }
        return country;
    }

    /**
     * Returns the installed package's versionCode, or 0 when no Context has been stored or the
     * package lookup fails.
     */
    private static int getVersionCode() {
        int versionCode = 0;
        try {
            if (null != mCtx) {
                PackageManager packageManager = mCtx.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(mCtx.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } else {
                IMLogger.d("IMSDKHelp getVersionCode wrong, mCtx is null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            IMLogger.d("IMSDKHelp getVersionCode catch Exception : " + e.getMessage());
        }
        return versionCode;
    }

    /**
     * Never returns null: a missing cache becomes code 1001 and an expired one becomes code 1002,
     * so callers only need to test imsdkRetCode == 1.
     */
    private static IMSDKAuthResult getAuthResult() {
        IMSDKAuthResult localCacheResult = IMDSKDB4Login.getLoginData(mCtx, "5");
        if (localCacheResult != null) {
            long time = System.currentTimeMillis() / 1000;
            // Expiry is compared in seconds: with tokenExpireTime 1000 and a current time of 1500
            // s, the cached result is replaced by the 1002 "local cache expired" result.
            if (localCacheResult.tokenExpireTime < time) {
                localCacheResult = new IMSDKAuthResult(1002, -1, "local cache expired");
            }
        } else {
            localCacheResult = new IMSDKAuthResult(1001, -1, "no local cache data");
        }

        return localCacheResult;
    }

    /**
     * Builds a fixed success result (code 1, openId "123456789", channelId 5) from JSON, and
     * returns null if building the JSON throws.
     */
    private static IMSDKAuthResult getAuthResultTest() {
        IMSDKAuthResult authResult = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imsdkRetCode", 1);
            jsonObject.put("openId", "123456789");
            jsonObject.put("channelId", 5);
            authResult = new IMSDKAuthResult(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return authResult;
    }

    /**
     * Reads the IMSDK_GAME_ID application meta-data from the stored Context and uses 11 when it is
     * absent, which is also the field's starting value.
     */
    private static int getGameIdFromManifest() {
        return MetaDataUtils.readFromApplication(mCtx, "IMSDK_GAME_ID", 11);
    }



    /**
     * Builds the feedback form as a map of strings. It first refreshes openId and channel from the
     * login cache, then copies every other value from the static fields as they are at call time,
     * and the int arguments are turned into decimal strings.
     */
    public static HashMap<String, String> buildSendFeedbackMapParams(String feedbackTitle, String feedbackContent, int feedbackCategory, int conversationId, int newOrOld, int addType) {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        // This refresh writes into the shared fields, so after the build, getOpenId and getChannel
        // callers and any later builder see the same reset values.
        IMSDKAuthResult localCacheResult = getAuthResult();
        if (localCacheResult != null && localCacheResult.imsdkRetCode == 1 ) {
            mOpenId = localCacheResult.openId;
            mChannel = String.valueOf(localCacheResult.channelId);
        } else {
            mOpenId = DEFAULT_OPENID;
            mChannel = DEFAULT_CHANNEL;
        }

        hashMap.put("iAppId", String.valueOf(mGameId));
        hashMap.put("sOpenId", mOpenId);
        hashMap.put("sArea", mZone);
        hashMap.put("sCharacter", mCharacter);
        hashMap.put("sCountry", mCountry);
        hashMap.put("sLanguage", mLanguage);
        hashMap.put("sPlatform", mPlatform);
        hashMap.put("sDevice", mDevice);
        hashMap.put("sOS", mOS);
        hashMap.put("sVersion", mVersion);
        hashMap.put("sChannel", mChannel);
        hashMap.put("iFeedbackCategory", String.valueOf(feedbackCategory));
        hashMap.put("sFeedbackTitle", feedbackTitle);
        hashMap.put("sFeedbackContent", feedbackContent);
        hashMap.put("iNewOrOld", String.valueOf(newOrOld));
        hashMap.put("iConversationId", String.valueOf(conversationId));
        hashMap.put("iAddType", String.valueOf(addType));
        hashMap.put("sClientIp", mClientIp);

        return hashMap;
    }

    /**
     * Produces the same keys and values as buildSendFeedbackMapParams, with the same login-cache
     * refresh, but puts them into a RequestParams object for the HTTP client.
     */
    public static RequestParams buildSendFeedbackRequestParams(String feedbackTitle, String feedbackContent, int feedbackCategory, int conversationId, int newOrOld, int addType) {
        RequestParams requestParams = new RequestParams();

        IMSDKAuthResult localCacheResult = getAuthResult();
        if (localCacheResult != null && localCacheResult.imsdkRetCode == 1 ) {
            mOpenId = localCacheResult.openId;
            mChannel = String.valueOf(localCacheResult.channelId);
        } else {
            mOpenId = DEFAULT_OPENID;
            mChannel = DEFAULT_CHANNEL;
        }

        requestParams.add("iAppId", String.valueOf(mGameId));
        requestParams.add("sOpenId", mOpenId);
        requestParams.add("sArea", mZone);
        requestParams.add("sCharacter", mCharacter);
        requestParams.add("sCountry", mCountry);
        requestParams.add("sLanguage", mLanguage);
        requestParams.add("sPlatform", mPlatform);
        requestParams.add("sDevice", mDevice);
        requestParams.add("sOS", mOS);
        requestParams.add("sVersion", mVersion);
        requestParams.add("sChannel", mChannel);
        requestParams.add("iFeedbackCategory", String.valueOf(feedbackCategory));
        requestParams.add("sFeedbackTitle", feedbackTitle);
        requestParams.add("sFeedbackContent", feedbackContent);
        requestParams.add("iNewOrOld", String.valueOf(newOrOld));
        requestParams.add("iConversationId", String.valueOf(conversationId));
        requestParams.add("iAddType", String.valueOf(addType));
        requestParams.put("sClientIp", mClientIp);

        return requestParams;
    }

    /**
     * Copies each map entry into RequestParams and skips any entry whose key or value is null.
     */
    public static RequestParams convertMapToRequestParams(HashMap<String,String> hashMap) {
        RequestParams requestParams = new RequestParams();

        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                requestParams.add(entry.getKey(),entry.getValue());
            }
        }

        return requestParams;
    }

    public static HashMap<String,String> convertRequestToMap(RequestParams requestParams) {
        HashMap<String,String> hashMap = new HashMap<String, String>();
        return hashMap;
    }



    /**
     * Returns true only when the configured IMSDK_SERVER_HELP_SCHEME value equals "https" in any
     * letter case; the default "http" and any other value give false.
     */
    public static boolean enableHttps() {
        String enableHttpStr = IMSDKConfig.getOrMetaData("IMSDK_SERVER_HELP_SCHEME", "IMSDK_SERVER_HELP_SCHEME", "http");
        IMLogger.d("IMSDKHelpInfo get " + "IMSDK_SERVER_HELP_SCHEME" + " : " + enableHttpStr);

        if (enableHttpStr.equalsIgnoreCase("https")) {
            return true;
        }
        return false;
    }


}
