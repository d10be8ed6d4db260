package com.lorriria.video.sdk.jni;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video SDK's native side of HTTP transfers (JNI). The native side can't be
 * had; this records the progress and the responses it is handed.
 */
public class GmeVideoHttpJni {
    /** One handleResponse call. */
    public static class Response {
        public final int error;
        public final String url;
        public final String info;
        public final long seqId;

        Response(int error, String url, String info, long seqId) {
            this.error = error;
            this.url = url;
            this.info = info;
            this.seqId = seqId;
        }
    }

    /** onProcess calls: {done, total, seqId}. */
    public static final List<long[]> progress = new ArrayList<>();
    public static final List<Response> responses = new ArrayList<>();

    public static void onProcess(long done, long total, long seqId) {
        synchronized (progress) {
            progress.add(new long[]{done, total, seqId});
        }
    }

    public static void handleResponse(int error, String url, String info, long seqId) {
        synchronized (responses) {
            responses.add(new Response(error, url, info, seqId));
            responses.notifyAll();
        }
    }
}
