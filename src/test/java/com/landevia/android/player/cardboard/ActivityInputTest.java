/*
 * Runs ZionActivity under Robolectric and feeds it audio-focus changes, system broadcasts, volume
 * keys, mouse scrolls and two-finger touches. What reached native code is checked by counting log
 * lines under the Unity tag that name each native method, so each count is cumulative within a
 * test.
 */
package com.landevia.android.player.cardboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.landevia.zion.shared.BatteryOverHeatListener;
import com.landevia.zion.shared.HeadsetStateListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

public class ActivityInputTest extends AppTestCase {

  @Test
  public void audioFocusFollowsStartAndStop() {
    ActivityController<ZionActivity> controller = Robolectric.buildActivity(ZionActivity.class).setup();
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    // setup has run create, start and resume; the listener the activity gave with its focus
    // request is taken from the shadow audio manager.
    AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;

    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    assertEquals(1, logged("Unity", "nativeDuckAudio"));
    // A transient loss without ducking must not add a second nativeDuckAudio line, so the count
    // stays at 1.
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    assertEquals(1, logged("Unity", "nativeDuckAudio"));
    // Stopping the activity is expected to give up focus with the same listener it requested it
    // with.
    controller.pause().stop();
    assertSame(listener, shadowOf(audio).getLastAbandonedAudioFocusListener());

    // A fresh activity makes a new request; a permanent loss is expected to make it give up focus
    // at once, without a stop.
    Robolectric.buildActivity(ZionActivity.class).setup();
    AudioManager.OnAudioFocusChangeListener second = shadowOf(audio).getLastAudioFocusRequest().listener;
    second.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    assertSame(second, shadowOf(audio).getLastAbandonedAudioFocusListener());
  }

  @Test
  public void receiversListenOnlyWhileResumed() {
    ActivityController<ZionActivity> controller = Robolectric.buildActivity(ZionActivity.class).setup();
    app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
    // Broadcasts are queued until the main looper idles, then go to the receivers the resumed
    // activity registered; the plug event makes one headset call and good battery health makes no
    // overheat call.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, logged("Unity", "nativeOnHeadsetStateChanged"));
    assertEquals(0, logged("Unity", "nativeOnBatteryOverHeat"));

    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, logged("Unity", "nativeOnBatteryOverHeat"));

    // After pause, no receiver of either listener type may remain registered.
    controller.pause();
    for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
      assertFalse(wrapper.broadcastReceiver instanceof BatteryOverHeatListener);
      assertFalse(wrapper.broadcastReceiver instanceof HeadsetStateListener);
    }
  }

  @Test
  public void volumeKeysStepTheMusicStreamWithinItsRange() {
    ZionActivity activity = Robolectric.buildActivity(ZionActivity.class).setup().get();
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // Starting one step under the maximum, e.g. 14 of 15, one volume-up press lands exactly on 15
    // and is consumed.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);

    assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertEquals(1, logged("Unity", "nativeOnVolumeChanged"));

    assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    // Only key-down steps the volume; the matching key-up leaves it at max - 1.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
    assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test
  public void mouseVerticalScrollIsSwallowed() {
    ZionActivity activity = Robolectric.buildActivity(ZionActivity.class).setup().get();
    MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
    coords.setAxisValue(MotionEvent.AXIS_VSCROLL, 1f);
    // A mouse wheel event with vertical scroll 1 is expected to be consumed rather than passed on.
    MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
        new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
    assertTrue(activity.dispatchGenericMotionEvent(scroll));
  }

  @Test
  public void pinchIsReportedWhenTheConfigAllows() throws Exception {
    // No local config file is written here, so the defaults apply and the pinch reaches native
    // code once.
    pinch(Robolectric.buildActivity(ZionActivity.class).setup().get());
    assertEquals(1, logged("Unity", "nativeOnScaleGestureDetected"));
  }

  @Test
  public void pinchIsIgnoredWhenTheConfigHidesIt() throws Exception {
    // With hideVRModeButton set to false in the local config, the test expects no scale gesture to
    // be reported.
    writeLocalConfig("{\"hideVRModeButton\": false}");
    pinch(Robolectric.buildActivity(ZionActivity.class).setup().get());
    assertEquals(0, logged("Unity", "nativeOnScaleGestureDetected"));
  }

  /** Two fingers moving apart, then lifted. */
  private static void pinch(ZionActivity activity) {
    long t = SystemClock.uptimeMillis();
    activity.onTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 500));
    // Pointer index 1 goes down, encoded in the action's index bits, at x 550, 50 px right of the
    // first finger.
    activity.onTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 550));
    for (int i = 1; i <= 10; i++) {
      // Ten moves 10 ms apart spread the fingers 30 px each way, from 50 px apart to 650 px apart
      // at 200 and 850.
      activity.onTouchEvent(touch(t + i * 10, MotionEvent.ACTION_MOVE, 500 - i * 30, 550 + i * 30));
    }
    // The second finger lifts at t + 120, after the last move at t + 100.
    activity.onTouchEvent(touch(t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 850));
  }

  /**
   * Each x becomes one finger whose id is its index, all at y 500, with down time equal to event
   * time and the touchscreen as source.
   */
  private static MotionEvent touch(long time, int action, float... xs) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
    for (int i = 0; i < xs.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xs[i];
      coords[i].y = 500;
    }
    return MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
  }
}
