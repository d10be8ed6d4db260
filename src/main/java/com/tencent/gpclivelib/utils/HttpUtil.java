package com.tencent.gpclivelib.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** The platforms' web API calls: one HTTP request whose answer is a JSON object. */
public class HttpUtil {

    /**
     * Sends the request with the headers and the body of the given content type (none if null) and
     * returns the answer, of a failed status too; an empty answer gives an empty object.
     */
    public static JSONObject request(String method, String url, Map<String, String> headers,
                                     String contentType, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            } else if (!"GET".equals(method)) {
                conn.setFixedLengthStreamingMode(0);
                conn.setDoOutput(true);
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                raw.write(buf, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        String text = raw.toString("UTF-8");
        LogUtil.v("HttpUtil", method + " " + url + " response:" + text);
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    public static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
