/*
 * Command for one page that runs a CRC check step, then a ReadPageChunkCommand step, and reports
 * the outcome to the given listener.
 */
package com.elleren.command;

import com.elleren.operation.command.CrcCheckCommand;
import com.elleren.operation.command.ReadPageChunkCommand;
import com.elleren.ecu.EcuSession;

public class BurnConfigCommand extends Command {
  private static final String tag = BurnConfigCommand.class.getName();

  public BurnConfigCommand(CommandListener listener, EcuSession controller, int page) {
    super(listener, controller);
    addStep(new CrcCheckCommand(controller, page));
    addStep(new ReadPageChunkCommand(controller, page));
  }
}
