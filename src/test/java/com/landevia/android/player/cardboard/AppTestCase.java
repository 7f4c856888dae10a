package com.landevia.android.player.cardboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.landevia.zion.shared.Utility;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the app as Android does, on an emulated device that first gets what a phone has and
 * Robolectric lacks: an ANDROID_ID and the Play services package.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestCase {
  protected Application app;

  @Before
  public void startApp() {
    app = boot(true);
  }

  /** Gives the device its facts, then creates the application (ZionApplication.onCreate). */
  public static Application boot(boolean withPlayServices) {
    Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    Application app = RuntimeEnvironment.getApplication();
    if (withPlayServices) {
      PackageInfo gms = new PackageInfo();
      gms.packageName = "com.google.android.gms";
      shadowOf(app.getPackageManager()).installPackage(gms);
    }
    return app;
  }

  /** The file that Utility.getLocalConfig falls back to while native code is not linked. */
  public static File localConfigFile() {
    return new File(Utility.getExternalStorageDirectory() + "/JauntVideos", "localconfig");
  }

  public static void writeLocalConfig(String json) throws IOException {
    localConfigFile().getParentFile().mkdirs();
    Files.write(localConfigFile().toPath(), json.getBytes(StandardCharsets.UTF_8));
  }

  /** Presses the dialog's button and runs what it posts to the main looper. */
  public static void click(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Number of log lines under the tag that contain the text. */
  public static int logged(String tag, String text) {
    int count = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      if (item.msg.contains(text)) {
        count++;
      }
    }
    return count;
  }
}
