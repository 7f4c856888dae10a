/*
 * One shared instance keeps the params of the latest initSession call, and each call replaces
 * them; the listener is called at once on the calling thread with a null error, whereas the real
 * SDK answers later, after its server replies.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Branch link-attribution SDK, whose link server can't be reached here. A
 * session's link data are the link's own query parameters (repeated "~tags" as a JSON array),
 * with "+clicked_branch_link" true, or false for a link without parameters. Calls are logged
 * under the tag "BranchSDK".
 */
public class Branch {
    private static final String TAG = "BranchSDK";
    private static Branch sInstance;

    private JSONObject mLatestReferringParams = new JSONObject();

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    public static Branch getInstance() {
        return sInstance;
    }

    public void setIdentity(String userIdentity) {
        Log.i(TAG, "setIdentity " + userIdentity);
    }

    public boolean initSession(Activity activity) {
        return initSession(null, activity);
    }

    public boolean initSession(BranchReferralInitListener callback, Activity activity) {
        return initSession(callback, activity.getIntent() != null ? activity.getIntent().getData() : null);
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data) {
        JSONObject params = new JSONObject();
        String query = data != null && data.isHierarchical() ? data.getEncodedQuery() : null;
        try {
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : Uri.decode(pair.substring(eq + 1));
                    if ("~tags".equals(name)) {
                        JSONArray tags = params.optJSONArray(name);
                        params.put(name, (tags != null ? tags : new JSONArray()).put(value));
                    } else {
                        params.put(name, value);
                    }
                }
            }
            params.put("+clicked_branch_link", query != null);
        } catch (JSONException e) {
            Log.e(TAG, "initSession", e);
        }
        mLatestReferringParams = params;
        Log.i(TAG, "initSession " + data + ": " + params);
        if (callback != null) {
            callback.onInitFinished(params, null);
        }
        return true;
    }

    public JSONObject getLatestReferringParams() {
        return mLatestReferringParams;
    }
}
