package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Facebook SDK's Graph request (an outside web service). It makes the HTTP call
 * to the Graph server named by the system property "facebook.graph.url" (the public server if
 * unset), with the parameters and the token, and hands the response to the callback on the main
 * thread. A body with an "error" object, or a failed call, gives an error response.
 */
public class GraphRequest {
    public static final String GRAPH_URL_PROPERTY = "facebook.graph.url";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /**
     * In this stub the method returns nothing, while the library's version returns a task for the
     * running request. Here each call starts its own thread and posts the callback to the main
     * looper.
     */
    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }).start();
    }

    private GraphResponse execute() {
        Uri.Builder query = new Uri.Builder();
        for (String key : parameters.keySet()) {
            query.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        }
        if (accessToken != null) {
            query.appendQueryParameter("access_token", accessToken.getToken());
        }
        String encoded = query.build().getEncodedQuery();
        // In this stub the server address comes from a system property, while the library builds
        // it from the SDK's own domain and Graph API version settings.
        String base = System.getProperty(GRAPH_URL_PROPERTY, "https://graph.facebook.com");
        String raw = null;
        try {
            boolean get = httpMethod == HttpMethod.GET;
            URL url = new URL(base + graphPath + (get && encoded != null ? "?" + encoded : ""));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(httpMethod.name());
            if (!get && encoded != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(encoded.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            conn.disconnect();
            raw = body.toString("UTF-8");
            JSONObject json = new JSONObject(raw);
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                return new GraphResponse(raw, null, new FacebookRequestError(error.optString("message")));
            }
            return new GraphResponse(raw, json, null);
        } catch (Exception e) {
            return new GraphResponse(raw, null, new FacebookRequestError(e.toString()));
        }
    }
}
