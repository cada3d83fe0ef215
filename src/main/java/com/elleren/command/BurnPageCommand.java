/*
 * Command with a single BurnPageStep for the given page. It logs the page and ECU name when built,
 * and with no listener it posts no outcome.
 */
package com.elleren.command;

import com.elleren.command.step.BurnPageStep;
import com.elleren.ecu.EcuSession;
import com.elleren.log.DebugLog;

public class BurnPageCommand extends Command {
  private static final String tag = BurnPageCommand.class.getName();

  public BurnPageCommand(EcuSession controller, int page) {
    super(null, controller);
    DebugLog.getInstance().logDebug(
        "Burning page: " + page + " on controller: " + controller.getEcuName());
    addStep(new BurnPageStep(controller, page));
  }
}
