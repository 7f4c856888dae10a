/*
 * Runs the app's main activity on top of ProxyActivity: it ties SDK sessions, analytics, broadcast
 * receivers and audio focus to the activity lifecycle, and offers helpers for views, clipboard,
 * dialogs, glyph rendering, HTTP streams and typefaces. onCreate builds the shared state (hashed
 * device id, handler, typeface data cache, audio focus listener) that onStart, postMessage and the
 * typeface helpers rely on, so it must run before them. Receivers and reporting set up in onResume
 * are undone in onPause, and the session and audio focus taken in onStart are released in onStop.
 * Results reach native code through the two native methods: deliverMessage for posted values and
 * alertDismissed for dialog buttons. createHTTPStream opens connections, follows redirects itself
 * and wraps the final connection in an HTTPStream that the caller reads and must release.
 */
package com.landevia.android.player.cardboard;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.appboy.Appboy;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.landevia.zion.analytics.AnalyticsTracker;
import com.landevia.zion.gcm.ZionRegistrationIntentService;
import com.landevia.zion.shared.BatteryOverHeatListener;
import com.landevia.zion.shared.ContextHolder;
import com.landevia.zion.shared.HeadsetStateListener;
import com.landevia.zion.shared.JSON;
import com.landevia.zion.shared.Utility;

import io.branch.referral.Branch;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;

/**
 * Class for overriding ProxyActivity methods
 * May contain various helper methods
 */

public class ZionActivity extends ProxyActivity {

  private static final String LOGTAG = "Unity";
  /**
   * Lookup table for bytesToHex: a 4-bit value from 0 to 15 indexes its uppercase hex digit.
   */
  private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
  /**
   * Hash-derived id set in onCreate; it is the Appboy user id in onStart and the contact and user
   * id in crash reports.
   */
  private String mDeviceId;
  /**
   * Pixel buffer reused by every renderGlyph call. It grows when a glyph needs more than its
   * length and never shrinks, so it can be longer than the last glyph's w*h.
   */
  private int[] mCachedRenderArray = new int[256];
  /**
   * Created in onCreate on the thread that runs it, so postMessage runnables run on that thread's
   * looper.
   */
  private Handler mHandler;
  /**
   * Maps the MD5 hex of a byte array to the cache file holding those bytes, so identical data is
   * written to disk only once per activity instance.
   */
  private Map<String, File> mDataCache;
  /**
   * Created the first time onResume runs and reused afterwards; registered on every resume and
   * unregistered on every pause.
   */
  private HeadsetStateListener mHeadsetStateListener;
  private BatteryOverHeatListener mBatteryChangeListener;
  private Appboy mAppBoy;
  /**
   * One instance is kept because abandoning audio focus only works when given the same listener
   * that requested it.
   */
  private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

  /**
   * Override ProxyActivity onCreate
   *
   * @param savedInstanceState
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d(LOGTAG, "ZionActivity::onCreate");
    //Copy the default viewer profile to its destination directory if needed
    SharedPreferences preferences = getSharedPreferences("appPreference", MODE_PRIVATE);

    //Get if the default viewer profile is already copied in the target directory
    if (!preferences.getBoolean("isDefaultViewerCopied", false)) {
      // Read only while the flag is false, so once a copy succeeds later launches skip the config
      // lookup.
      JSON localConfig = Utility.getLocalConfig();

      //Get source and dest file path for default viewer profile from local config
      if (localConfig != null && localConfig.has("defaultViewerProfileSrcPath") && localConfig.has("defaultViewerProfileDestPath")) {
        File srcFile = new File(localConfig.getString("defaultViewerProfileSrcPath"));
        File destFile = new File(localConfig.getString("defaultViewerProfileDestPath"));

        //check if the file exist, copy the default viewer profile to the destination
        if (srcFile.exists()) {
          try {
            // The flag below is written only after the copy returns, so a failed copy or a missing
            // source file is tried again on the next launch.
            Utility.copy(srcFile, destFile);
            //Store the preferences so that we can make sure to not call copy again
            preferences.edit().putBoolean("isDefaultViewerCopied", true).apply();
          } catch (IOException e) {
            Log.e(LOGTAG, "Viewer profile copy threw exception: ", e);
          }
        }
      }
    } else {
      Log.d(LOGTAG, "not calling copy viewer profile");
    }

    // GCM registration starts only when Play Services are usable; if they are not,
    // checkPlayServices has already shown a toast or finished the activity.
    if (checkPlayServices()) {
      // Start IntentService to register this application with GCM.
      Intent intent = new Intent(this, ZionRegistrationIntentService.class);
      startService(intent);
    }

    //Initialize facebook sdk
    FacebookSdk.sdkInitialize(getApplicationContext());

    // Keeps the first 40 characters of the SHA-256 form of the device id, so the raw id is not
    // sent to the services that use mDeviceId.
    mDeviceId = Utility.sha256(Utility.getDeviceId()).substring(0, 40);

    mAppBoy = Appboy.getInstance(this);

    mAudioFocusChangeListener = new AudioFocusChangeListener();
    mHandler = new Handler();
    // Must exist before getDataCacheFile or clearDataCache runs, as neither checks for null.
    mDataCache = new HashMap<>();

    //Report AdWords conversion
    String adwordsConversionId = ZionResources.getString("adwords_app_conversion_id");
    String adwordsLabel = ZionResources.getString("adwords_app_conversion_id");
    AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), adwordsConversionId, adwordsLabel,
            "1.00", false);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Deletes every file written by getDataCacheFile; the map itself is not emptied.
    clearDataCache();
  }

  /**
   * Override ProxyActivity onNewIntent
   *
   * @param intent
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent != null && intent.getData() != null) {
      Log.d(LOGTAG, "ZionActivity::onNewIntent has URL");
      Utility.onNewIntent(intent);
    }
  }

  /**
   * Override ProxyActivity onStart
   */
  @Override
  public void onStart() {
    super.onStart();
    //Start appboy session
    mAppBoy.changeUser(mDeviceId);
    mAppBoy.openSession(this);

    // Opens a Branch session on each start, after the Appboy user and session above are set for
    // this device.
    Branch branch = Branch.getInstance();
    branch.initSession(this);

    // Requests focus with the listener from onCreate; onStop gives it up with the same listener.
    checkAudioFocus(true);
  }

  /**
   * Override ProxyActivity onStop
   */
  @Override
  public void onStop() {
    // Ordering mirrors onStart: the Appboy session closes and audio focus is abandoned.
    super.onStop();

    //Close appboy session
    mAppBoy.closeSession(this);

    //Abandon audio focus.
    checkAudioFocus(false);
  }

  /**
   * Override ProxyActivity onResume
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Read once here and used below to choose the analytics tracker.
    JSON localConfig = Utility.getLocalConfig();

    // Register the BatteryChangeReceiver for ACTION_BATTERY_CHANGED.
    if(mBatteryChangeListener == null){
      mBatteryChangeListener = new BatteryOverHeatListener();
    }
    IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Each register in this method is matched by an unregister in onPause; registering the same
    // receiver again without that pause would leave it registered twice.
    registerReceiver(mBatteryChangeListener, batteryFilter);

    //Register head set state listener.
    if(mHeadsetStateListener == null){
      mHeadsetStateListener = new HeadsetStateListener();
    }
    //Register headset plugin/ unplug receiver
    IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    registerReceiver(mHeadsetStateListener, headsetFilter);

    //Initialize ga tracker
    String defaultTrackerId = ZionResources.getString("ga_default_trackingId");
    // The default tracker from resources is set up first; a non-empty gaTrackerId in the local
    // config then replaces it, so the screen view below goes to whichever is active.
    AnalyticsTracker.initialize(this, defaultTrackerId);

    //if local config has different tracker id, overwrite the default tracker with it
    if (localConfig != null && localConfig.has("gaTrackerId")) {
      String gaTrackerId = localConfig.getString("gaTrackerId");
      if (!TextUtils.isEmpty(gaTrackerId))
        AnalyticsTracker.setCustomTracker(this, gaTrackerId);
    }

    //Send view event using GA tracker
    Tracker tracker = AnalyticsTracker.getTracker();
    // Sends one LaunchLobby screen view on every resume, not just at launch.
    tracker.setScreenName("LaunchLobby");
    tracker.send(new HitBuilders.ScreenViewBuilder().build());

    //Check hockey app for crashes
    checkForCrashes();

    //Check for updates if metadata indicates we have to check for releases now
    checkForUpdates();

    //Report Facebook onResume
    AppEventsLogger.activateApp(getApplicationContext());

    //Register Install referral with AdWords
    AdWordsConversionReporter.registerReferrer(getApplicationContext(),
            getIntent().getData());

    //Register for AdWordsAutomatedUsageReporting
    String adwordsConversionId = ZionResources.getString("adwords_app_conversion_id");
    AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(), adwordsConversionId);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Unregister the BatteryChangeReceiver.
    if(mBatteryChangeListener != null) {
      // The null checks only skip the call if onResume never created the listener; onResume
      // normally registers both receivers before this runs.
      unregisterReceiver(mBatteryChangeListener);
    }

    //Unregister HeadsetPlug receiver.
    if(mHeadsetStateListener != null){
      unregisterReceiver(mHeadsetStateListener);
    }

    //Deactivate AppEventLogger
    AppEventsLogger.deactivateApp(this);

    //Disable AdWordsAutomatedUsageReporting
    String adwordsConversionId = ZionResources.getString("adwords_app_conversion_id");
    AdWordsAutomatedUsageReporter.disableAutomatedUsageReporting(getApplicationContext(), adwordsConversionId);

    UpdateManager.unregister();
  }

  @Override
  public void onLowMemory(){
    super.onLowMemory();
    Utility.onLowMemory();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean skipToBase = true;
    // Only key-down volume presses are handled here. The matching key-up and every other key go to
    // the base class.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
      int audioLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_VOLUME_UP:
          // The level is the current music stream volume plus or minus one, e.g. 5 becomes 6;
          // Utility decides how that value is applied, and the event is consumed so the system
          // volume panel does not also act.
          Utility.setAndroidAudioLevel(audioLevel + 1);
          skipToBase = false;
          break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
          Utility.setAndroidAudioLevel(audioLevel - 1);
          skipToBase = false;
          break;
      }
    }
    // Returns true for a handled volume press, which stops normal dispatch of that event.
    return skipToBase ? super.dispatchKeyEvent(event) : true;
  }

  /**
   * Override ProxyActivity dispatchGenericMotionEvent
   *
   * @param ev
   */
  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent ev) {
    // Swallow vertical scroll events coming from a mouse.
    if ((ev.getSource() & InputDevice.SOURCE_MOUSE) > 0
      && ev.getAxisValue(MotionEvent.AXIS_VSCROLL) != 0) {
      return true;
    }
    return super.dispatchGenericMotionEvent(ev);
  }

  /**
   * With gain true it returns whether the request was granted; with gain false it abandons focus
   * and always returns true.
   */
  private boolean checkAudioFocus(boolean gain) {
    // Request audio focus or abandon it
    AudioManager audioManager;
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    if (gain) {
      int result = audioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
      return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    } else {
      audioManager.abandonAudioFocus(mAudioFocusChangeListener);
      return true;
    }
  } //end checkAudioFocus

  /**
   * Returns true only on SUCCESS. A user-resolvable error shows a toast and leaves the activity
   * running; any other error finishes the activity, so onCreate continues with a finishing
   * activity.
   */
  private boolean checkPlayServices() {
    boolean result = true;
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (apiAvailability.isUserResolvableError(resultCode)) {
        Log.i(LOGTAG, "Google Play Services not available!");
        Toast.makeText(this, "Google Play Services not available!", Toast.LENGTH_LONG).show();
      } else {
        Log.i(LOGTAG, "This device is not supported.");
        finish();
      }
      result = false;
    }
    return result;
  }

  /**
   * Hockeyapp-sdk
   */
  private void checkForCrashes() {
    String hockeyAppId = ZionResources.getString("hockey_app_id");
    // Crashes are uploaded without asking, and each report carries mDeviceId as both contact and
    // user id.
    CrashManager.register(this, hockeyAppId, new CrashManagerListener() {
      @Override
      public boolean shouldAutoUploadCrashes() {
        return true;
      }

      @Override
      public String getContact() {
        return mDeviceId;
      }

      @Override
      public String getUserID() {
        return mDeviceId;
      }
    });
  }

  private void checkForUpdates() {
    Log.d(LOGTAG, "checkForUpdates");
    try {
      ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      if (app.metaData != null) {
        // A missing check_hockey_update entry reads as false, so the update check only runs when
        // the manifest meta-data sets it to true. onPause unregisters it.
        boolean checkForUpdates = app.metaData.getBoolean("check_hockey_update");
        if (checkForUpdates) {
          String hockeyAppId = ZionResources.getString("hockey_app_id");
          UpdateManager.register(this, hockeyAppId, true);
        }

      }
    } catch (PackageManager.NameNotFoundException | NullPointerException e) {
      Log.e(LOGTAG, "Failed to load meta-data", e);
    }
  }

  //Helpers for creating typefaces from a dynamic data source
  private void clearDataCache() {
    // Runs from onDestroy; a file that cannot be deleted is skipped silently.
    for (File f : mDataCache.values()) f.delete();
  }

  /**
   * Synchronized so two callers with the same bytes cannot both write the file. Returns null if
   * hashing or writing fails, and in that case nothing is added to the map.
   */
  private synchronized File getDataCacheFile(byte[] data) {
    File f = null;

    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(data);
      String key = bytesToHex(digest.digest());

      if (mDataCache.containsKey(key)) {
        f = mDataCache.get(key);
      } else {
        // The name comes from the content hash, e.g. data hashing to 9F... becomes bindata_9F...,
        // so equal byte arrays share one file.
        f = new File(getCacheDir(), "bindata_" + key);
        // Deletes any file left under this name from an earlier instance, because the map starts
        // empty and does not know that file.
        f.delete();
        FileOutputStream os = new FileOutputStream(f);
        try {
          os.write(data, 0, data.length);
        } finally {
          os.close();
        }
        mDataCache.put(key, f);
      }
    } catch (NoSuchAlgorithmException | IOException ignored) {
      // If the write failed, a partial file may remain on disk but is not cached, so the next call
      // rewrites it.
      f = null;
    }

    return f;
  }

  /**
   * Each byte becomes two uppercase hex digits, high nibble first. For example, the byte -89 masks
   * to 167 (0xA7): 167 >>> 4 = 10 gives 'A' and 167 & 0x0F = 7 gives '7'. An empty array gives an
   * empty string.
   */
  public static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = HEX_ARRAY[v >>> 4];
      hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
    }
    return new String(hexChars);
  }
  //endof Helpers for creating typefaces from a dynamic data source

  public final class ComponentPeerView extends ViewGroup implements View.OnFocusChangeListener {

    /**
     * Returned by isOpaque so the framework can skip drawing what lies behind this view.
     */
    private boolean mOpaque;
    private Paint mPaint = new Paint();

    /**
     * The host value is not kept. The view takes focus at once so key and input-method events
     * reach it.
     */
    public ComponentPeerView(Context c, boolean opaque, long host) {
      super(c);
      setWillNotDraw(false);
      mOpaque = opaque;

      setFocusable(true);
      setFocusableInTouchMode(true);

      setOnFocusChangeListener(this);
      this.requestFocus();

      // The matrix writes blue into red and red into blue, and keeps green and alpha. For example,
      // a pixel (R 255, G 0, B 0) comes out as (0, 0, 255).
      ColorMatrix cm = new ColorMatrix();
      cm.set(new float[] {0, 0, 1, 0, 0,
        0, 1, 0, 0, 0,
        1, 0, 0, 0, 0,
        0, 0, 0, 1, 0});

      ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
      mPaint.setColorFilter(cf);
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean isOpaque() {
      return mOpaque;
    }

    /**
     * Returning false lets touches pass on to whatever handles them below this view; the key
     * handlers below do the same for key events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
      return false;
    }

    /**
     * A non-empty layout shows the soft keyboard and then asks for the input method with that id;
     * an empty string hides the keyboard. A null layout would throw at length().
     */
    public void showKeyboard(String layout) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

      if (imm != null) {
        if (layout.length() > 0) {
          imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
          imm.setInputMethod(getWindowToken(), layout);
        } else {
          imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
      }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
      return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
      return false;
    }

    /**
     * Configures the soft keyboard as a plain key source: no extract view, a Done action and no
     * initial selection.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
      // Tell the soft keyboard not to show any 'extract text' view
      outAttrs.actionLabel = "";
      outAttrs.hintText = "";
      outAttrs.initialCapsMode = 0;
      outAttrs.initialSelStart = -1;
      outAttrs.initialSelEnd = -1;
      outAttrs.label = "";

      // We have no use for fullscreen mode, so reject this flag if present.
      outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;

      // TYPE_NULL together with a non-editor BaseInputConnection means the keyboard sends key
      // events rather than composing text in this view.
      outAttrs.inputType = InputType.TYPE_NULL;

      return new BaseInputConnection(this, false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      // Children are not positioned here; each child is only marked so its area can become a
      // transparent region of the window, walking from the last child to the first.
      for (int i = getChildCount(); --i >= 0;) {
        requestTransparentRegion(getChildAt(i));
      }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    //==============================================================================
    public void setViewName(String newName) { }
    public boolean isVisible() { return getVisibility() == View.VISIBLE; }
    public void setVisible(boolean b)  { setVisibility(b ? View.VISIBLE : View.INVISIBLE); }
    /**
     * Claims every point, so any coordinate counts as inside this view.
     */
    public boolean containsPoint(int x, int y) { return true; }

    //==============================================================================
    public OpenGLView createGLView() {
      // Each call creates a new GL surface and adds it as a child; deleteOpenGLView detaches it
      // again.
      OpenGLView result = new OpenGLView(getContext());
      addView(result);
      return result;
    }
  }
  //Allow to scan a file
  private final class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mConnection;
    private String mFile;

    /**
     * The scanner starts its work from the constructor: connect, scan once connected, then
     * disconnect when done.
     */
    public SingleMediaScanner(Context context, String file) {
      mFile = file;
      mConnection = new MediaScannerConnection(context, this);
      mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
      // The null MIME type lets the scanner infer the type from the file.
      mConnection.scanFile(mFile, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
      // Disconnecting after the one file ends the connection, so each instance scans exactly one
      // path.
      mConnection.disconnect();
    }
  }

  public final void deleteView (ComponentPeerView view)
  {
    // Does nothing when the view is not attached to a parent.
    final ViewGroup parent = (ViewGroup) view.getParent();
    if (parent != null)
      parent.removeView (view);
  }

  public final void deleteOpenGLView (OpenGLView view)
  {
    final ViewGroup parent = (ViewGroup) view.getParent();
    if (parent != null)
      parent.removeView (view);
  }

  public final ComponentPeerView createNewView (boolean opaque, long host)
  {
    return new ComponentPeerView (this, opaque, host);
  }

  public final void excludeClipRegion (Canvas g, float left, float top, float right, float bottom)
  {
    // DIFFERENCE removes the rectangle from the current clip, so later drawing on this canvas
    // skips that area.
    g.clipRect (left, top, right, bottom, Region.Op.DIFFERENCE);
  }

  public final String getClipboardContent ()
  {
    ClipboardManager clip = (ClipboardManager) getSystemService (Context.CLIPBOARD_SERVICE);

    if (clip.hasPrimaryClip())
    {
      final ClipData theClip = clip.getPrimaryClip();

      // Only the first item is read, coerced to text. The method returns null when there is no
      // clip or the clip has no items.
      if (theClip.getItemCount() > 0)
        return theClip.getItemAt (0).coerceToText (this).toString();
    }

    return null;
  }

  public final void setClipboardContent (final String newText)
  {
    ClipData clip = ClipData.newPlainText ("text", newText);
    ClipboardManager manager = (ClipboardManager) getSystemService (Context.CLIPBOARD_SERVICE);
    manager.setPrimaryClip (clip);
  }

  /**
   * Result codes sent to the callback: OK reports 1 in the two-button box and 0 in this
   * single-button box.
   */
  public final void showMessageBox(String title, String message, long callback) {
    messageBox(title, message)
      .setPositiveButton("OK", new AlertButtonListener(callback, 0))
      .show();
  }

  /**
   * OK reports 1 and Cancel reports 0.
   */
  public final void showOkCancelBox(String title, String message, long callback) {
    messageBox(title, message)
      .setPositiveButton("OK", new AlertButtonListener(callback, 1))
      .setNegativeButton("Cancel", new AlertButtonListener(callback, 0))
      .show();
  }

  /**
   * Yes reports 1, No reports 2 and Cancel (the neutral button) reports 0.
   */
  public final void showYesNoCancelBox(String title, String message, long callback) {
    messageBox(title, message)
      .setPositiveButton("Yes", new AlertButtonListener(callback, 1))
      .setNegativeButton("No", new AlertButtonListener(callback, 2))
      .setNeutralButton("Cancel", new AlertButtonListener(callback, 0))
      .show();
  }

  /**
   * Non-cancelable, so back or an outside touch cannot close the box; it closes only through a
   * button, which always reaches alertDismissed.
   */
  private AlertDialog.Builder messageBox(String title, String message) {
    return new AlertDialog.Builder(this)
      .setTitle(title)
      .setMessage(message)
      .setCancelable(false);
  }

  /**
   * Dismisses a message box and reports the pressed button to its native callback.
   */
  private final class AlertButtonListener implements DialogInterface.OnClickListener {
    private final long mCallback;
    private final int mResult;

    AlertButtonListener(long callback, int result) {
      mCallback = callback;
      mResult = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      try {
        // UnsatisfiedLinkError is thrown when no native implementation is bound, so it is logged
        // and the dialog still closes.
        alertDismissed(mCallback, mResult);
      } catch (UnsatisfiedLinkError e) {
        Log.e(LOGTAG, "alertDismissed(" + mCallback + ", " + mResult + ")", e);
      }
    }
  }

  /**
   * Draws one character's outline into an ARGB bitmap sized to its transformed bounds. The outputs
   * are the bounds written into clip and the shared pixel buffer, so the caller must copy the
   * first width*height pixels before the next call overwrites them.
   */
  public final int[] renderGlyph (char glyph, Paint paint, Matrix matrix, Rect clip)
  {
    Path p = new Path();
    paint.getTextPath (String.valueOf (glyph), 0, 1, 0.0f, 0.0f, p);

    RectF boundsF = new RectF();
    p.computeBounds (boundsF, true);
    matrix.mapRect (boundsF);
    boundsF.roundOut (clip);

    // enlarge the clip by one pixel on the left and right
    clip.left--;
    // With the extra column on each side, bounds rounding out to left 2 and right 10 become 1 and
    // 11, which gives w = 10.
    clip.right++;

    final int w = clip.width();
    // A height of at least 1 keeps createBitmap from failing on glyphs with empty outlines, such
    // as a space.
    final int h = Math.max (1, clip.height());

    Bitmap bm = Bitmap.createBitmap (w, h, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas (bm);
    // Shifts the glyph so the clip's top-left corner maps to pixel (0,0). This also changes the
    // caller's matrix object.
    matrix.postTranslate (-clip.left, -clip.top);
    c.setMatrix (matrix);
    c.drawPath (p, paint);

    final int arraySizeNeeded = w * h;

    // Grows the buffer only when it is too small, e.g. a 10x12 glyph needs 120 ints and fits in
    // the initial 256.
    if (mCachedRenderArray.length < arraySizeNeeded)
      mCachedRenderArray = new int[arraySizeNeeded];

    bm.getPixels (mCachedRenderArray, 0, w, 0, 0, w, h);
    bm.recycle();

    return mCachedRenderArray;
  }

  /**
   * Returns null on any IOException or when no connection opens. statusCodeToUse[0] gets the final
   * status and responseHeadersToUse gets the final response's headers, so the array needs at least
   * one element.
   */
  public static HTTPStream createHTTPStream (String address, boolean isPostToUse, byte[] postData,
                                             String headers, int timeOutMs, int[] statusCodeToUse,
                                             StringBuffer responseHeadersToUse, int numRedirectsToFollow)
  {
    HttpURLConnection connection = null;
    HTTPStream streamToReturn = null;

    // A negative timeout becomes 0, which HttpURLConnection treats as no timeout; 0 becomes 30
    // seconds.
    if (timeOutMs < 0)
      timeOutMs = 0;
    else if (timeOutMs == 0)
      timeOutMs = 30000; // timeout must be non-zero

    final String[] headerLines = headers.split ("\\n");

    while (true)
    {
      try
      {
        connection = (HttpURLConnection) (new URL (address).openConnection());

        if (connection == null)
          break;

        connection.setInstanceFollowRedirects (false);
        connection.setConnectTimeout (timeOutMs);
        connection.setReadTimeout (timeOutMs);

        for (int i = 0; i < headerLines.length; ++i)
        {
          final int pos = headerLines[i].indexOf (":");

          // A line needs a colon after its first character. The value keeps everything after the
          // colon, including a leading space, so "Accept: text/html" sends " text/html". Lines
          // with an empty value are skipped.
          if (pos > 0 && pos < headerLines[i].length())
          {
            final String field = headerLines[i].substring (0, pos);
            final String value = headerLines[i].substring (pos + 1);

            if (value.length() > 0)
              connection.setRequestProperty (field, value);
          }
        }

        if (isPostToUse)
        {
          connection.setRequestMethod ("POST");
          connection.setDoOutput (true);

          // With POST and null postData, the request is sent with no body.
          if (postData != null)
          {
            OutputStream out = connection.getOutputStream ();
            out.write (postData);
            out.flush ();
          }
        }

        // The constructor connects, reads the status into statusCodeToUse[0] and appends the
        // response headers that the redirect check below parses.
        HTTPStream httpStream = new HTTPStream (connection, statusCodeToUse, responseHeadersToUse);

        // Process redirect:

        final int status = statusCodeToUse[0];
        // The counter is decremented on every pass, so numRedirectsToFollow = 2 follows at most
        // two 301/302/303/307 responses; 0 or less follows none and returns the redirect response
        // itself.
        final boolean redirected = --numRedirectsToFollow >= 0
                                   && (status == 301 || status == 302 || status == 303 || status == 307);

        if (redirected)
        {
          // The + 10 skips "Location: ", which is how HTTPStream writes each header (name, colon,
          // space), and the value ends at that header's newline.
          final int pos1 = responseHeadersToUse.indexOf ("Location:") + 10;
          final int pos2 = responseHeadersToUse.indexOf ("\n", pos1);

          if (pos2 > pos1)
          {
            String newLocation = responseHeadersToUse.substring (pos1, pos2);

            final URL baseUrl = new URL (address);
            final URL newUrl = new URL (baseUrl, newLocation);
            final String transformedNewLocation = newUrl.toString();

            // A Location that resolves to the current address is not followed, which stops a
            // self-redirect loop; that response is returned instead.
            if (transformedNewLocation != null && ! transformedNewLocation.equals (address))
            {
              address = transformedNewLocation;

              // clear responseHeaders before trying again
              responseHeadersToUse.delete (0, responseHeadersToUse.length());

              // Before the next pass, the finally block disconnects this redirect response because
              // streamToReturn is still null.
              continue;
            }
          }
        }

        // the returned stream keeps reading from this connection, so it must stay open
        streamToReturn = httpStream;
        return httpStream;
      }
      catch (IOException e) {}
      finally
      {
        // Disconnects on every path except a successful return, because only the returned stream
        // keeps the connection open.
        if (connection != null && streamToReturn == null)
          connection.disconnect();
      }

      // Reached only after an IOException, so errors end the loop and the method returns null.
      break;
    }

    return null;
  }

  public final void launchURL (final String url)
  {
    // Throws ActivityNotFoundException if no app can view the URI.
    final Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (url));
    startActivity (intent);
  }

  public static String getLocaleValue(boolean country)
  {
    // Default locale
    Locale locale = Locale.getDefault();
    // Locale from user configuration
    Context ctx = ContextHolder.getContext();
    // The context's configured locale takes precedence; without a context, the JVM default locale
    // is used.
    if(ctx != null){
      locale = ctx.getResources().getConfiguration().locale;
    }

    // true gives the country code (e.g. "US"), false the language code (e.g. "en"); either can be
    // empty.
    return country ? locale.getCountry() : locale.getLanguage();
  }

  public final void scanFile (String file)
  {
    // The scanner keeps itself going through its own connection callbacks, so the reference need
    // not be stored.
    new SingleMediaScanner (this, file);
  }

  public final Typeface getTypeFaceFromAsset (String assetName)
  {
    return Typeface.createFromAsset (getAssets(), assetName);
  }

  public final Typeface getTypeFaceFromByteArray(byte[] data)
  {
    try
    {
      // Writes the bytes to a hash-named cache file first, because the typeface is created from
      // that file. Returns null if writing or loading fails.
      final File f = getDataCacheFile (data);
      if (f != null)
        return Typeface.createFromFile (f);
    }
    catch (Exception e)
    {
      Log.e("JUCE", "exception", e);
    }

    return null;
  }

  public final void postMessage (final long value)
  {
    // Runs deliverMessage on the handler's thread rather than the caller's. Calling this before
    // onCreate would throw, because mHandler is still null.
    mHandler.post (new Runnable()
    {
      @Override
      public void run()
      {
        deliverMessage (value);
      }
    });
  }

  public native void deliverMessage (long value);

  public native void alertDismissed (long callback, int id);

  /**
   * Reacts to focus changes from the request in checkAudioFocus: a regain ends ducking and a
   * duckable loss starts it.
   */
  private class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
      switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
          Utility.duckAudio(false);
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
          Utility.duckAudio(true);
          break;
        // A transient loss is ignored; focus is expected to come back as AUDIOFOCUS_GAIN.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
          break;
        case AudioManager.AUDIOFOCUS_LOSS:
          // A permanent loss abandons focus. The next onStart asks for it again through
          // checkAudioFocus.
          AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
          audioManager.abandonAudioFocus(this);
          break;
        default:
          break;
      }
    }
  }

  /**
   * A GL surface that renders only on request and acts as its own renderer; all three callbacks
   * are empty, so frames draw nothing.
   */
  public final class OpenGLView extends GLSurfaceView implements GLSurfaceView.Renderer
  {
    OpenGLView (Context context)
    {
      super (context);
      // The ES 2 client version must be set before setRenderer; GLSurfaceView rejects it
      // afterwards.
      setEGLContextClientVersion(2);
      setRenderer (this);
      setRenderMode (GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated (GL10 unused, EGLConfig config)
    {
    }

    @Override
    public void onSurfaceChanged (GL10 unused, int w, int h)
    {
    }

    @Override
    public void onDrawFrame (GL10 unused)
    {
    }
  }

  public static class HTTPStream
  {
    /**
     * Connects and fills statusCodeToUse[0] and headersToUse. It rethrows an IOException only for
     * statuses below 400, so error responses still give a readable stream.
     */
    public HTTPStream (HttpURLConnection connectionToUse, int[] statusCodeToUse,
                       StringBuffer headersToUse) throws IOException
    {
      connection = connectionToUse;

      try
      {
        inputStream = new BufferedInputStream (connection.getInputStream());
      }
      catch (IOException e)
      {
        // to cope with apps that use error status codes, we'll ignore the error
        // and treat the resulting stream as normal.

        if (connection.getResponseCode() < 400)
          throw e;
      }
      finally
      {
        // Runs even when the first stream fails, so the status is recorded before any rethrow
        // leaves the constructor.
        statusCodeToUse[0] = connection.getResponseCode();
      }

      // Statuses of 400 and above read the error stream so their body is still available; with
      // no body an empty stream stands in. inputStream is reassigned here, so reads use this raw
      // stream, not the buffered one from above.
      if (statusCodeToUse[0] >= 400)
        inputStream = connection.getErrorStream();
      else
        inputStream = connection.getInputStream();

      if (inputStream == null)
        inputStream = new ByteArrayInputStream (new byte[0]);

      // Writes each header as "Name: v1,v2\n". The status line has a null key and is skipped, and
      // the Location parsing in createHTTPStream relies on this format.
      for (Map.Entry<String, List<String>> entry: connection.getHeaderFields().entrySet())
      {
        if (entry.getKey() != null && entry.getValue() != null)
          headersToUse.append (entry.getKey()).append (": ")
          .append (TextUtils.join (",", entry.getValue())).append ("\n");
      }
    }

    /**
     * Closes the stream, ignoring any close error, and then always disconnects.
     */
    public final void release ()
    {
      try
      {
        inputStream.close();
      }
      catch (IOException e) {}

      connection.disconnect();
    }

    public final int read (byte[] dest, int maxBytesToRead)
    {
      int num = 0;

      try
      {
        // Returns -1 at end of stream and 0 if the read throws, so callers cannot tell an I/O
        // error from a read of nothing.
        num = inputStream.read (dest, 0, maxBytesToRead);
      }
      catch (IOException e) {}

      // Only positive reads move the position, so -1 and 0 leave it unchanged.
      if (num > 0)
        position += num;

      return num;
    }

    public final long getPosition() {return position;}
    /**
     * These report no known length, never report exhaustion, and refuse to seek, so callers must
     * read until read returns -1.
     */
    public final long getTotalLength()  {return -1;}
    public final boolean isExhausted() {return false;}
    public final boolean setPosition (long newPos) {return false;}

    private InputStream inputStream;
    private HttpURLConnection connection;
    private long position;
  }
}
