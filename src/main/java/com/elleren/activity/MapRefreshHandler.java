/*
 * Handler that, on any message, rebuilds the activity's path and redraws its map view.
 */
package com.elleren.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class MapRefreshHandler extends Handler {
  /**
   * A weak reference, so messages arriving after the activity has been collected are simply
   * dropped.
   */
  private final WeakReference<LogMapV1Activity> activityRef;

  public MapRefreshHandler(LogMapV1Activity activity) {
    activityRef = new WeakReference<LogMapV1Activity>(activity);
  }

  @Override
  public final void handleMessage(Message msg) {
    LogMapV1Activity act = activityRef.get();
    if (act != null) {
      act.buildPath();
      act.mapView.invalidate();
    }
  }
}
