/*
 * Covers Utility's event-driven helpers and the analytics wrappers. These are idle detection fed
 * with synthetic accelerometer readings, video events forwarded to AdWords and Facebook, public
 * title indexing, vibration and a delayed deliberate crash. Results are observed through the log
 * entries counted by logged and through shadows. The main looper is advanced by hand so that
 * posted work runs at known points.
 */
package com.landevia.zion.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;

import com.landevia.android.player.cardboard.AppTestCase;
import com.landevia.zion.analytics.AdWords;
import com.landevia.zion.analytics.Facebook;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

public class UtilityEventsTest extends AppTestCase {

  @Test
  public void idleIsReportedOncePerStillSpell() {
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    shadowOf(sensors).addSensor(accelerometer);
    // The threshold is 0.5 and the still time 1000 ms, and the readings below are 500 ms apart.
    // Readings 0 to 3 move at most 0.1 per axis, so one idle report comes at reading 2, which is
    // 1000 ms still. The x jump of 1.9 at reading 4 starts a new spell, which reports at reading
    // 6.
    Utility.enableIdleStateDetection(0.5f, 1000);

    float[][] readings = {{0, 0, 9.8f}, {0.1f, 0, 9.8f}, {0.1f, 0.1f, 9.8f}, {0.1f, 0.1f, 9.7f}, {2f, 0.1f, 9.7f}, {2f, 0.2f, 9.7f}, {2f, 0.2f, 9.8f}};
    int[] idleReports = {0, 0, 1, 1, 1, 1, 2};
    for (int i = 0; i < readings.length; i++) {
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
          .setSensor(accelerometer).setValues(readings[i]).setTimestamp(i * 500_000_000L).build());
      // Running the main looper lets any posted idle callback execute before the log is counted.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("reading " + i, idleReports[i], logged("Unity", "nativeOnIdle"));
    }

    Utility.disableIdleStateDetection();
    // Disabling detection is expected to remove the sensor listener.
    assertFalse(shadowOf(sensors).getListeners().iterator().hasNext());
  }

  @Test
  public void videoEventsReachAdWordsAndFacebook() {
    AdWords.sendVideoEvent(false, false, "Intro", "v1");
    AdWords.sendVideoEvent(false, true, "Intro", "v1");
    AdWords.sendVideoEvent(true, false, "Ad", "a1");
    AdWords.sendVideoEvent(true, true, "Ad", "a1");
    for (String label : new String[] {"video-start-label", "video-finished-label", "ad-start-label", "ad-finished-label"}) {
      // Each start or finish of a video or an ad maps to its own label and is logged exactly once.
      assertEquals(label, 1, logged("AdWordsConversion", "reportWithConversionId 0000000000 label " + label + " value 1.00 repeatable true"));
    }

    Facebook.sendVideoEvent(true, false, "Intro", "v1");
    Facebook.sendVideoEvent(false, true, "Intro", "v1");
    // The two calls are expected to yield one video_started entry and one video_finished entry.
    assertEquals(1, logged("AppEventsLogger", "video_started title=Intro video_id=v1"));
    assertEquals(1, logged("AppEventsLogger", "video_finished title=Intro video_id=v1"));
  }

  @Test
  public void titleIsIndexedPublicly() {
    Utility.addTitleToIndex("https://videos.example/v/1", "Intro", "A first look");
    // The title and description are logged quoted, under a public listing.
    assertEquals(1, logged("BranchSDK", "listOnGoogleSearch PUBLIC https://videos.example/v/1 \"Intro\" \"A first look\""));
  }

  @Test
  public void vibrateAndTestCrash() {
    Utility.vibrate(0.25f);
    // A strength of 0.25 is expected to become 250 ms of vibration.
    assertEquals(250, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

    Utility.crashAppNow();
    // The crash is posted 2000 ms ahead: nothing fires at 1999 ms, and the next millisecond runs
    // the task, which throws with the expected message.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
    RuntimeException crash = assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)));
    assertEquals("1-2-Crash!!!", crash.getMessage());
  }
}
