package com.landevia.android.player.cardboard;

import android.app.Application;

import com.crittercism.app.Crittercism;
import com.landevia.zion.shared.ContextHolder;
import com.landevia.zion.shared.Utility;

import io.branch.referral.Branch;

/**
 * <p>We initialize any components that have a dependency on an Application-scoped class.
 */
public class ZionApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before anything that reads ContextHolder, including the device id lookup below.
    ContextHolder.init(this);

    int crittercism_app_id = this.getResources().getIdentifier("crittercism_app_id", "string", this.getPackageName());
    String app_id = this.getString(crittercism_app_id);

    // Initialize Crittercism
    Crittercism.initialize(getApplicationContext(), app_id);

    // Call setUsername on Crittercism
    String id = Utility.getDeviceId();
    // Throws if the hash string is shorter than 40 characters.
    String userName = Utility.sha256(id).substring(0, 40);
    Crittercism.setUsername(userName);

    // Branch init
    Branch branch = Branch.getAutoInstance(this);
    // Branch receives the same truncated hash used as the Crittercism username.
    branch.setIdentity(userName);
  }
}
