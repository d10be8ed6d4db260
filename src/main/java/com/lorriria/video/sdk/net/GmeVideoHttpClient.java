/*
 * Runs HTTP transfers on a new background thread per call: PUT uploads of a local file with
 * COS-style or S3-style headers, GET downloads into a local path, and plain GET and POST requests
 * that return text. Each worker builds an HttpURLConnection with a 5 s connect and 60 s read
 * timeout, streams its data, and turns the outcome into an integer code. It then closes what it
 * opened, removes the seqId entry through GmeVideoNetWrapper, and reports through
 * GmeVideoHttpJni.handleResponse. Uploads and the COS download also report progress through
 * GmeVideoHttpJni.onProcess, and uploads poll GmeVideoNetWrapper.checkNeedCancel(seqId) between
 * chunks. Public methods return at once, and results arrive only on the worker thread.
 */
package com.lorriria.video.sdk.net;

import android.text.TextUtils;

import com.lorriria.video.sdk.impl.GmeVideoLog;
import com.lorriria.video.sdk.jni.GmeVideoHttpJni;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * The class to perform http request
 */
public class GmeVideoHttpClient {
    public static final String TAG = "GmeVideoHttpClient";

    /**
     * Lazily created shared instance; it is written only inside the class-locked block in
     * getInstance.
     */
    private static GmeVideoHttpClient m_pInstance = null;

    /**
     * The first call creates the instance under the class lock, and later calls get the same
     * object back.
     */
    public static GmeVideoHttpClient getInstance() {
        synchronized(GmeVideoHttpClient.class) {
            if(null == m_pInstance) {
                m_pInstance = new GmeVideoHttpClient();
            }
        }
        return m_pInstance;
    }

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private GmeVideoHttpClient(){}

    /**
     * open the file with filePath
     */
    private static File openFile(String filePath) {
        // Returns null for an empty path, a path that does not exist, or a file that cannot be
        // read. Callers treat null as a failure without a separate code.
        if (TextUtils.isEmpty(filePath)) {
            GmeVideoLog.e(TAG, "openFile|filePath is empty.");
            return null;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.canRead()) {
            GmeVideoLog.e(TAG, "openFile|filePath is not exist or can not read, path=" + filePath);
            return null;
        }
        return file;
    }

    /**
     * upload file to cos
     */
    public void uploadFileCos(final String filePath, final String strUrl, final Map<String, String> headers, final long seqId) {
        // The whole upload runs on this new thread, so the caller returns before any byte is sent.
        // All locals below are shared by the try block and the cleanup that follows it.
        Thread aThread = new Thread(() -> {
            File file = openFile(filePath);
            FileInputStream fileInputStream = null;
            DataOutputStream dataOutputStream = null;
            BufferedReader reader = null;
            HttpURLConnection conn = null;

            // The error code is reported only when bNetworkError is true. When openFile returns
            // null, nothing changes this default, so a missing file reports 102.
            int errorcode = 102;
            boolean bNetworkError = false;
            String strInfo = "";
            if (null != file) {
                try {
                    fileInputStream = new FileInputStream(file);
                    // available() is the emptiness check: a file whose stream reports 0 takes the
                    // else branch and reports -1 without opening any connection.
                    int sendbufsize = fileInputStream.available();
                    if (sendbufsize > 0) {
                        long len = file.length();
                        URL url = new URL(strUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        // Fixed-length streaming sends the body with a Content-Length of the file
                        // size and does not buffer it all in memory, so the bytes written must not
                        // exceed len.
                        conn.setFixedLengthStreamingMode(len);
                        conn.setConnectTimeout(5 * 1000);
                        conn.setReadTimeout(60 * 1000);//设置读数据超时
                        conn.setDoOutput(true);//允许输出
                        conn.setDoInput(true);
                        conn.setUseCaches(false);  //设置不使用缓存
                        conn.setRequestMethod("PUT");// 请求方式
                        conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                        // headers must be non-null. The "signature" entry becomes the
                        // Authorization value as given.
                        conn.setRequestProperty("Authorization", headers.get("signature"));
                        // An empty or absent "content-type" entry falls back to
                        // application/octet-stream.
                        String strContentType = headers.get("content-type");
                        if (!TextUtils.isEmpty(strContentType)) {
                            conn.setRequestProperty("Content-Type", strContentType);
                        } else {
                            conn.setRequestProperty("Content-Type", "application/octet-stream");
                        }
                        GmeVideoLog.d(TAG, "uploadFileToCos|Content-Length => " + len);
                        // Obtaining the output stream opens the connection, so DNS and connect
                        // failures surface here as the exceptions caught below.
                        dataOutputStream = new DataOutputStream(conn.getOutputStream());
                        //输出数据
                        byte[] buffer = new byte[1024];
                        int bytesRead = -1;
                        long ncount = 0;
                        int nindex = 0;
                        // The read runs before the cancel check, so a chunk already read when
                        // cancel is seen is never written. Send stops at end of file or on cancel.
                        while ((bytesRead = fileInputStream.read(buffer)) != -1 && !GmeVideoNetWrapper.GetInstance().checkNeedCancel(seqId)) {
                            dataOutputStream.write(buffer, 0, bytesRead);
                            ncount += bytesRead;
                            nindex++;
                            // Progress goes out every tenth chunk. For example, a 25 600-byte file
                            // read in full 1024-byte chunks gives 25 chunks, with onProcess at 10
                            // 240 and 20 480 of 25 600. No call is made for the last five chunks,
                            // so progress never reaches len here.
                            if (nindex >= 10) {
                                nindex = 0;
                                GmeVideoHttpJni.onProcess(ncount, len, seqId);
                            }
                            // Flushing after every chunk pushes each 1 KB chunk to the connection
                            // instead of letting it pile up in the stream.
                            dataOutputStream.flush();
                        }
                        //读取服务器端返回
                        GmeVideoLog.d(TAG, "uploadFileCos|write complete, wait for response");
                        // a cancelled upload reports no error
                        if (!GmeVideoNetWrapper.GetInstance().checkNeedCancel(seqId)) {
                            // getResponseCode waits for the server reply, bounded by the 60 s read
                            // timeout.
                            int nReturnStatus = conn.getResponseCode();
                            GmeVideoLog.d(TAG, "uploadFileCos|rCode=" + nReturnStatus);
                            // Only status 200 counts as success; any other code, including other
                            // 2xx codes, reports 106 with the status in strInfo.
                            if (nReturnStatus != 200) {
                                errorcode = 106;
                                bNetworkError = true;
                                strInfo = "uploadFileImpl|upload file failed. http response code =" + nReturnStatus;
                                GmeVideoLog.e(TAG, "uploadFileCos|upload file failed. http response code =" + nReturnStatus);
                            } else {
                                // Response lines are joined with no separator, so a multi-line
                                // body arrives as one string in the callback.
                                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    strInfo += line;
                                }
                                GmeVideoLog.d(TAG, "uploadFileCos|upload result=" + strInfo);
                                // errorcode 0 is reported together with bNetworkError still false,
                                // giving 0 in the end.
                                errorcode = 0;
                            }
                        }
                    } else {
                        // -1 marks an empty source file. The path and size go only to the log, and
                        // strInfo stays empty.
                        bNetworkError = true;
                        errorcode = -1;
                        GmeVideoLog.e(TAG, "uploadFileCos|file size is invalid. path=" + filePath + ", size=" + sendbufsize);
                    }
                } catch (UnknownHostException e) {
                    // UnknownHostException is a subclass of IOException, so it must be caught
                    // first to report 107 instead of the general 102.
                    bNetworkError = true;
                    errorcode = 107;
                    strInfo = e.getMessage();
                    GmeVideoLog.e(TAG, "uploadFileCos|upload file failed. network is invalid.", e);
                } catch (IOException e) {
                    bNetworkError = true;
                    errorcode = 102;
                    strInfo = e.getMessage();
                    GmeVideoLog.e(TAG, "uploadFileCos|upload file failed. io exception. path= " + filePath, e);
                }
            } else {
                // Only the flag is set, so the default 102 from above is what gets reported.
                bNetworkError = true;
            }

            // Cleanup runs after the try block: the input file first, then the request body
            // stream, then the reply reader. Each close failure is logged and does not stop the
            // following steps.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileCos exception", e);
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileCos exception", e);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileCos exception", e);
                }
            }
            // Disconnect runs only if the connection was created, that is, only when the file had
            // content.
            if (conn != null) {
                conn.disconnect();
            }
            // The seqId entry is removed before the callback, so by the time native code sees the
            // result, the wrapper no longer holds this request.
            GmeVideoNetWrapper.GetInstance().removeMapValue(seqId);
            // Any path that leaves the flag false reports 0. A cancelled upload keeps errorcode at
            // 102 but reports 0, and a 200 reply reports 0 as well.
            int nFinalError = bNetworkError ? errorcode : 0;
            GmeVideoHttpJni.handleResponse(nFinalError, strUrl, strInfo, seqId);
        });
        aThread.start();
    }

    /**
     * upload file to s3
     */
    public void uploadFileToS3(final String filePath, final String strUrl, final Map<String, String> headers, final long seqId) {
        // Follows the same flow as uploadFileCos but sends S3-style headers, does not call
        // setDoInput, and maps both the unknown-host and the I/O exception to -1 instead of 107
        // and 102.
        Thread aThread = new Thread(() -> {
            File file = openFile(filePath);
            FileInputStream fileInputStream = null;
            DataOutputStream dataOutputStream = null;
            BufferedReader reader = null;
            HttpURLConnection conn = null;

            // As in the COS upload, a null file from openFile reports this default 102.
            int errorcode = 102;
            boolean bNetworkError = false;
            String strInfo = "";
            if (null != file) {
                try {
                    fileInputStream = new FileInputStream(file);
                    // An empty or zero-available file goes to the -1 branch before any connection
                    // is made.
                    int sendbufsize = fileInputStream.available();
                    if (sendbufsize > 0) {
                        long len = file.length();
                        URL url = new URL(strUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        // The body length is fixed to the file size, and the Content-Length header
                        // set below carries the same len value.
                        conn.setFixedLengthStreamingMode(len);
                        conn.setConnectTimeout(5 * 1000);
                        conn.setReadTimeout(60 * 1000);//设置读数据超时
                        conn.setDoOutput(true);//允许输出
                        conn.setUseCaches(false);  //设置不使用缓存
                        conn.setRequestMethod("PUT");// 请求方式
                        conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                        conn.setRequestProperty("Content-Length", "" + len);
                        // The "signature" and "date" entries of headers are copied as given into
                        // Authorization and x-amz-date. A missing entry yields a null header
                        // value.
                        conn.setRequestProperty("Authorization", headers.get("signature"));
                        conn.setRequestProperty("x-amz-date", headers.get("date"));
                        // UNSIGNED-PAYLOAD tells S3 that the body hash is not part of the
                        // signature, so the file can be streamed without hashing it first.
                        conn.setRequestProperty("x-amz-content-sha256", "UNSIGNED-PAYLOAD");
                        String strContentType = headers.get("content-type");
                        if (!TextUtils.isEmpty(strContentType)) {
                            conn.setRequestProperty("Content-Type", strContentType);
                        } else {
                            conn.setRequestProperty("Content-Type", "application/octet-stream");
                        }
                        GmeVideoLog.d(TAG, "uploadFileToS3|Content-Length => " + len);
                        dataOutputStream = new DataOutputStream(conn.getOutputStream());
                        //输出数据
                        byte[] buffer = new byte[1024];
                        int bytesRead = -1;
                        long ncount = 0;
                        int nindex = 0;
                        // Same chunked send as the COS upload: 1 KB reads, a cancel check after
                        // each read, progress every tenth chunk, and a flush per chunk.
                        while ((bytesRead = fileInputStream.read(buffer)) != -1 && !GmeVideoNetWrapper.GetInstance().checkNeedCancel(seqId)) {
                            dataOutputStream.write(buffer, 0, bytesRead);
                            ncount += bytesRead;
                            nindex++;
                            if (nindex >= 10) {
                                nindex = 0;
                                GmeVideoHttpJni.onProcess(ncount, len, seqId);
                            }
                            dataOutputStream.flush();
                        }
                        //读取服务器端返回
                        GmeVideoLog.d(TAG, "uploadFileToS3|write complete, wait for response");
                        // a cancelled upload reports no error
                        if (!GmeVideoNetWrapper.GetInstance().checkNeedCancel(seqId)) {
                            int nReturnStatus = conn.getResponseCode();
                            GmeVideoLog.d(TAG, "uploadFileToS3|rCode=" + nReturnStatus);
                            // A non-200 status reports 106 with the status text in strInfo,
                            // matching the COS upload.
                            if (nReturnStatus != 200) {
                                errorcode = 106;
                                bNetworkError = true;
                                strInfo = "uploadFileImpl|upload file failed. http response code =" + nReturnStatus;
                                GmeVideoLog.e(TAG, "uploadFileToS3|upload file failed. http response code =" + nReturnStatus);
                            } else {
                                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    strInfo += line;
                                }
                                GmeVideoLog.d(TAG, "uploadFileToS3|upload result=" + strInfo);
                                errorcode = 0;
                            }
                        }
                    } else {
                        // An empty file reports -1, the same code the exception branches below
                        // use.
                        bNetworkError = true;
                        errorcode = -1;
                        GmeVideoLog.e(TAG, "uploadFileToS3|file size is invalid. path=" + filePath + ", size=" + sendbufsize);
                    }
                } catch (UnknownHostException e) {
                    // Unlike the COS upload, both network and I/O exceptions report -1, so native
                    // code cannot tell them apart by code, only by the message in strInfo.
                    bNetworkError = true;
                    errorcode = -1;
                    strInfo = e.getMessage();
                    GmeVideoLog.e(TAG, "uploadFileToS3|upload file failed. network is invalid.", e);
                } catch (IOException e) {
                    bNetworkError = true;
                    errorcode = -1;
                    strInfo = e.getMessage();
                    GmeVideoLog.e(TAG, "uploadFileToS3|upload file failed. io exception. path=" + strUrl, e);
                }
            } else {
                bNetworkError = true;
            }

            // Cleanup order and behaviour match the COS upload: three closes, each logged on
            // failure, then disconnect.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileToS3 exception", e);
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileToS3 exception", e);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "uploadFileToS3 exception", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // The entry is cleared before the result is reported. A cancelled upload reports 0
            // here too, because the flag stays false.
            GmeVideoNetWrapper.GetInstance().removeMapValue(seqId);
            int nFinalError = bNetworkError ? errorcode : 0;
            GmeVideoHttpJni.handleResponse(nFinalError, strUrl, strInfo, seqId);
        });
        aThread.start();
    }

    /**
     * download file from cos
     */
    public void downloadFileFromCos(final String savePath, final String strUrl, final String authorization, final Object userData, final long seqId) {
        // The download runs on a new thread. The userData argument is not read anywhere in this
        // method.
        Thread aThread = new Thread(() -> {
            InputStream inputStream = null;
            FileOutputStream fos = null;
            HttpURLConnection connection = null;

            // 106 is never changed, so every failure reports 106: empty URL, empty save path,
            // non-200 status, or any caught exception. Success reports 0.
            int errorcode = 106;
            boolean bNetworkError = false;
            // The URL is checked before the save path, so with both empty only the URL error is
            // logged. No connection is opened in either case.
            if (TextUtils.isEmpty(strUrl)) {
                bNetworkError = true;
                GmeVideoLog.e(TAG, "downloadFileFromCos|file url is empty.");
            } else if (TextUtils.isEmpty(savePath)) {
                bNetworkError = true;
                GmeVideoLog.e(TAG, "downloadFileFromCos|save path is empty.");
            } else {
                try {
                    // 统一资源
                    URL url = new URL(strUrl);
                    // 连接类的父类，抽象类
                    URLConnection urlConnection = url.openConnection();
                    // http的连接类
                    HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
                    // Kept in the outer variable so the cleanup below can disconnect even when a
                    // later step throws.
                    connection = httpURLConnection;
                    //设定请求的方法，默认是GET
                    httpURLConnection.setRequestMethod("GET");
                    // authorization is sent as given. The Accept header below allows any content
                    // type.
                    httpURLConnection.setRequestProperty("Authorization", authorization);
                    httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                    // 设置接受类型
                    httpURLConnection.setRequestProperty("Accept", "*/*");
                    httpURLConnection.setConnectTimeout(5 * 1000);
                    httpURLConnection.setReadTimeout(60 * 1000);//设置读数据超时
                    // getResponseCode sends the request, with the same connect and read timeouts
                    // as the uploads.
                    int nReturnStatus = httpURLConnection.getResponseCode();
                    GmeVideoLog.d(TAG, "downloadFileFromCos|errCode=" + nReturnStatus);

                    // A 404 and other statuses differ only in the log text; both report 106.
                    if (nReturnStatus != 200) {
                        bNetworkError = true;
                        if (nReturnStatus == 404) {
                            GmeVideoLog.e(TAG, "downloadFileFromCos|remote file is not exist. url=" + strUrl);
                        } else {
                            GmeVideoLog.e(TAG, "downloadFileFromCos|network invalid. url=" + strUrl);
                        }
                    } else {
                        // An existing file is deleted and a missing one is created. Either way,
                        // the FileOutputStream below creates the file afresh, and fileRet is only
                        // logged.
                        File file = new File(savePath);
                        boolean fileRet = false;
                        if (!file.exists()) {
                            fileRet = file.createNewFile();
                        } else {
                            fileRet = file.delete();
                        }
                        GmeVideoLog.d(TAG, "fileRet = " + fileRet);
                        fos = new FileOutputStream(file);
                        // A failure here is caught locally, so inputStream stays null, the copy is
                        // skipped, and an empty file is left at savePath while 106 is reported.
                        try {
                            inputStream = httpURLConnection.getInputStream();
                        } catch (IOException e) {
                            bNetworkError = true;
                            GmeVideoLog.e(TAG, "downloadFileFromCos|download file failed. network is invalid.", e);
                        }
                        if (inputStream != null) {
                            byte[] buffer = new byte[1024];
                            int bytesRead = -1;
                            long ncount = 0;
                            // The body is copied in 1 KB chunks until end of stream. There is no
                            // cancel check in this loop.
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, bytesRead);
                                ncount += bytesRead;
                                // Progress is sent after every chunk with the constant 999999 as
                                // the total rather than a real length, while ncount holds the
                                // bytes written so far.
                                GmeVideoHttpJni.onProcess(ncount, 999999, seqId);
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    // MalformedURLException and UnknownHostException are IOException subclasses
                    // caught first only for their own log text; all three branches report 106.
                    bNetworkError = true;
                    GmeVideoLog.e(TAG, "downloadFileFromCos|remote file is not exist. url=" + strUrl, e);
                } catch (UnknownHostException e) {
                    bNetworkError = true;
                    GmeVideoLog.e(TAG, "downloadFileFromCos|download file failed. network is invalid.", e);
                } catch (IOException e) {
                    bNetworkError = true;
                    GmeVideoLog.e(TAG, "downloadFileFromCos|write file fail. path=" + savePath, e);
                }
            }

            // The output file is closed before the network stream, so the bytes written so far
            // stay on disk even when the copy failed partway.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "downloadFileFromCos exception", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "downloadFileFromCos exception", e);
                }
            }
            // The connection is set only after the URL parsed and opened, so a malformed URL
            // leaves nothing to disconnect.
            if (connection != null) {
                connection.disconnect();
            }
            GmeVideoNetWrapper.GetInstance().removeMapValue(seqId);
            int nFinalError = bNetworkError ? errorcode : 0;
            // Downloads always report an empty info string; the error code alone carries the
            // outcome.
            GmeVideoHttpJni.handleResponse(nFinalError, strUrl, "", seqId);
        });
        aThread.start();
    }

    /**
     * download file from s3
     */
    public void downloadFileFromS3(final String savePath, final String strUrl, final Map<String, String> headers, final long seqId) {
        // Follows the same flow as downloadFileFromCos but with S3-style headers, no progress
        // callbacks, and no local catch around getInputStream.
        Thread aThread = new Thread(() -> {
            InputStream inputStream = null;
            FileOutputStream fos = null;
            HttpURLConnection connection = null;

            // As with the COS download, every failure path reports 106.
            int errorcode = 106;
            boolean bNetworkError = false;
            if (TextUtils.isEmpty(strUrl)) {
                bNetworkError = true;
                GmeVideoLog.e(TAG, "downloadFileFromS3|file url is empty.");
            } else if (TextUtils.isEmpty(savePath)) {
                bNetworkError = true;
                GmeVideoLog.e(TAG, "downloadFileFromS3|save path is empty.");
            } else {
                try {
                    // 统一资源
                    URL url = new URL(strUrl);
                    // 连接类的父类，抽象类
                    URLConnection urlConnection = url.openConnection();
                    // http的连接类
                    HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
                    connection = httpURLConnection;
                    //设定请求的方法，默认是GET
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                    // The "signature" and "date" entries are sent as given, and headers must be
                    // non-null. UNSIGNED-PAYLOAD matches the S3 upload.
                    httpURLConnection.setRequestProperty("Authorization", headers.get("signature"));
                    httpURLConnection.setRequestProperty("x-amz-date", headers.get("date"));
                    httpURLConnection.setRequestProperty("x-amz-content-sha256", "UNSIGNED-PAYLOAD");
                    httpURLConnection.setConnectTimeout(5 * 1000);
                    httpURLConnection.setReadTimeout(60 * 1000);//设置读数据超时
                    // getResponseCode sends the request, so connect and DNS failures arrive at the
                    // catches below.
                    int nReturnStatus = httpURLConnection.getResponseCode();
                    if (nReturnStatus != 200) {
                        GmeVideoLog.d(TAG, "downloadFileFromS3|errCode=" + nReturnStatus);
                        bNetworkError = true;
                        // A 404 only changes the log text; the reported code is still 106.
                        if (nReturnStatus == 404) {
                            GmeVideoLog.e(TAG, "downloadFileFromS3|remote file is not exist. url=" + strUrl);
                        } else {
                            GmeVideoLog.e(TAG, "downloadFileFromS3|network invalid. url=" + strUrl);
                        }
                    } else {
                        // An existing file is deleted and a missing one created. The
                        // FileOutputStream below then writes the file from empty.
                        File file = new File(savePath);
                        boolean fileRet = false;
                        if (!file.exists()) {
                            fileRet = file.createNewFile();
                        } else {
                            fileRet = file.delete();
                        }
                        GmeVideoLog.d(TAG, "uploadFileToS3|fileRet = %s", fileRet);
                        fos = new FileOutputStream(file);
                        // A failure opening the body stream falls to the outer IOException catch,
                        // after the empty output file already exists.
                        inputStream = httpURLConnection.getInputStream();
                        byte[] buffer = new byte[1024];
                        int bytesRead = -1;
                        // The copy runs to end of stream in 1 KB chunks with no progress reports
                        // and no cancel check.
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                        }
                    }
                } catch (MalformedURLException e) {
                    // The three catches differ only in log text; all report 106.
                    bNetworkError = true;
                    GmeVideoLog.e(TAG, "downloadFileFromS3|remote file is not exist. url=" + strUrl, e);
                } catch (UnknownHostException e) {
                    bNetworkError = true;
                    GmeVideoLog.e(TAG, "downloadFileFromS3|download file failed. network is invalid.", e);
                } catch (IOException e) {
                    bNetworkError = true;
                    GmeVideoLog.e(TAG, "downloadFileFromS3|write file fail. path=" + strUrl, e);
                }
            }

            // Cleanup mirrors the COS download: file, stream, connection, then the map entry and
            // the callback.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "downloadFileFromS3 exception", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    GmeVideoLog.e(TAG, "downloadFileFromS3 exception", e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            GmeVideoNetWrapper.GetInstance().removeMapValue(seqId);
            int nFinalError = bNetworkError ? errorcode : 0;
            GmeVideoHttpJni.handleResponse(nFinalError, strUrl, "", seqId);
        });
        aThread.start();
    }

    /**
     * http get method
     */
    public void httpGetRequest(final String strUrl, final long seqId, final Object userData) {
        // Same codes as the post: 0 for a 200 reply with its text, 108 for another status, 102 on
        // an I/O failure, 107 on any other exception.
        Thread aThread = new Thread(() -> {
            // userData is not read. The reply text and error code go only to handleResponse.
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            // Starts at 0, so a 200 reply with its body reports 0.
            int errorcode = 0;
            String strinfo = "";
            try {
                conn = (HttpURLConnection) new URL(strUrl).openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(60 * 1000);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");
                // getResponseCode sends the GET and waits for the status within the 60 s read
                // timeout.
                int nReturnStatus = conn.getResponseCode();
                GmeVideoLog.d(TAG, "httpGetRequest|rCode= %d, strUrl= %s", nReturnStatus, strUrl);
                // On a non-200 status the body is not read, so strinfo stays empty alongside code
                // 108.
                if (nReturnStatus != 200) {
                    errorcode = 108;
                } else {
                    // Lines are joined with no separator, so a multi-line reply reaches native
                    // code as one line.
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        strinfo += line;
                    }
                }
            } catch (IOException e) {
                // IOException is caught before Exception, so network and stream errors report 102
                // and anything else, such as a malformed argument, reports 107. The exception
                // message becomes the info string.
                errorcode = 102;
                GmeVideoLog.e(TAG, "httpGetRequest|io error.", e);
                strinfo = e.getMessage();
            } catch (Exception e) {
                errorcode = 107;
                GmeVideoLog.e(TAG, "httpGetRequest", e);
                strinfo = e.getMessage();
            } finally {
                // Cleanup and the callback sit in finally, so they run whichever branch above
                // ended the request.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        GmeVideoLog.e(TAG, "httpGetRequest", e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                // The map entry is cleared before native code is told the result.
                GmeVideoNetWrapper.GetInstance().removeMapValue(seqId);
                GmeVideoHttpJni.handleResponse(errorcode, strUrl, strinfo, seqId);
            }
        });
        aThread.start();
    }

    /**
     * http post method
     */
    public void httpPostRequest(final String strUrl, final String strData, final long seqId, final Object userData) {
        // Runs on a new thread; userData is not read. The codes match the GET: 0, 108, 102 or 107.
        Thread aThread = new Thread(() -> {
            HttpURLConnection conn = null;
            DataOutputStream dataOutputStream = null;
            BufferedReader reader = null;
            // 0 stays the result only for a 200 reply whose body was read without error.
            int errorcode = 0;
            String strinfo = "";

            try {
                URL url = new URL(strUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(60 * 1000);//设置读数据超时
                conn.setDoOutput(true);//允许输出
                conn.setDoInput(true);
                conn.setUseCaches(false);  //设置不使用缓存
                conn.setRequestMethod("POST");// 请求方式
                conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                // Obtaining the output stream opens the connection, so connect failures land in
                // the IOException catch with 102.
                dataOutputStream = new DataOutputStream(conn.getOutputStream());

                //输出数据
                dataOutputStream.write((strData).getBytes());
                dataOutputStream.flush();

                // Reading the status completes the request body and waits for the reply.
                int nReturnStatus = conn.getResponseCode();
                GmeVideoLog.d(TAG, "httpPostRequest|rCode= %d, strUrl= %s", nReturnStatus, strUrl);
                // A non-200 status reports 108 and skips the body, so resp is logged as empty.
                if (nReturnStatus != 200) {
                    errorcode = 108;
                    GmeVideoLog.e(TAG, "httpPostRequest|connect failed. http response code =" + nReturnStatus);
                } else {
                    // Reply lines are joined with no separator into the info string.
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        strinfo += line;
                    }
                }
                GmeVideoLog.e(TAG, "httpPostRequest|strUrl= %s, resp = %s", strUrl, strinfo);
            } catch (IOException e) {
                // The IOException branch comes first; every other exception falls to the next
                // catch and reports 107.
                errorcode = 102;
                GmeVideoLog.e(TAG, "httpPostRequest|unknown error.", e);
                strinfo = e.getMessage();
            } catch (Exception e) {
                errorcode = 107;
                GmeVideoLog.e(TAG, "httpPostRequest", e);
                strinfo = e.getMessage();
            } finally {
                // The request stream is closed before the reply reader and the connection. Each
                // close failure is only logged.
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException e) {
                        GmeVideoLog.e(TAG, "httpPostRequest", e);
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        GmeVideoLog.e(TAG, "httpPostRequest", e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                // As with every method here, the map entry is removed before handleResponse
                // delivers the code and text.
                GmeVideoNetWrapper.GetInstance().removeMapValue(seqId);
                GmeVideoHttpJni.handleResponse(errorcode, strUrl, strinfo, seqId);
            }
        });
        aThread.start();
    }
}
