package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's App Links data. A link from the Facebook app arrives as the
 * App Links extra "al_applink_data" of the activity's intent, read here. Deferred links come
 * from Facebook's service, which can't be reached here, so none is ever found.
 */
public class AppLinkData {
    private static final String TAG = "AppLinkData";
    private static final String ARGUMENTS_EXTRA_NAME = "al_applink_data";

    private final Uri mTargetUri;
    private final Bundle mRefererData;

    private AppLinkData(Uri targetUri, Bundle refererData) {
        mTargetUri = targetUri;
        mRefererData = refererData;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static AppLinkData createFromActivity(Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return null;
        }
        Bundle applinkData = activity.getIntent().getBundleExtra(ARGUMENTS_EXTRA_NAME);
        if (applinkData == null) {
            return null;
        }
        String targetUrl = applinkData.getString("target_url");
        Uri targetUri = targetUrl != null ? Uri.parse(targetUrl) : activity.getIntent().getData();
        return new AppLinkData(targetUri, applinkData.getBundle("referer_data"));
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        Log.i(TAG, "fetchDeferredAppLinkData " + context.getPackageName() + ": no link server, no deferred link");
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }

    public Bundle getRefererData() {
        return mRefererData;
    }
}
