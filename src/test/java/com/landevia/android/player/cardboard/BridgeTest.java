/*
 * Exercises the methods ZionActivity offers native code: peer views with keyboard and OpenGL
 * children, clip regions, clipboard, message boxes, glyph rendering, typefaces cached from bytes,
 * media scanning, message posting, locale, URL launch and the VR mode switch. Each test starts
 * from a fully set-up activity, and results are read from Robolectric shadows, rendered pixels,
 * cache files or Unity-tagged log lines.
 */
package com.landevia.android.player.cardboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.google.vr.platform.unity.UnityVrActivityListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BridgeTest extends AppTestCase {
  private ActivityController<ZionActivity> controller;
  private ZionActivity activity;

  @Before
  public void startActivity() {
    controller = Robolectric.buildActivity(ZionActivity.class).setup();
    activity = controller.get();
  }

  @Test
  public void peerViewsKeyboardAndGLViews() {
    ZionActivity.ComponentPeerView view = activity.createNewView(true, 0);
    activity.addContentView(view, new FrameLayout.LayoutParams(100, 100));
    // Hiding the peer view is expected to leave it INVISIBLE rather than GONE.
    view.setVisible(false);
    assertFalse(view.isVisible());
    assertEquals(View.INVISIBLE, view.getVisibility());

    EditorInfo info = new EditorInfo();
    // The view is expected to hand the keyboard a plain connection with no input type and no
    // full-screen extract UI.
    assertTrue(view.onCreateInputConnection(info) instanceof BaseInputConnection);
    assertEquals(InputType.TYPE_NULL, info.inputType);
    assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI, info.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // A non-empty keyboard string shows the soft input and an empty string hides it.
    view.showKeyboard("com.example.keyboard/.Ime");
    assertTrue(shadowOf(imm).isSoftInputVisible());
    view.showKeyboard("");
    assertFalse(shadowOf(imm).isSoftInputVisible());

    // The GL view is attached inside the peer view; deleting it empties the peer view, and
    // deleting the peer view detaches it.
    ZionActivity.OpenGLView glView = view.createGLView();
    assertSame(view, glView.getParent());
    activity.deleteOpenGLView(glView);
    assertEquals(0, view.getChildCount());
    activity.deleteView(view);
    assertNull(view.getParent());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void excludedClipRegionIsNotPainted() {
    // Native graphics mode makes drawing produce real pixels to read back.
    Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    activity.excludeClipRegion(canvas, 2, 2, 5, 5);
    canvas.drawColor(Color.RED);
    // Pixel (3, 3) lies inside the excluded area however the four numbers are read, and (8, 8)
    // lies outside it, so only the latter turns red.
    assertEquals(0, bitmap.getPixel(3, 3));
    assertEquals(Color.RED, bitmap.getPixel(8, 8));
  }

  @Test
  public void clipboardRoundTrip() {
    // The test expects null before anything has been set.
    assertNull(activity.getClipboardContent());
    activity.setClipboardContent("watch later");
    assertEquals("watch later", activity.getClipboardContent());
  }

  private void press(int which, String text) {
    // Checks the button's label before clicking it, so the click also tests the dialog's wording.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(text, dialog.getButton(which).getText());
    click(dialog, which);
  }

  @Test
  public void messageBoxesReportThePressedButton() {
    activity.showMessageBox("Title", "Message", 100);
    assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    press(DialogInterface.BUTTON_POSITIVE, "OK");
    activity.showOkCancelBox("Title", "Message", 101);
    press(DialogInterface.BUTTON_POSITIVE, "OK");
    activity.showOkCancelBox("Title", "Message", 102);
    press(DialogInterface.BUTTON_NEGATIVE, "Cancel");
    activity.showYesNoCancelBox("Title", "Message", 103);
    press(DialogInterface.BUTTON_POSITIVE, "Yes");
    activity.showYesNoCancelBox("Title", "Message", 104);
    press(DialogInterface.BUTTON_NEGATIVE, "No");
    activity.showYesNoCancelBox("Title", "Message", 105);
    press(DialogInterface.BUTTON_NEUTRAL, "Cancel");
    // Each entry is (id, result): the message box's OK gives 0; OK and Cancel give 1 and 0; Yes,
    // No and Cancel give 1, 2 and 0.
    for (String reported : new String[] {"(100, 0)", "(101, 1)", "(102, 0)", "(103, 1)", "(104, 2)", "(105, 0)"}) {
      assertEquals(reported, 1, logged("Unity", "alertDismissed" + reported));
    }
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void glyphIsRenderedIntoItsClip() {
    Paint paint = new Paint();
    paint.setTextSize(40);
    paint.setColor(Color.WHITE);
    Rect clip = new Rect();
    // renderGlyph fills clip with the glyph's bounds and returns at least width times height
    // pixels for it.
    int[] pixels = activity.renderGlyph('A', paint, new Matrix(), clip);
    assertTrue(clip.width() > 2 && clip.height() > 0);
    int painted = 0;
    for (int i = 0; i < clip.width() * clip.height(); i++) {
      painted += pixels[i] != 0 ? 1 : 0;
    }
    // An A at size 40 must paint at least one non-zero pixel.
    assertTrue(painted > 0);

    activity.renderGlyph(' ', paint, new Matrix(), clip);
    // A space paints nothing, yet its clip is expected to be 2 px wide.
    assertEquals(2, clip.width());
  }

  @Test
  public void typefacesFromCachedBytes() {
    byte[] font = "font bytes".getBytes();
    assertNotNull(activity.getTypeFaceFromByteArray(font));
    // The same bytes in a second array must reuse one cache file, named bindata_ plus the hex MD5
    // of the content.
    assertNotNull(activity.getTypeFaceFromByteArray(font.clone()));
    File[] cached = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("bindata_"));
    assertEquals(1, cached.length);
    assertEquals("bindata_" + ZionActivity.bytesToHex(md5(font)), cached[0].getName());

    // Destroying the activity is expected to delete the cached font files.
    controller.pause().stop().destroy();
    assertFalse(cached[0].exists());
  }

  private static byte[] md5(byte[] data) {
    try {
      return java.security.MessageDigest.getInstance("MD5").digest(data);
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new AssertionError(e);
    }
  }

  /** The media store, as far as a scan asks it. */
  public static class MediaStoreProvider extends ContentProvider {
    /**
     * Static because Robolectric creates the provider instance; a blocking queue lets the test
     * wait for a scan that may be reported from another thread.
     */
    static final BlockingQueue<String> scanned = new LinkedBlockingQueue<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
      scanned.add(method + " " + arg);
      return new Bundle();
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void fileIsScannedMessagesPostedAndLocaleRead() throws Exception {
    // Registers the provider under the media authority, where the scan is expected to call.
    Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    File file = new File(activity.getFilesDir(), "clip.mp4");
    file.createNewFile();
    activity.scanFile(file.getPath());
    // The scan reports the canonical path, so the expectation is built the same way; poll waits up
    // to 5 s.
    assertEquals("scan_file " + file.getCanonicalPath(), MediaStoreProvider.scanned.poll(5, TimeUnit.SECONDS));

    activity.postMessage(7);
    // The message is posted to the main looper; running it reaches the native deliverMessage,
    // which is not linked, so its error surfaces from idle.
    UnsatisfiedLinkError error = assertThrows(UnsatisfiedLinkError.class, () -> shadowOf(Looper.getMainLooper()).idle());
    assertTrue(error.getMessage().contains("deliverMessage"));

    // The expectations match the emulated device's locale: true asks for the country, false for
    // the language.
    assertEquals("US", ZionActivity.getLocaleValue(true));
    assertEquals("en", ZionActivity.getLocaleValue(false));
  }

  @Test
  public void launchUrlOpensTheLink() {
    // launchURL is expected to start an ACTION_VIEW intent carrying the link unchanged.
    activity.launchURL("https://videos.example/v/1");
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://videos.example/v/1", intent.getDataString());
  }

  @Test
  public void vrModeIsSetOnThePlugin() throws Exception {
    CardboardActivityListener listener = new CardboardActivityListener();
    // vrModeEnabled is private to the plugin's base class, so reflection reads it back.
    Field vrMode = UnityVrActivityListener.class.getDeclaredField("vrModeEnabled");
    vrMode.setAccessible(true);
    listener.setVRModeEnabled(true);
    assertEquals(true, vrMode.get(listener));
    listener.setVRModeEnabled(false);
    // assertNotEquals(true, ...) passes for false and for null alike.
    assertNotEquals(true, vrMode.get(listener));
  }
}
