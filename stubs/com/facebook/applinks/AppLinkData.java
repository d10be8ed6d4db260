package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's deferred app link (an ad-link service): the link that the
 * service holds for this install is the one a caller set in {@link #deferred}.
 */
public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /** The deferred link of this install; null when there is none. */
    public static AppLinkData deferred;

    private final Uri targetUri;
    private final Bundle argumentBundle;

    public AppLinkData(Uri targetUri, Bundle argumentBundle) {
        this.targetUri = targetUri;
        this.argumentBundle = argumentBundle;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(deferred);
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }

    public JSONObject getAppLinkData() {
        return new JSONObject();
    }

    public boolean isAutoAppLink() {
        return false;
    }

    public String getPromotionCode() {
        return null;
    }

    public String getRef() {
        return null;
    }

    public Bundle getRefererData() {
        return null;
    }
}
