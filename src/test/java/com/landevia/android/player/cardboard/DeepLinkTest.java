/*
 * Launches ZionActivity with view intents and extras and checks what Utility reports as the launch
 * link, its referrer, campaign and install fields. A Facebook App Link with referer data wins over
 * a Branch path, push extras supply their own link, and Branch parameters give the install fields;
 * otherwise the link itself is used, with the app's own scheme turned into https.
 */
package com.landevia.android.player.cardboard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.landevia.zion.shared.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class DeepLinkTest extends AppTestCase {

  /** The link cache lives as long as the process; each test is a new process. */
  @Before
  public void clearLinkCache() throws Exception {
    // lastDeeplinkData is a static field of Utility; setting it to null through reflection keeps a
    // link cached by one test from answering another.
    Field cache = Utility.class.getDeclaredField("lastDeeplinkData");
    cache.setAccessible(true);
    cache.set(null, null);
  }

  private ActivityController<ZionActivity> launch(String link, Bundle extras) {
    // An explicit class plus the link as data; extras, when given, ride on the same intent.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, ZionActivity.class);
    if (extras != null) {
      intent.putExtras(extras);
    }
    return Robolectric.buildActivity(ZionActivity.class, intent).setup();
  }

  @Test
  public void plainLandeviaLinkOpensAsHttps() {
    launch("landevia://videos.example/watch/42", null);
    // The app's own scheme becomes https with host and path unchanged, and the referrer defaults
    // to web.
    assertEquals("https://videos.example/watch/42", Utility.getLaunchURI());
    assertEquals("web", Utility.getLaunchURIReferrer());
  }

  @Test
  public void noLinkGivesNothingAndRetriesBranch() {
    Robolectric.buildActivity(ZionActivity.class).setup();
    // Counts sessions so far; reading an empty launch link is expected to start one more Branch
    // session.
    int sessions = logged("BranchSDK", "initSession");
    assertEquals("", Utility.getLaunchURI());
    assertEquals("web", Utility.getLaunchURIReferrer());
    assertEquals(sessions + 1, logged("BranchSDK", "initSession"));
  }

  @Test
  public void otherSchemesAreKeptAsTheyAre() {
    // Schemes other than the app's own stay exactly as given.
    launch("ftp://files.example/a", null);
    assertEquals("ftp://files.example/a", Utility.getLaunchURI());
  }

  @Test
  public void branchLinkGivesItsInstallFields() {
    launch("landevia://open?$deeplink_path=watch/7&~channel=email&~feature=share&~tags=vr&~tags=promo"
        + "&~campaign=winter&~stage=new&~creation_source=2&~referring_link=https%3A%2F%2Fl.example%2Fx&~id=99", null);
    // $deeplink_path gives the link and the ~ parameters give the install fields: the two ~tags
    // values join as vr,promo, the encoded ~referring_link comes back decoded, and ~campaign fills
    // both campaign id and install campaign.
    assertEquals("watch/7", Utility.getLaunchURI());
    assertEquals("Branch", Utility.getLaunchURIReferrer());
    assertEquals("winter", Utility.getLaunchURICampaignId());
    assertEquals("email", Utility.getLaunchInstallChannel());
    assertEquals("share", Utility.getLaunchInstallFeature());
    assertEquals("vr,promo", Utility.getLaunchInstallTags());
    assertEquals("winter", Utility.getLaunchInstallCampaign());
    assertEquals("new", Utility.getLaunchInstallStage());
    assertEquals("2", Utility.getLaunchInstallCreationSource());
    assertEquals("https://l.example/x", Utility.getLaunchInstallReferringLink());
    assertEquals("99", Utility.getLaunchInstallLinkId());
  }

  @Test
  public void branchLinkWithoutPathFallsBackToTheLink() {
    launch("landevia://open?~channel=email", null);
    // Without $deeplink_path the whole link is used in https form and no install field is filled.
    assertEquals("https://open?~channel=email", Utility.getLaunchURI());
    assertEquals("", Utility.getLaunchInstallChannel());
  }

  /** The App Links extras the Facebook app adds; refererAppName null leaves out the referer data. */
  private static Bundle appLinkExtras(String targetUrl, String refererAppName) {
    Bundle appLink = new Bundle();
    appLink.putString("target_url", targetUrl);
    if (refererAppName != null) {
      Bundle referer = new Bundle();
      referer.putString("app_name", refererAppName);
      appLink.putBundle("referer_data", referer);
    }
    Bundle extras = new Bundle();
    extras.putBundle("al_applink_data", appLink);
    return extras;
  }

  @Test
  public void facebookAppLinkComesFirst() {
    launch("landevia://open?$deeplink_path=watch/7", appLinkExtras("https://fb.example/v/1", "fb-campaign"));
    // The App Link target and the referer's app name win over the Branch path in the same intent.
    assertEquals("https://fb.example/v/1", Utility.getLaunchURI());
    assertEquals("facebook", Utility.getLaunchURIReferrer());
    assertEquals("fb-campaign", Utility.getLaunchURICampaignId());
  }

  @Test
  public void facebookAppLinkWithoutRefererIsPassedOver() {
    launch("landevia://videos.example/v/2", appLinkExtras("https://fb.example/v/1", null));
    // App Link data without referer_data is ignored, so the intent's own link applies.
    assertEquals("https://videos.example/v/2", Utility.getLaunchURI());
  }

  @Test
  public void appboyPushGivesItsExtras() {
    Bundle extras = new Bundle();
    extras.putString("uri", "https://push.example/v/3");
    extras.putString("zion_source", "appboy");
    extras.putString("cid", "c-1");
    launch("landevia://push", extras);
    // The push extras set all three values: uri the link, zion_source the referrer and cid the
    // campaign.
    assertEquals("https://push.example/v/3", Utility.getLaunchURI());
    assertEquals("appboy", Utility.getLaunchURIReferrer());
    assertEquals("c-1", Utility.getLaunchURICampaignId());
  }

  @Test
  public void linkIsKeptUntilANewIntentArrives() {
    ActivityController<ZionActivity> controller = launch("landevia://videos.example/v/1", null);
    assertEquals("https://videos.example/v/1", Utility.getLaunchURI());
    controller.get().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("landevia://videos.example/v/9")));
    // setIntent alone does not change the kept link.
    assertEquals("https://videos.example/v/1", Utility.getLaunchURI());

    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("landevia://videos.example/v/2")));
    // A delivered new intent replaces the link and reaches native code once.
    assertEquals(1, logged("Unity", "nativeDeeplink"));
    assertEquals("https://videos.example/v/2", Utility.getLaunchURI());
  }
}
