/*
 * Keeps the first context, app key, user and device info given to initOnce in static fields.
 * reportNetWorkByValneRia then POSTs them form-encoded to the cloud-controlled URL and returns the
 * response body as a UTF-8 string. initOnce must come before any report, since a null context
 * turns the report into a no-op.
 */
package com.valneria.apm.reporter;

import android.content.Context;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.ApmLog;
import com.valneria.apm.utils.DeviceInfo2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports the app and device to the APM server, whose address cloud control gives under
 * "SERVER_INFO_URL" (nothing is sent while it is empty).
 */
public class RequestImp {
    private static Context context;
    private static String appKey;
    private static String userName;
    private static DeviceInfo2 deviceInfo;

    public static synchronized void initOnce(Context ctx, String key, String user, DeviceInfo2 info) {
        // Later calls are ignored, so the first caller's values stay for the rest of the process.
        if (context != null) {
            return;
        }
        context = ctx;
        appKey = key;
        userName = user;
        deviceInfo = info;
    }

    /** Returns the server's answer, or null when nothing was sent or the server failed. */
    public static String reportNetWorkByValneRia(boolean reconnect) throws Exception {
        // The URL is read on each call, so a change in cloud control takes effect on the next
        // report.
        String url = TApmNativeHelper.getStringByCCService("SERVER_INFO_URL", "");
        if (context == null || url == null || url.isEmpty()) {
            return null;
        }
        // Each value goes through enc, and the device fields are added only when deviceInfo was
        // given, for example appKey=k&user=u&reconnect=true&package=p&model=m.
        String body = "appKey=" + enc(appKey) + "&user=" + enc(userName) + "&reconnect=" + reconnect
                + (deviceInfo == null ? "" : "&package=" + enc(deviceInfo.packageName) + "&model=" + enc(deviceInfo.model));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, yields null.
            if (connection.getResponseCode() != 200) {
                ApmLog.error("server info: " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            String answer = bytes.toString("UTF-8");
            in.close();
            ApmLog.info("server info: " + answer);
            return answer;
        } finally {
            // disconnect runs on every path, including the null return and thrown exceptions.
            connection.disconnect();
        }
    }

    private static String enc(String value) throws java.io.UnsupportedEncodingException {
        // String.valueOf turns null into the text "null" before encoding.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
