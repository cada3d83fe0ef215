/*
 * Runnable that animates the activity's map controller to the activity's stored cursor point each
 * time it runs.
 */
package com.elleren.activity;

final class AnimateRunnable implements Runnable {
  final LogMapV1Activity activity;

  AnimateRunnable(LogMapV1Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.mapController.animateTo(activity.cursorPoint);
  }
}
