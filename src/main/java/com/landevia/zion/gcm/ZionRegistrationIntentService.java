package com.landevia.zion.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets a push token for the app's sender id and stores it, for Utility.getCurrentGCMToken to
 * hand to native code once.
 */
public class ZionRegistrationIntentService extends IntentService {

  private static final String LOGTAG = "Unity";

  public ZionRegistrationIntentService() {
    super("ZionRegistrationIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    try {
      int senderIdRes = getResources().getIdentifier("gcm_defaultSenderId", "string", getPackageName());
      String token = InstanceID.getInstance(this).getToken(getString(senderIdRes), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
      Log.d(LOGTAG, "GCM Registration Token: " + token);

      // A new token is to be handed to native code again.
      sharedPreferences.edit().putString("gcmToken", token).putBoolean("sentTokenToServer", false).apply();
    } catch (Exception e) {
      Log.e(LOGTAG, "Failed to complete token refresh", e);
    }
  }
}
