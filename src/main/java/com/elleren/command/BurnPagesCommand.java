/*
 * Command that runs three steps in order on one page: a CRC check, a WritePageChunkCommand step,
 * then a BurnPageStep. The listener is told once all of them finish or the retries run out.
 */
package com.elleren.command;

import com.elleren.command.step.BurnPageStep;
import com.elleren.operation.command.CrcCheckCommand;
import com.elleren.operation.command.WritePageChunkCommand;
import com.elleren.ecu.EcuSession;

public class BurnPagesCommand extends Command {
  private static final String tag = BurnPagesCommand.class.getName();

  public BurnPagesCommand(CommandListener listener, EcuSession controller, int page) {
    super(listener, controller);
    addStep(new CrcCheckCommand(controller, page));
    addStep(new WritePageChunkCommand(controller, page));
    addStep(new BurnPageStep(controller, page));
  }
}
