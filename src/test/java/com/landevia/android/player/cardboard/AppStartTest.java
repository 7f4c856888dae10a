/*
 * Checks what starting the application and launching ZionActivity set up, through the log lines
 * each integration writes: the held context, a user name hashed from the device id for crash
 * reports and attribution, push-token registration, analytics screen views, the viewer profile
 * copy and install-referrer delivery.
 */
package com.landevia.android.player.cardboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.landevia.zion.gcm.ZionRegistrationIntentService;
import com.landevia.zion.shared.ContextHolder;
import com.landevia.zion.shared.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class AppStartTest extends AppTestCase {

  @Test
  public void appStartSetsContextAndHashedUserName() {
    // The user name is the first 40 of the 64 hex digits of the device id's SHA-256.
    String userName = Utility.sha256(Utility.getDeviceId()).substring(0, 40);
    assertSame(app, ContextHolder.getContext());
    // The application was created in the @Before step, so its startup log lines are already
    // present.
    assertEquals(1, logged("Crittercism", "initialize " + app.getPackageName() + " app id crittercism-app-id"));
    assertEquals(1, logged("Crittercism", "setUsername " + userName));
    assertEquals(1, logged("BranchSDK", "setIdentity " + userName));
  }

  @Test
  public void launchRegistersPushTokenAndReports() {
    String user = Utility.sha256(Utility.getDeviceId()).substring(0, 40);
    ActivityController<ZionActivity> controller = Robolectric.buildActivity(ZionActivity.class).setup();
    // The created and resumed activity becomes current through ContextHolder's lifecycle
    // callbacks.
    assertSame(controller.get(), ContextHolder.getCurrentActivity());
    // boot installed the Play services package, so the launch starts the token registration
    // service.
    Intent service = shadowOf(app).getNextStartedService();
    assertEquals(ZionRegistrationIntentService.class.getName(), service.getComponent().getClassName());
    assertEquals(1, logged("FacebookSdk", "sdkInitialize"));
    assertEquals(1, logged("Appboy", "openSession ZionActivity user " + user));
    assertEquals(1, logged("AdWordsConversion", "reportWithConversionId 0000000000"));
    assertEquals(1, logged("AdWordsConversion", "enableAutomatedUsageReporting 0000000000"));
    assertEquals(1, logged("GAv4", "send screenview tracker UA-00000000-0 screen LaunchLobby"));
    assertEquals(1, logged("HockeyApp", "CrashManager.register hockey-app-id user " + user + " contact " + user));
    assertEquals(1, logged("HockeyApp", "UpdateManager.register hockey-app-id"));

    controller.pause().stop().destroy();
    assertEquals(1, logged("Appboy", "closeSession ZionActivity"));
    assertEquals(1, logged("HockeyApp", "UpdateManager.unregister"));
    // Destroying the current activity clears it, since ContextHolder drops only the activity that
    // matches.
    assertNull(ContextHolder.getCurrentActivity());
  }

  @Test
  public void withoutPlayServicesNoTokenIsAskedFor() {
    // Removing the Play services package before launch must give the toast and start no service.
    shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
    Robolectric.buildActivity(ZionActivity.class).setup();
    assertEquals("Google Play Services not available!", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void configTrackerIdReplacesDefaultTracker() throws Exception {
    // A gaTrackerId in the local config is expected to replace the default tracker, so the default
    // id never appears in the GAv4 log.
    writeLocalConfig("{\"gaTrackerId\": \"UA-42-1\"}");
    Robolectric.buildActivity(ZionActivity.class).setup();
    assertEquals(1, logged("GAv4", "tracker UA-42-1 screen LaunchLobby"));
    assertEquals(0, logged("GAv4", "tracker UA-00000000-0"));
  }

  @Test
  public void defaultViewerProfileIsCopiedOnce() throws Exception {
    File src = new File(app.getFilesDir(), "viewer-default.txt");
    File dest = new File(app.getFilesDir(), "viewer-current.txt");
    Files.write(src.toPath(), "first".getBytes());
    writeLocalConfig("{\"defaultViewerProfileSrcPath\": \"" + src + "\", \"defaultViewerProfileDestPath\": \"" + dest + "\"}");

    // A full lifecycle copies the source; rewriting the source and relaunching must leave the
    // existing destination as first copied.
    Robolectric.buildActivity(ZionActivity.class).setup().pause().stop().destroy();
    assertEquals("first", new String(Files.readAllBytes(dest.toPath())));

    Files.write(src.toPath(), "second".getBytes());
    Robolectric.buildActivity(ZionActivity.class).setup();
    assertEquals("first", new String(Files.readAllBytes(dest.toPath())));
  }

  @Test
  public void pushTokenIsHandedOverOnce() {
    Robolectric.buildActivity(ZionActivity.class).setup();
    Intent service = shadowOf(app).getNextStartedService();
    // Runs the registration service on the intent the launch started; it stores the token and
    // clears the sentTokenToServer flag.
    Robolectric.buildIntentService(ZionRegistrationIntentService.class, service).create().handleIntent();

    // The first read hands over the token and the second gets an empty string.
    String token = Utility.getCurrentGCMToken();
    assertTrue(token, token.endsWith(":GCM:000000000000"));
    assertEquals("", Utility.getCurrentGCMToken());
  }

  @Test
  public void installReferrerReachesEveryReceiver() {
    // setPackage limits the broadcast to this app; the test expects each of the three referrer
    // receivers to log the same referrer.
    app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
        .setPackage(app.getPackageName())
        .putExtra("referrer", "utm_source=vr"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, logged("AdWordsConversion", "install referrer utm_source=vr"));
    assertEquals(1, logged("GAv4", "campaign utm_source=vr"));
    assertEquals(1, logged("BranchSDK", "install referrer utm_source=vr"));
  }
}
