/*
 * Reports one repeatable AdWords conversion when a video or an ad starts or finishes. The
 * conversion id and one of four labels are read by name as string resources of the app's package,
 * with the label chosen by the isAd and isFinished flags; title and videoId are not used. Nothing
 * is sent when the shared context is not available.
 */
package com.landevia.zion.analytics;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.landevia.zion.shared.ContextHolder;

public final class AdWords {

  public static void sendVideoEvent(boolean isAd, boolean isFinished, String title, String videoId)
  {
    Context context = ContextHolder.getContext();

    if (context != null) {
      int adwords_app_conversion_id = context.getResources().getIdentifier("adwords_app_conversion_id", "string", context.getPackageName());
      String conversionId =  context.getString(adwords_app_conversion_id);

      String conversionLabel;

      // For example, isAd true and isFinished false picks the adwords_ad_start_label resource.
      if (isAd) {
        if (isFinished) {
          int labelId = context.getResources().getIdentifier("adwords_ad_finished_label", "string", context.getPackageName());
          conversionLabel = context.getString(labelId);
        } else {
          int labelId = context.getResources().getIdentifier("adwords_ad_start_label", "string", context.getPackageName());
          conversionLabel = context.getString(labelId);
        }
      } else {
        if (isFinished) {
          int labelId = context.getResources().getIdentifier("adwords_video_finished_label", "string", context.getPackageName());
          conversionLabel = context.getString(labelId);
        } else {
          int labelId = context.getResources().getIdentifier("adwords_video_start_label", "string", context.getPackageName());
          conversionLabel = context.getString(labelId);
        }
      }

      // Every conversion carries the fixed value 1.00 and is marked repeatable, so each play is
      // reported.
      String conversionValue = "1.00";
      boolean isRepeatable = true;

      AdWordsConversionReporter.reportWithConversionId(
          ContextHolder.getContext(),
          conversionId,
          conversionLabel,
          conversionValue,
          isRepeatable);
    }
  }
}
