package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the GCM instance-id client, whose push service can't be reached here. The
 * instance id is made on this device and kept in its preferences; a token joins that id with
 * the scope and the sender id it is for.
 */
public class InstanceID {
    private static final String TAG = "InstanceID";
    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getId() {
        String id = mPreferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPreferences.edit().putString("id", id).commit();
        }
        return id;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.trim().isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String token = getId() + ":" + scope + ":" + authorizedEntity;
        Log.i(TAG, "getToken for sender " + authorizedEntity + ": " + token);
        return token;
    }
}
