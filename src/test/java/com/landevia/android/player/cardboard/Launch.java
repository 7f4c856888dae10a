/*
 * Boots the app under Robolectric as a manual launcher rather than a checked test. The
 * launch.config property names a file that is copied into the local config location, and
 * launch.uri, when set, turns the start into an ACTION_VIEW launch for that URI. The test starts
 * ZionActivity and runs every IntentService the launch queued. It reads the launch-link fields
 * Utility exposes, tears the activity down, and prints the captured log followed by those fields.
 */
package com.landevia.android.player.cardboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.landevia.zion.shared.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app on Robolectric: mvn -q test -Dtest=Launch [-Dlaunch.uri=URI] [-Dlaunch.config=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launch {
  @Test
  @SuppressWarnings("unchecked")
  public void launch() throws Exception {
    Application app = AppTestCase.boot(true);
    String config = System.getProperty("launch.config", "");
    // When launch.config is empty, whatever local config is already in place is left alone.
    // Otherwise the parent directory is created first, because Files.copy does not create missing
    // directories.
    if (!config.isEmpty()) {
      AppTestCase.localConfigFile().getParentFile().mkdirs();
      Files.copy(Paths.get(config), AppTestCase.localConfigFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    String uri = System.getProperty("launch.uri", "");
    // Without launch.uri the activity starts as from the launcher; with it, the parsed URI becomes
    // the intent data, as for a deep link.
    Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    intent.setClass(app, ZionActivity.class);
    // setup() drives the activity through create, start, post-create and resume before any service
    // is run.
    ActivityController<ZionActivity> controller = Robolectric.buildActivity(ZionActivity.class, intent).setup();

    Intent service;
    // Robolectric only records started services, so this loop pops each queued start intent, loads
    // its component class by name and runs it through create, handleIntent and destroy. Services
    // queued while handling are picked up because the loop polls until the queue is empty.
    while ((service = shadowOf(app).getNextStartedService()) != null) {
      Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
      Robolectric.buildIntentService(type, service).create().handleIntent().destroy();
    }

    // Label and value pairs are read while the activity is still alive, before the teardown below.
    String[] fields = {
        "launchURI", Utility.getLaunchURI(),
        "referrer", Utility.getLaunchURIReferrer(),
        "campaignId", Utility.getLaunchURICampaignId(),
        "installChannel", Utility.getLaunchInstallChannel(),
        "installFeature", Utility.getLaunchInstallFeature(),
        "installTags", Utility.getLaunchInstallTags(),
        "installCampaign", Utility.getLaunchInstallCampaign(),
        "installStage", Utility.getLaunchInstallStage(),
        "installCreationSource", Utility.getLaunchInstallCreationSource(),
        "installReferringLink", Utility.getLaunchInstallReferringLink(),
        "installLinkId", Utility.getLaunchInstallLinkId()};
    controller.pause().stop().destroy();

    // ShadowLog holds every log call made during the run, and each entry is printed with its
    // throwable when there is one.
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      System.out.println(item.tag + ": " + item.msg + (item.throwable != null ? " (" + item.throwable + ")" : ""));
    }
    System.out.println("--- launch link, as the engine reads it");
    // Stepping by two walks the label and value pairs of fields.
    for (int i = 0; i < fields.length; i += 2) {
      System.out.println(fields[i] + ": " + fields[i + 1]);
    }
  }
}
