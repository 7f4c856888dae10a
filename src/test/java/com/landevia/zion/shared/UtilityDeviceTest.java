/*
 * Checks Utility's device-facing helpers against Robolectric's shadows: local config loaded from a
 * file, device, build and display facts, memory use, connectivity, audio volume and headset state,
 * settings intents, copying assets to external storage, and file copying. Each test puts a shadow
 * into a known state, calls Utility, and compares the result with what the framework itself
 * reports. Most expected values therefore follow the simulated device rather than fixed numbers.
 */
package com.landevia.zion.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.landevia.android.player.cardboard.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

public class UtilityDeviceTest extends AppTestCase {

  @Test
  public void localConfigFallsBackToTheFile() throws Exception {
    // Before any config file is written, no local config is found.
    assertNull(Utility.getLocalConfig());
    writeLocalConfig("{\"gaTrackerId\": \"UA-7\", \"hideVRModeButton\": true}");
    assertEquals("UA-7", Utility.getLocalConfig().getString("gaTrackerId"));
    // An unquoted key is invalid JSON, and getLocalConfig is expected to return null rather than
    // throw.
    writeLocalConfig("{gaTrackerId: \"UA-7\"}");
    assertNull(Utility.getLocalConfig());
  }

  @Test
  public void deviceAndAppFacts() {
    // The device name is the manufacturer and the model joined by one space.
    assertEquals(Build.MANUFACTURER + " " + Build.MODEL, Utility.getDeviceName());
    assertEquals(Build.VERSION.RELEASE, Utility.getAndroidVersion());
    assertEquals("9774d56d682e549c", Utility.getAndroidId());
    // The digest is expected as lowercase hex.
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Utility.sha256("abc"));
    // Each byte becomes two lowercase hex digits, keeping the leading zero of 0x0a and giving -1
    // as "ff".
    assertEquals("0aff", Utility.hexEncode(new byte[] {0x0a, -1}));
    assertEquals("1.0", Utility.getVersionNumber());
    assertEquals("com.landevia.android.player.cardboard", Utility.getPackageName());
    assertEquals(app.getApplicationInfo().dataDir, Utility.getDataDir());
    assertEquals(new File(app.getExternalFilesDir("docs"), "a.txt").getPath(), Utility.getExternalFilesDir("a.txt", "docs"));
    // An empty file name yields the directory itself.
    assertEquals(app.getExternalFilesDir("docs").getPath(), Utility.getExternalFilesDir("", "docs"));
    assertEquals(app.getResources().getDisplayMetrics().widthPixels, Utility.getDisplayWidth());
    assertEquals(app.getResources().getDisplayMetrics().densityDpi, Utility.getDisplayDPI());
    // The locale is the language and country joined by a hyphen.
    assertEquals("en-US", Utility.getCurrentLocale());
  }

  @Test
  public void usedMemoryIsTotalLessFree() {
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    info.totalMem = 1000;
    info.availMem = 300;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    // Used device memory is the total less the available amount: 1000 - 300 = 700.
    assertEquals(700, Utility.getDeviceUsedMemory());
    Runtime runtime = Runtime.getRuntime();
    // A tolerance of one mebibyte absorbs heap changes between the two readings of the runtime.
    assertEquals(runtime.totalMemory() - runtime.freeMemory(), Utility.getAppUsedMemory(), 1 << 20);
  }

  @Test
  public void networkStateAndType() {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A connected Wi-Fi network counts as enabled and is reported as "WIFI".
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertTrue(Utility.isNetworkEnabled());
    assertEquals("WIFI", Utility.getNetworkType());

    NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING);
    mobile.setSubtype(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
    shadowOf(cm).setActiveNetworkInfo(mobile);
    // A mobile network that is still connecting counts as not enabled, and its type is reported by
    // its subtype name.
    assertFalse(Utility.isNetworkEnabled());
    assertEquals("LTE", Utility.getNetworkType());

    shadowOf(cm).setActiveNetworkInfo(null);
    assertFalse(Utility.isNetworkEnabled());
    // With no active network, the state is not enabled and the type is "UNKNOWN".
    assertEquals("UNKNOWN", Utility.getNetworkType());
  }

  @Test
  public void audioLevelsMuteAndHeadset() {
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // The internal level is a fraction of the music stream maximum, rounded to a whole step. If
    // the maximum were 15, 0.5 would set round(7.5) = 8 and getAudioLevel would read back 8/15.
    Utility.setInternalAudioLevel(0.5f);
    assertEquals(Math.round(max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertEquals(Math.round(max * 0.5f) / (float) max, Utility.getAudioLevel(), 0.0001f);
    assertFalse(Utility.isAudioMuted());
    // Levels above 1 are clamped to the stream maximum.
    Utility.setInternalAudioLevel(2f);
    assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

    Utility.muteAudio(true);
    assertTrue(Utility.isAudioMuted());
    // The Android level is given in raw steps and clamped to the range from 0 to the maximum, as
    // the next four lines show.
    Utility.setAndroidAudioLevel(max + 5);
    assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    Utility.setAndroidAudioLevel(-3);
    assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    // Across all the volume calls above, exactly two volume-change notifications are expected in
    // the Unity log.
    assertEquals(2, logged("Unity", "nativeOnVolumeChanged"));

    assertEquals(0, Utility.getHeadsetStatus());
    audio.setWiredHeadsetOn(true);
    // 0 means no headset and 1 a wired headset; with A2DP also on the status becomes 2.
    assertEquals(1, Utility.getHeadsetStatus());
    audio.setBluetoothA2dpOn(true);
    assertEquals(2, Utility.getHeadsetStatus());
  }

  @Test
  public void settingsOpenFromTheApp() {
    Utility.openAppSettings();
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
    // The app-details screen is addressed by a package: URI naming this app.
    assertEquals("package:com.landevia.android.player.cardboard", intent.getDataString());
    Utility.openNetworkSettings();
    assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void assetsAreCopiedToExternalFiles() throws Exception {
    File root = app.getExternalFilesDir("");
    // Copying a directory path copies every file under it, as the two reads below check.
    assertTrue(Utility.copyAssetsToExternalFilesDir("viewer", false));
    File profile = new File(root, "viewer/profile.txt");
    assertEquals("default viewer\n", Utility.getStringFromFile(profile.getPath()));
    assertEquals("lens a\n", Utility.getStringFromFile(new File(root, "viewer/lens.txt").getPath()));

    Files.write(profile.toPath(), "edited".getBytes());
    // Without overwrite, an existing file keeps its edited content, yet the call still reports
    // success.
    assertTrue(Utility.copyAssetsToExternalFilesDir("viewer/profile.txt", false));
    assertEquals("edited", new String(Files.readAllBytes(profile.toPath())));
    // With overwrite, the asset's content replaces the edit.
    assertTrue(Utility.copyAssetsToExternalFilesDir("viewer/profile.txt", true));
    assertEquals("default viewer\n", new String(Files.readAllBytes(profile.toPath())));

    // A missing asset makes the copy report failure.
    assertFalse(Utility.copyAssetsToExternalFilesDir("missing.txt", true));
  }

  @Test
  public void filesAndStreamsBecomeText() throws Exception {
    File src = new File(app.getFilesDir(), "a.txt");
    File dst = new File(app.getFilesDir(), "b.txt");
    Files.write(src.toPath(), "one\ntwo".getBytes());
    Utility.copy(src, dst);
    // The source has no final newline but the text read back ends with one, so together copy and
    // getStringFromFile terminate every line.
    assertEquals("one\ntwo\n", Utility.getStringFromFile(dst.getPath()));
  }
}
