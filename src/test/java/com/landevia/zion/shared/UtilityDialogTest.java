/*
 * Drives Utility's dialogs and permission prompts while Robolectric keeps a ZionActivity set up
 * for each test. A test triggers a Utility call, then picks up either the newest AlertDialog
 * through ShadowAlertDialog or the next started activity through a shadow, clicks buttons and
 * checks the intent that follows. The permission tests follow the order the code expects. The
 * first request goes to the system prompt, and a second request for a still-denied permission
 * shows a settings dialog. A rationale shows a dialog whose Ok asks again, while a destroyed
 * activity or an already granted permission produces nothing.
 */
package com.landevia.zion.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.landevia.android.player.cardboard.AppTestCase;
import com.landevia.android.player.cardboard.ZionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class UtilityDialogTest extends AppTestCase {
  private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  private ActivityController<ZionActivity> controller;
  private ZionActivity activity;

  @Before
  public void startActivity() {
    // The permission tests rely on this activity being alive;
    // permissionWithoutAnActivityAsksNothing destroys it to check the opposite.
    controller = Robolectric.buildActivity(ZionActivity.class).setup();
    activity = controller.get();
  }

  private static AlertDialog latestDialog() {
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** The permissions of the next system permission prompt, or null if none was asked for. */
  private String[] requestedPermissions() {
    // Robolectric records a permission request as a started activity whose intent lists the
    // permissions in this extra. getNextStartedActivity also removes that entry, so each call sees
    // only the next prompt.
    Intent prompt = shadowOf(app).getNextStartedActivity();
    return prompt == null ? null : prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
  }

  @Test
  public void diagnosticEmailOpensAChooser() {
    Utility.sendDiagnosticEmail("hash-1");
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, email.getAction());
    // The email text is expected to end with the version, build and given id lines.
    assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("App Version: 1.0\nBuild: 1\nID: hash-1\n"));
  }

  @Test
  public void updateAlertOpensTheStoreListing() {
    Utility.showUpdateAlert("Update", "A new version is out");
    AlertDialog dialog = latestDialog();
    assertEquals("Update", shadowOf(dialog).getTitle());
    assertEquals("A new version is out", shadowOf(dialog).getMessage());
    // The positive button of the update alert is labelled Ok.
    assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    click(dialog, DialogInterface.BUTTON_POSITIVE);
    assertEquals("https://play.google.com/store/apps/details?id=com.landevia.android.player.cardboard",
        shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void urlAlertButtonsOpenTheirLinks() {
    Utility.showUrlAlert("T", "M", "Watch", "https://a.example", "Later", "");
    AlertDialog dialog = latestDialog();
    // A button with an empty URL closes the dialog without starting anything.
    click(dialog, DialogInterface.BUTTON_NEGATIVE);
    assertNull(shadowOf(activity).getNextStartedActivity());

    Utility.showUrlAlert("T", "M", "", "https://a.example", "", "https://b.example");
    dialog = latestDialog();
    // An empty positive label falls back to Ok, and clicking that button opens the positive URL.
    assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    click(dialog, DialogInterface.BUTTON_POSITIVE);
    assertEquals("https://a.example", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void permissionIsRequestedThenSettingsAreOffered() {
    assertFalse(Utility.hasPermission(STORAGE));
    // On the first request, with no rationale flag set, the system prompt is shown directly and no
    // dialog appears.
    Utility.checkRequiredPermission(STORAGE);
    assertEquals(STORAGE, requestedPermissions()[0]);
    assertNull(latestDialog());

    // Asking again while still denied shows a dialog that points to the settings instead of
    // prompting again.
    Utility.checkRequiredPermission(STORAGE);
    AlertDialog dialog = latestDialog();
    assertEquals("Permission required", shadowOf(dialog).getTitle());
    // The message comes from a string resource looked up by this exact name.
    assertEquals(app.getString(app.getResources().getIdentifier("WRITE_EXTERNAL_STORAGE_premission_required_message", "string", app.getPackageName())),
        shadowOf(dialog).getMessage());
    assertEquals("Go to settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    click(dialog, DialogInterface.BUTTON_POSITIVE);
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void rationaleAsksAgainOnOk() {
    // With the rationale flag set, a dialog appears first, and no prompt is started until its Ok
    // is clicked.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
    Utility.checkRequiredPermission(STORAGE);
    assertNull(requestedPermissions());
    click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    assertEquals(STORAGE, requestedPermissions()[0]);
  }

  @Test
  public void permissionWithoutAnActivityAsksNothing() {
    controller.destroy();
    // Once the activity is destroyed, the request produces neither a prompt nor a dialog.
    Utility.checkRequiredPermission(STORAGE);
    assertNull(requestedPermissions());
    assertNull(latestDialog());
  }

  @Test
  public void grantedPermissionAsksNothing() {
    shadowOf(app).grantPermissions(STORAGE);
    assertTrue(Utility.hasPermission(STORAGE));
    // A permission that is already granted leads to no prompt and no dialog.
    Utility.checkRequiredPermission(STORAGE);
    assertNull(requestedPermissions());
    assertNull(latestDialog());
  }
}
