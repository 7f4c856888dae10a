/*
 * Logs a video_started or video_finished app event to the Facebook SDK with the title and video id
 * as parameters. It creates one shared logger from the context holder's context on the first call.
 */
package com.landevia.zion.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.landevia.zion.shared.ContextHolder;

public final class Facebook {

  private static AppEventsLogger logger;

  public static void sendVideoEvent(boolean isAd, boolean isFinished, String title, String videoId)
  {
    Context context = ContextHolder.getContext();

    if (context != null) {
      if (logger == null) {
        logger = AppEventsLogger.newLogger(context);
  }

      Bundle parameters = new Bundle();
      parameters.putString("title", title);
      parameters.putString("video_id", videoId);

      String action;

      // isAd does not affect the event name.
      if (isFinished) {
        action = "video_finished";
      }
      else {
        action = "video_started";
      }

      logger.logEvent(action, parameters);
    }
  }
}
