/*
 * Static helpers for tracking: updateTimeZone recomputes the stored time of every Sample and
 * writes each one back through its DAO, and the two getType overloads build an analytics JSON
 * payload holding a tracker type.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.net.Uri;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import java.util.List;

import org.json.JSONObject;

public class TrackingUtils {

  public static final String TAG = TrackingUtils.class.getSimpleName();

  public static void updateTimeZone() {
    try {
      // Any failure, including the cast, the query or a single update, is reported and ends the
      // loop; samples updated before the failure are not rolled back here.
      final SampleDao sampleDao = (SampleDao) Content.getInstance().getDao(Sample.class);
      final List<Sample> samples = sampleDao.queryForAll();
      if (samples != null) {
        for (final Sample sample : samples) {
          // The time is recomputed first so that the update persists the new value.
          sample.computeTime();
          sampleDao.update(sample);
        }
      }
    } catch (Exception e) {
      CareDroidBugReport.reportWithException(TAG, "Failed to update samples when the timezone changed", e);
    }
  }

  public static JSONObject getType(final Uri uri) {
    // The tracker type is taken from the entity id segment of the module URI.
    return getType(ModuleUri.getEntityIdString(uri));
  }

  public static JSONObject getType(final String type) {
    // The type is reported under the property name "Tracking Type".
    return Analytics.put("Tracking Type", type);
  }

}
