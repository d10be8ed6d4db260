/*
 * Uploads APM data files to object storage over HTTP and also offers a general POST helper.
 * report2Cos maps a data-type ordinal to a file name and prefix. report reads that file from the
 * app's private files and passes its bytes, with AttachManager's upload info, to
 * requestAttachUpload, which PUTs them with signed headers and may follow a redirect. request and
 * executePost run the same loop for POST with caller headers, return the 200 body and store the
 * response headers. Every connection comes from getHttpUrlConnection, which turns off automatic
 * redirects so the loops can handle 3xx codes themselves. initOnce must run before report2Cos can
 * do any work.
 */
package com.valneria.apm.reporter;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;

import com.valneria.apm.data.DataType;
import com.valneria.apm.utils.ApmFileUtils;
import com.valneria.apm.utils.ApmLog;
import com.valneria.apm.utils.CosSigner;
import com.valneria.apm.utils.ProxyHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * <p>
 * 该模块主要是对Cos上报切面。做发送上传切面
 * <p>
 *
 */

public class RequestCosImp {
    /**
     * 最大重试次数
     */
    public static final int RETRY_TIMES = 1;

    /**
     * Only used when triedTimes exceeds 1. The sleep is then nextInt(10000) + 10000, which is
     * 10000 to 19999 ms.
     */
    public static final int RETRY_PERIOD = 10 * 1000;

    /**
     * 最多重定向次数
     */
    public static final int MAX_REDIRECT_TIMES = 1;

    /**
     * 连接超时
     */
    public static final int CONNECT_TIMEOUT = 30 * 1000;

    /**
     * 读取超时
     */
    public static final int READ_TIMEOUT = 10 * 1000;

    /**
     * getResponseHeaders lowercases only this key, so it can be looked up as "status" whatever
     * case the server sends.
     */
    public static final String SECURITY_HTTP_PARAM_RESPONSE_STATUS = "status";

    /**
     * Set only by request after a 200 response and replaced on each such response. It is shared by
     * every caller of the instance.
     */
    public Map<String, String> responseHeaders = null;

    /**
     * Created by initOnce. While it is null, report2Cos returns false without doing any I/O.
     */
    private static RequestCosImp instance;
    protected Context mContext;

    private RequestCosImp(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is kept; later calls change nothing.
     */
    public static void initOnce(Context context) {
        if (instance == null) {
            instance = new RequestCosImp(context);
        }
    }

    /**
     * The bin type uploads its file with an empty prefix and the scene type uses "Perf_". Any
     * other ordinal returns false, and exceptions are logged and also give false.
     */
    public static boolean report2Cos(int dataType) {
        boolean ret = false;
        try {
            if (instance != null) {
                if (dataType == DataType.kBinDataCos.ordinal()) {
                    ret = instance.report("valneria_bin_report", "");
                } else if (dataType == DataType.kSceneDataCos.ordinal()) {
                    ret = instance.report("valneria_report", "Perf_");
                }
            }
        } catch (Exception ex) {
            ApmLog.error(ex.getMessage());
        }
        return ret;
    }

    /**
     * Logs the status and response body and does nothing else; any failure while reading them is
     * swallowed.
     */
    private void processAttachResponse(HttpURLConnection connection, String tag, boolean isBinReport) {
        try {
            int statusCode = connection.getResponseCode();
            byte[] resp = readResponse(connection);
            String body = "";
            if (resp != null) {
                body = new String(resp);
            }
            String statusTip = String.format(Locale.ROOT, "OPE_BIN %s resCode=[%d] resMsg=[%s]",
                    "[attach]" + tag, statusCode, body);
            ApmLog.info(statusTip);
        } catch (Throwable ex) {
            ApmLog.error(ex.getMessage());
        }
    }

    private void attachSse(HttpURLConnection connection, CosUploadInfo info) {
    }

    /**
     * 附件上传切面接口
     *
     * @param data :待上传数据
     * @return true为上传成功，反之上传失败
     */
    public boolean requestAttachUpload(byte[] data, CosUploadInfo info) {
        // info must be non-null because it is dereferenced here. A null URL returns false before
        // any connection is opened.
        if (info.uploadUrl == null) {
            ApmLog.error("[OPE_BIN][Upload] Failed for no URL.");
            return false;
        }

        try {
            long dataLength = (data == null ? 0 : data.length);
            int redirectTimes = 0, triedTimes = 0;
            boolean shouldTryAgain = false;
            // RETRY_TIMES and MAX_REDIRECT_TIMES are both 1, so one PUT is made, and at most one
            // redirect is followed with one more PUT to the Location URL.
            while ((triedTimes < RETRY_TIMES) && (redirectTimes <= MAX_REDIRECT_TIMES)) {
                // After a redirect, shouldTryAgain lets this pass skip the increment, so the PUT
                // to the Location URL does not use up the one try. If that PUT cannot even open a
                // connection, the next pass counts a try and sends one more PUT.
                if (shouldTryAgain) {
                    shouldTryAgain = false;
                } else {
                    triedTimes++;
                    if (triedTimes > 1) {
                        ApmLog.info("[OPE_BIN][Upload] try time: " + triedTimes);
                        SystemClock.sleep(new Random(System.currentTimeMillis()).nextInt(RETRY_PERIOD) + RETRY_PERIOD);
                    }
                }
                ApmLog.info(String.format("[OPE_BIN] request: %s, send: %d (pid=%d | tid=%d)", info.uploadUrl, dataLength, android.os.Process.myPid(), android.os.Process.myTid()));
                HttpURLConnection connection = executeAttachUploadPut(info.uploadUrl, data, info);
                // On the first attempt triedTimes is already 1, so continue ends the loop and the
                // method returns false.
                if (connection == null) {
                    ApmLog.info("[attach][Upload] Failed to execute post.");
                    continue;
                }
                try {
                    // Blocks until the server answers the body that executeAttachUploadPut already
                    // wrote.
                    int responseStatus = connection.getResponseCode();
                    processAttachResponse(connection, "[Upload]", true);
                    if (responseStatus == 200) {
                        return true;
                    }
                    if (!isRedirect(responseStatus)) {
                        return false;
                    }
                    // Only 301, 302, 303 and 307 reach this point; any other non-200 status has
                    // already returned false.
                    String location = connection.getHeaderField("Location");
                    if (location == null) {
                        ApmLog.error(new StringBuilder().append("[OPE_BIN][Upload] Failed to redirect: %d").append(responseStatus).toString());
                        return false;
                    }
                    ++redirectTimes;
                    // Written back into the caller's info, so later uploads with the same object
                    // go to the redirected URL.
                    info.uploadUrl = location;
                    ApmLog.info(String.format("[attach][Upload] redirect code: %d ,to:%s", responseStatus, info.uploadUrl));
                    connection.getContentLength();
                    // A second redirect raises redirectTimes to 2, which ends the loop and returns
                    // false.
                    triedTimes = 0;
                    shouldTryAgain = true;
                } catch (IOException e) {
                    ApmLog.error(e.getMessage());
                } finally {
                    try {
                        // Runs on every exit from the try, including return true, so each
                        // connection is released.
                        connection.disconnect();
                    } catch (Throwable ex) {
                        ApmLog.error(ex.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            ApmLog.error("requestAttachUpload: " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns a connection whose body is already written, leaving the caller to read the response.
     * A null reqBytes throws inside the try, so the method returns null.
     */
    protected HttpURLConnection executeAttachUploadPut(String urlString, byte[] reqBytes, CosUploadInfo info) {
        if (urlString == null) {
            ApmLog.error("[attach][uploadPut] destUrl is null.");
            return null;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = getHttpUrlConnection(urlString);
            if (urlConnection == null) {
                ApmLog.error("[attach][uploadPut] Failed to get HttpURLConnection object.");
                return null;
            }

            // Replaces the POST method that getHttpUrlConnection sets by default.
            urlConnection.setRequestMethod("PUT");
            String committedContentMD5 = CosSigner.md5Base64(reqBytes);
            urlConnection.setRequestProperty("Host", info.host);
            urlConnection.setRequestProperty("Content-MD5", committedContentMD5);
            urlConnection.setRequestProperty("Content-Length", Integer.toString(reqBytes.length));
            String xCosSecurityToken = info.securityToken;
            File testFile = new File("/data/local/tmp/__apm_test1");
            if (testFile.exists()) {
                xCosSecurityToken = "123";
            }
            urlConnection.setRequestProperty("x-cos-security-token", xCosSecurityToken);
            if (!info.isEmpty(info.storageClass)) {
                urlConnection.setRequestProperty("x-cos-storage-class", info.storageClass);
            }

            attachSse(urlConnection, info);

            // Only Content-MD5 and Host are signed, and they must match the values set on the
            // request above.
            Map<String, String> httpHeaders = new HashMap<String, String>();
            httpHeaders.put("Content-MD5", committedContentMD5);
            httpHeaders.put("Host", info.host);

            // Seconds, shifted by the server time offset. For example, 1000000000 ms with offset 0
            // gives a start of 1000000 and a signature valid until 1000900, a 15-minute window.
            long signStartTime = (System.currentTimeMillis() + info.timeOffset) / 1000;
            long signDuration = 15 * 60L;
            String signature = CosSigner.buildCosAuthorization(info.secretKey, info.secretId, httpHeaders, "PUT", signStartTime, signStartTime + signDuration, info.signOption);
            urlConnection.setRequestProperty("Authorization", signature);

            // Tags this thread's socket traffic with the value 10000 for Android's traffic
            // accounting.
            TrafficStats.setThreadStatsTag(READ_TIMEOUT);
            // Getting the output stream opens the connection, and the write sends the whole body
            // before the response is read.
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(reqBytes);
        } catch (Throwable ex) {
            ApmLog.error(ex.getMessage());
            ApmLog.error("[attach][uploadPut] Failed to upload, please check your network.");
            return null;
        }
        return urlConnection;
    }

    /**
     * 上报接口
     *
     * @param fileName :文件名称
     * @param filePrefix :文件名称前缀
     * @return true为上传成功，反之上传失败
     */
    public boolean report(String fileName, final String filePrefix) {
        // Uploads a file only when the context is set and the file exists, is not empty and can be
        // read. The file is left in place after the upload.
        if (mContext == null) {
            return false;
        }
        // 检测当前是否有此文件
        if (!ApmFileUtils.exists(mContext, fileName)) {
            ApmLog.error("cannot stat file: " + fileName);
            return false;
        }
        File file = mContext.getFileStreamPath(fileName);
        if (file.length() != 0) {
            byte[] data = ApmFileUtils.readBytes(file);
            if (data != null) {
                // 设置文件名前缀
                AttachManager.getInstance().setFilePrefix(filePrefix);
                if (requestAttachUpload(data, AttachManager.getInstance().getUploadInfo())) {
                    return true;
                }
            } else {
                ApmLog.error("file byte is null: " + fileName);
            }
        } else {
            ApmLog.error("file length is 0: " + fileName);
        }
        return false;

    }

    /**
     * 上传切面接口
     *
     * @param destUrl  :上传目的地
     * @param reqBytes :待上传数据
     */
    public byte[] request(String destUrl, byte[] reqBytes, Map<String, String> headers) {
        // Returns the response body only for a 200 response. Every other outcome gives null.
        if (destUrl == null) {
            ApmLog.error("Failed for no URL.");
            return null;
        }
        long dataLength = (reqBytes == null ? 0 : reqBytes.length);
        ApmLog.info(String.format("request: %s, send: %d (pid=%d | tid=%d)", destUrl, dataLength, android.os.Process.myPid(), android.os.Process.myTid()));
        HttpURLConnection connection = null;
        String requestUrl = destUrl;
        int redirectTimes = 0, triedTimes = 0;
        boolean shouldTryAgain = false;

        while ((triedTimes < RETRY_TIMES) && (redirectTimes <= MAX_REDIRECT_TIMES)) {
            if (shouldTryAgain) {
                shouldTryAgain = false;
            } else {
                triedTimes++;
                if (triedTimes > 1) {
                    ApmLog.info("try time: " + triedTimes);
                    SystemClock.sleep(new Random(System.currentTimeMillis()).nextInt(RETRY_PERIOD) + RETRY_PERIOD);
                }
            }
            connection = executePost(requestUrl, reqBytes, headers);
            if (connection != null) {
                try {
                    int responseStatus = connection.getResponseCode();
                    // The headers are saved before the body is read, so responseHeaders matches
                    // the body returned.
                    if (responseStatus == 200) {
                        responseHeaders = getResponseHeaders(connection);
                        byte[] resContent = readResponse(connection);
                        return resContent;
                    } else if (isRedirect(responseStatus)) {
                        String location = connection.getHeaderField("Location");
                        if (location != null) {
                            ++redirectTimes;
                            ApmLog.info(String.format("redirect code: %d ,to:%s", responseStatus, location));
                            requestUrl = location;
                            triedTimes = 0;
                            shouldTryAgain = true;
                        } else {
                            ApmLog.error(new StringBuilder().append("Failed to redirect: %d").append(responseStatus).toString());
                            return null;
                        }
                    }
                    // Reached for non-200 statuses that are not redirects and for a followed
                    // redirect. For a non-redirect, triedTimes is 1, so the loop ends and null is
                    // returned.
                    connection.getContentLength();
                } catch (IOException e) {
                    ApmLog.error(e.getMessage());
                } finally {
                    try {
                        connection.disconnect();
                    } catch (Throwable ex) {
                        ApmLog.error(ex.getMessage());
                    }
                }
            } else {
                ApmLog.info("Failed to execute post.");
            }
        }

        return null;
    }

    /**
     * Each header value is URL-encoded as UTF-8 before it is set, so "a b" is sent as "a+b". A
     * null header value throws, and the method returns null.
     */
    protected HttpURLConnection executePost(String destUrl, byte[] reqBytes, Map<String, String> headers) {
        if (destUrl == null) {
            ApmLog.error("destUrl is null.");
            return null;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = getHttpUrlConnection(destUrl);
            if (urlConnection == null) {
                ApmLog.error("Failed to get HttpURLConnection object.");
                return null;
            }
            if (headers != null && headers.size() > 0) {
                for (Iterator<String> iter = headers.keySet().iterator(); iter.hasNext(); ) {
                    String key = iter.next();
                    String value = headers.get(key);
                    urlConnection.setRequestProperty(key, URLEncoder.encode(value, "utf-8"));
                }
            }

            TrafficStats.setThreadStatsTag(READ_TIMEOUT);
            OutputStream outputStream = urlConnection.getOutputStream();
            if (reqBytes == null) {
                // A null body is sent as a single zero byte.
                outputStream.write(0);
            } else {
                ApmLog.debug("outputStream.write...");
                outputStream.write(reqBytes);
                ApmLog.debug("outputStream.write done");
            }
        } catch (Throwable ex) {
            ApmLog.error(ex.getMessage());
            ApmLog.error("Failed to upload, please check your network.");
            return null;
        }
        return urlConnection;
    }

    /**
     * Returns all bytes of the body, read from the error stream when the status is not 200. Any
     * failure, such as a null error stream, is logged and gives null.
     */
    protected byte[] readResponse(HttpURLConnection connection) {
        if (connection == null) {
            return null;
        }
        BufferedInputStream bis = null;
        try {
            InputStream in = null;
            // support error stream.
            if (connection.getResponseCode() != 200) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }
            bis = new BufferedInputStream(in);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int len = 0;
            // Stops at end of stream, where read returns -1, and copies the body 1024 bytes at a
            // time.
            while ((len = bis.read(temp)) > 0) {
                bos.write(temp, 0, len);
            }
            bos.flush();
            byte[] res = bos.toByteArray();
            return res;
        } catch (Throwable ex) {
            ApmLog.error(ex.getMessage());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Throwable ex) {
                    ApmLog.error(ex.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Treats 301, 302, 303 and 307 as redirects.
     */
    protected boolean isRedirect(int response) {
        if ((response == HttpURLConnection.HTTP_MOVED_PERM) ||
                (response == HttpURLConnection.HTTP_MOVED_TEMP) ||
                (response == HttpURLConnection.HTTP_SEE_OTHER) ||
                (response == 307)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the ProxyHelper proxy when it returns one, otherwise connects directly. Redirect
     * following is turned off so the callers' loops see the 3xx code and the Location header. The
     * method defaults to POST, and callers may change it.
     */
    protected HttpURLConnection getHttpUrlConnection(String destUrl) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(destUrl);
            if (ProxyHelper.getProxy() != null) {
                urlConnection = (HttpURLConnection) url.openConnection(ProxyHelper.getProxy());
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(false);
        } catch (Throwable ex) {
            ApmLog.error(ex.getMessage());
            return null;
        }
        return urlConnection;
    }

    /**
     * Keeps only the first value of each header and skips headers without values. A null key, as
     * used for the status line, is kept when it has a value. Returns null when the connection
     * reports no headers.
     */
    private Map<String, String> getResponseHeaders(HttpURLConnection conn) {
        Map<String, String> res = new HashMap<String, String>();
        Map<String, List<String>> headers = conn.getHeaderFields();
        if (headers == null || headers.size() == 0) {
            return null;
        }
        Iterator<String> keys = headers.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            List<String> value = headers.get(key);
            if (value == null || value.size() < 1) {
                continue;
            }

            // Only the "status" key is lowercased; every other key keeps the casing the server
            // sent.
            if (key != null && key.toLowerCase().equals(SECURITY_HTTP_PARAM_RESPONSE_STATUS)) {
                key = key.toLowerCase();
            }
            res.put(key, value.get(0));
        }
        return res;
    }
}
