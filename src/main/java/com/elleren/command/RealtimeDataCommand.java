/*
 * Single-step command that polls realtime data and allows 20 retries instead of the default 10.
 */
package com.elleren.command;

import com.elleren.ecu.EcuSession;

public final class RealtimeDataCommand extends Command {
  byte[] request;
  int interval;
  /**
   * Static, so the count is shared by every instance.
   */
  static long sentCount = 0;

  @Override
  protected final int getRetryLimit() {
    return 20;
  }

  public RealtimeDataCommand(CommandListener listener, EcuSession connection) {
    super(listener, connection);
    addStep(new RealtimeDataStep(this, connection));
  }
}
